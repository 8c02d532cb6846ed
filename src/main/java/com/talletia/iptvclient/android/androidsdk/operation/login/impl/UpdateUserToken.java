/*
 * Captures five values at construction and turns them into a fresh BaseRequest on each getRequest
 * call. The int passed to the parent and the request code set in getRequest are both 1214.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.impl;

import com.talletia.iptvclient.android.androidsdk.operation.common.BaseRequest;
import com.talletia.iptvclient.android.androidsdk.uiframe.CommonDataLoader;

import java.util.ArrayList;
import java.util.Map;

/** Asks the EPG for a new user token (request 1214); the caller's showView gets the answer. */
public class UpdateUserToken extends CommonDataLoader
{
    /**
     * The fields are final, so repeated getRequest calls on one instance always send the same five
     * values.
     */
    private final String transactionId;
    private final String spid;
    private final String userId;
    private final String userToken;
    private final String returnUrl;

    public UpdateUserToken(String transactionId, String spid, String userId, String userToken, String returnUrl)
    {
        // Passes an empty list and 1214 to CommonDataLoader. getRequest uses the same number as
        // the String "1214", so change both together.
        super(new ArrayList<String>(), 1214);
        this.transactionId = transactionId;
        this.spid = spid;
        this.userId = userId;
        this.userToken = userToken;
        this.returnUrl = returnUrl;
    }

    @Override
    public BaseRequest getRequest()
    {
        // A new BaseRequest is built on every call, so no parameters carry over from an earlier
        // request.
        BaseRequest req = new BaseRequest();
        req.setRequestCode("1214");
        Map<String, String> map = req.getRequestParamsMap();
        // Keys are spelled exactly as written here, e.g. SPID and ReturnURL. Map keys are
        // case-sensitive, so any other spelling makes a different entry.
        map.put("TransactionID", transactionId);
        map.put("SPID", spid);
        map.put("UserID", userId);
        map.put("UserToken", userToken);
        map.put("ReturnURL", returnUrl);
        return req;
    }
}
