package com.talletia.ai.speak.login.entity;

/**
 * Answer to LoginMgr.unbindDevice, carrying the caller's tag.
 */
public class UnbindResponse extends BaseResponse {
}
