package com.talletia.speaker.bean;

/**
 * One answer of the speaker, tagged with the seq that SDKMgr routes by. The all-info answer's fields are
 * flattened into version, model, mac, ip, ssid, sn and marketopt; msg is the error message (or the whole
 * upgrade answer, or a network-config status).
 */
public class CommonResult {
    private String seq, msg, returncode, value, btname, btstat;
    private String version, model, mac, ip, ssid, sn, marketopt;

    public String getSeq() { return seq; }
    public void setSeq(String seq) { this.seq = seq; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getReturncode() { return returncode; }
    public void setReturncode(String returncode) { this.returncode = returncode; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getBtname() { return btname; }
    public void setBtname(String btname) { this.btname = btname; }
    public String getBtstat() { return btstat; }
    public void setBtstat(String btstat) { this.btstat = btstat; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getMarketopt() { return marketopt; }
    public void setMarketopt(String marketopt) { this.marketopt = marketopt; }
}
