/*
 * Response that holds an access-token string in a package-private field, alongside the fields it
 * inherits from BaseResponse.
 */
package com.talletia.ai.speak.login.entity;

public class SdkTokenResponse extends BaseResponse{
    String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
