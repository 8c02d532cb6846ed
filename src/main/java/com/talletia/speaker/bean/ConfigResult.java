package com.talletia.speaker.bean;

/**
 * The speaker's report after joining the Wi-Fi (message 20012): its sn and the authorisation address, which
 * ends with "user_code=XXXX".
 */
public class ConfigResult {
    private String sn, authURL;

    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getAuthURL() { return authURL; }
    public void setAuthURL(String authURL) { this.authURL = authURL; }
}
