package com.talletia.ai.speak.login.entity;

/**
 * Answer to LoginMgr.getvcode: the account's salt and, for log-in and password change, a one-time nonce.
 */
public class VcodeResponse extends BaseResponse {
    private String salt;
    private String nonce;

    public String getSalt() {
        return salt;
    }

    public String getNonce() {
        return nonce;
    }
}
