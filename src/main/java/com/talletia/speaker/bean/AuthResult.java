package com.talletia.speaker.bean;

/**
 * Outcome of the speaker platform's device-confirm query (UIInterface.queryAuth): success on code "0000",
 * otherwise the code in errorCode. Not the app's entity.AuthResult, which answers the account server's query.
 */
public class AuthResult {
    private boolean success;
    private String errorCode, message;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
