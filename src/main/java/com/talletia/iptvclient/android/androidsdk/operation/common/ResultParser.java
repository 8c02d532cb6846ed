package com.talletia.iptvclient.android.androidsdk.operation.common;

import com.talletia.androidsdk.iptvclient.config.bean.ClientRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns an answer body into a BaseResponse. Raw mode, or a body that is not a JSON object: one row
 * {"RawData": body}. Else the result code and message are read under the config's keys (default
 * "ReturnCode"/"ErrorMsg"), and the rows are the objects of the first array in the answer (the answer
 * itself when it holds none; rows without the config's mark field dropped), each cut to the wanted
 * fields when some are given.
 */
public class ResultParser
{
    public static BaseResponse parseResult(String body, List<String> fields, ClientRequest config)
    {
        BaseResponse rsp = new BaseResponse();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        rsp.setResponseDataList(rows);
        JSONObject json = null;
        if (config == null || !config.isReturnRawData())
        {
            try
            {
                json = new JSONObject(body);
            }
            catch (Exception e)
            {
                json = null;
            }
        }
        if (json == null)
        {
            Map<String, Object> raw = new HashMap<String, Object>();
            raw.put("RawData", body);
            rows.add(raw);
            return rsp;
        }
        String codeKey = config == null || config.getResponseReturnCodeKey() == null ? "ReturnCode" : config.getResponseReturnCodeKey();
        String msgKey = config == null || config.getResponseErrorMsgKey() == null ? "ErrorMsg" : config.getResponseErrorMsgKey();
        rsp.setResultCode(json.optInt(codeKey, 0));
        rsp.setErrorMsg(json.optString(msgKey, null));
        JSONArray array = null;
        for (Iterator<String> it = json.keys(); it.hasNext() && array == null; )
        {
            array = json.optJSONArray(it.next());
        }
        String mark = config == null ? null : config.getResponseMarkFieldKey();
        if (array == null)
        {
            rows.add(row(json, fields));
        }
        else
        {
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject o = array.optJSONObject(i);
                if (o != null && (mark == null || o.optString(mark, "").length() > 0))
                {
                    rows.add(row(o, fields));
                }
            }
        }
        return rsp;
    }

    private static Map<String, Object> row(JSONObject o, List<String> fields)
    {
        Map<String, Object> row = new HashMap<String, Object>();
        for (Iterator<String> it = o.keys(); it.hasNext(); )
        {
            String k = it.next();
            if (fields == null || fields.isEmpty() || fields.contains(k))
            {
                Object v = o.opt(k);
                row.put(k, v instanceof JSONObject || v instanceof JSONArray ? v.toString() : v);
            }
        }
        return row;
    }
}
