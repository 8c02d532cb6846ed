/*
 * Holds one number string, which Contact's equals and hashCode compare.
 */
package com.talletia.ai.speak.entity;

/**
 * 联系人的一个号码
 */
public class ContactTel {
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
