package com.talletia.ai.speak.login.entity;

/**
 * Answer to LoginMgr.login: the app's access token and the user id; an empty token means failure (code says why).
 */
public class LoginResponse extends BaseResponse {
    private String access_token;
    private String uid;

    public String getAccess_token() {
        return access_token;
    }

    public String getUid() {
        return uid;
    }
}
