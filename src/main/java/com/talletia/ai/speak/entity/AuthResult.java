/*
 * Response type that adds an auth URL string and a success flag to the fields inherited from
 * BaseResponse, read and written through plain getters and setters.
 */
package com.talletia.ai.speak.entity;

import com.talletia.ai.speak.login.entity.BaseResponse;

public class AuthResult extends BaseResponse {

    private String authURL;
    private boolean isSuccess;

    public String getAuthURL() {
        return authURL;
    }

    public void setAuthURL(String authURL) {
        this.authURL = authURL;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
