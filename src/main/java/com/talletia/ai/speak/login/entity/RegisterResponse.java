package com.talletia.ai.speak.login.entity;

/**
 * Answer to LoginMgr.register: the new user's id, or code 1000 (user exists) / 1004 (bad verification code).
 */
public class RegisterResponse extends BaseResponse {
    private String uid;

    public String getUid() {
        return uid;
    }
}
