/*
 * Empty subclass of BaseResponse, so it carries only the inherited fields under its own type.
 */
package com.talletia.ai.speak.login.entity;

public class LoginInfoResponse extends BaseResponse{
}
