package com.talletia.iptvclient.android.androidsdk.operation.http.proxy;

/** Requests to the home-cloud proxy, each a JSON string; replies come through the callback. */
public interface IHttpProxyInterface
{
    int loginByAddr(String ip, int port);

    void getMeidaInfo(String reqJson);

    void getMusic(String reqJson);

    void getDeviceName(String reqJson);

    void setDeviceName(String reqJson);

    void getSmartInfo(String reqJson);

    void deletePhotoFile(String req);

    void getPhotoMonthIndex(String req);

    void importUsb(String req);

    void getSmartProgress(String req);

    void getHc100StoragePath(String req);

    void exportUsb(String req);

    void setPhotoFavorite(String req);
}
