package com.talletia.ai.speak.login.entity;

/**
 * Event whose tag names a smart-home page to open, or "netrecovery" after the device list was reloaded.
 */
public class SmartHomeResult extends BaseResponse {
}
