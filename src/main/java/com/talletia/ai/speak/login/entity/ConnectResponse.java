/*
 * Response type that adds a settable success flag to the fields it inherits from BaseResponse.
 */
package com.talletia.ai.speak.login.entity;

public class ConnectResponse extends BaseResponse{
    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
