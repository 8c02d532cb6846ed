/*
 * Answer bean carrying a QR code string, a return code and an error message, all text and
 * read-only here.
 */
package com.talletia.androidsdk.qrcode;

public class WXQRCodeRsp
{
    private String errormsg;
    private String qrcode;
    private String returncode;

    public String getErrormsg() { return errormsg; }
    public String getQrcode() { return qrcode; }
    public String getReturncode() { return returncode; }
}
