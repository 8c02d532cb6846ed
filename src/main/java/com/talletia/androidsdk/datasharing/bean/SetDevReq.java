/*
 * Request that names, by hcid, the HC to set as the one currently being operated.
 */
package com.talletia.androidsdk.datasharing.bean;

/**
 * 用于设置当前正在操作的HC
 */
public class SetDevReq extends BaseReq {
    private String hcid;    //当前正在操作的HC

    public String getHcid() {
        return hcid;
    }

    public void setHcid(String hcid) {
        this.hcid = hcid;
    }
}
