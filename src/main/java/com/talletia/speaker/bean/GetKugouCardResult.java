/*
 * Holds one message string, set and read through a plain setter and getter.
 */
package com.talletia.speaker.bean;

public class GetKugouCardResult {
    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
