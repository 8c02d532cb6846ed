/*
 * Turns a raw JSON reply into a success or a failure for an IActionResultListener. onSuccess first
 * checks that the reply and its "base" header exist and that the header reports success. Only then
 * does it call the subclass's parseResult and pass the value to ResultNotifier; every other
 * outcome goes through onFailure.
 */
package com.iflytek.voiceplatform.request;

import com.iflytek.voiceplatform.util.ResultNotifier;
import com.iflytek.ys.core.resultlistener.IActionResultListener;

import org.json.JSONObject;

public abstract class JsonResponseListener<RESULT> implements com.iflytek.ys.core.resultlistener.RequestResultListener<JSONObject> {
    private IActionResultListener<RESULT> listener;

    public JsonResponseListener(IActionResultListener<RESULT> listener) {
        this.listener = listener;
    }

    protected abstract RESULT parseResult(JSONObject response);

    @Override
    public void onFailure(String code, String message, long requestId) {
        // An empty message, including the "" passed with "600106" below, is replaced by a fixed
        // default text before it reaches the listener.
        if (com.iflytek.ys.core.util.text.StringUtils.isEmpty(message)) {
            message = "数据加载失败";
        }

        ResultNotifier.notifyFailure(listener, code, message);
    }

    @Override
    public void onSuccess(JSONObject response, long requestId) {
        if (response == null) {
            onFailure("600106", "", requestId);
            return;
        }

        BaseResult base = BaseResponseParser.parseBase(response);
        if (base == null) {
            onFailure("600106", "", requestId);
            return;
        }

        // A header that does not report success passes on the server's own ret_code and ret_desc
        // as the failure.
        if (!base.isSuccess()) {
            onFailure(base.getCode(), base.getDesc(), requestId);
            return;
        }

        RESULT r = parseResult(response);
        ResultNotifier.notifySuccess(listener, r);
    }
}
