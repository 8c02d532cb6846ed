/*
 * Holds the code and description of an answer's base block. isSuccess compares the code with the
 * success value.
 */
package com.iflytek.voiceplatform.request;

/** The "base" block of a voice platform answer; ret_code "000000" is success. */
public class BaseResult {
    private String code;
    private String desc;

    public boolean isSuccess() {
        // Written as constant.equals, so an unset null code reads as failure instead of throwing.
        return "000000".equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * These return the same fields as getCode and getDesc.
     */
    public String getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return desc;
    }
}
