package com.talletia.ai.speak.login.entity;

/**
 * Answer to LoginMgr.bindDevice (code 2702: the speaker is already bound).
 */
public class BindResponse extends BaseResponse {
}
