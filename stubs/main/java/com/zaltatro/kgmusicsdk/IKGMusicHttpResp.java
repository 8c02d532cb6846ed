package com.zaltatro.kgmusicsdk;

import org.json.JSONObject;

/** Stand-in for the music-login SDK's answer interface (see KGMusicSDK). */
public interface IKGMusicHttpResp {
    void onSuccess(JSONObject json);

    void onFail(String errorMsg);
}
