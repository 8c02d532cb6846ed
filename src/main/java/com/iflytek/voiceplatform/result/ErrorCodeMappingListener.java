/*
 * Translates error codes before passing them on through the wrapped listener, using one static
 * table shared by every instance. Only onError is overridden; other callbacks are inherited from
 * ActionResultListenerWrapper.
 */
package com.iflytek.voiceplatform.result;

import com.iflytek.ys.core.resultlistener.IActionResultListener;

import java.util.HashMap;

/**
 * Maps error codes reported by the request layer and the server to the SDK's error codes.
 */
public class ErrorCodeMappingListener<T>
        extends com.iflytek.ys.core.resultlistener.ActionResultListenerWrapper<T>{
    /**
     * Filled once in the static block and only read afterwards. Several source codes can map to
     * one target: "801705" and "801801" both map to "600000".
     */
    private static final HashMap<String, String> ERROR_CODES = new HashMap<String, String>();
    static {
        ERROR_CODES.put("0", "600102");
        ERROR_CODES.put("-2", "600101");
        ERROR_CODES.put("-1", "600000");

        ERROR_CODES.put("000000", "000000");

        ERROR_CODES.put("801701", "600102");
        ERROR_CODES.put("801702", "600102");
        ERROR_CODES.put("801703", "600102");
        ERROR_CODES.put("801710", "600107");
        ERROR_CODES.put("801704", "600104");
        ERROR_CODES.put("801705", "600000");
        ERROR_CODES.put("801706", "600106");
        ERROR_CODES.put("801707", "600102");


        ERROR_CODES.put("801801", "600000");
        ERROR_CODES.put("801802", "600000");
        ERROR_CODES.put("801803", "600000");

        ERROR_CODES.put("801811", "600000");
        ERROR_CODES.put("801812", "600000");
        ERROR_CODES.put("801813", "600106");
        ERROR_CODES.put("801814", "600107");
        ERROR_CODES.put("801815", "600000");
        ERROR_CODES.put("801816", "600000");
        ERROR_CODES.put("801817", "600000");
    }

    public ErrorCodeMappingListener(IActionResultListener<T> listener) {
        super(listener);
    }

    /**
     * Looks the code up in the table and falls back to the code itself. So "801704" becomes
     * "600104", an unlisted "123456" passes unchanged, and a null code passes through as null.
     */
    private String mapErrorCode(String code) {
        String mappedCode = ERROR_CODES.get(code);
        if (mappedCode == null) {
            mappedCode = code;
        }

        return mappedCode;
    }

    @Override
    public void onError(String error, String reason) {
        super.onError(mapErrorCode(error), reason);
    }
}
