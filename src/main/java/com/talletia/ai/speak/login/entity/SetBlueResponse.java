/*
 * Bluetooth toggle event that does not extend BaseResponse. It holds a success flag and the
 * checked state the user asked for, and BluetoothSettingActivity posts it only after the SDK
 * confirms the change.
 */
package com.talletia.ai.speak.login.entity;

public class SetBlueResponse {
    private boolean isSuccess;
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
