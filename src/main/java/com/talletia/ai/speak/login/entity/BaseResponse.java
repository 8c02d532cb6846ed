package com.talletia.ai.speak.login.entity;

/**
 * Common part of the account server's answers as LoginMgr posts them on EventBus: status "ok" or "error",
 * the server's code and message, and the tag the caller passed (screens compare it with their own).
 */
public class BaseResponse {
    private String tag;
    private String status;
    private int code;
    private String message;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
