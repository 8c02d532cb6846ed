/*
 * Event with a success flag. DeviceNameActivity posts it with the new name as its message, and
 * DeviceManagerActivity updates its name label from it.
 */
package com.talletia.ai.speak.login.entity;

public class ModifyDeviceNameResponse extends BaseResponse {

    private boolean isSuccess;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
