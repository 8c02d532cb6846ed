/*
 * Bridges Retrofit's Callback<String> to ResponseCallback: onResponse forwards only the Response,
 * and onFailure forwards the call along with the throwable.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateDeviceAliasCallback(val callback: ResponseCallback) : Callback<String>{
    override fun onResponse(call: Call<String>, response: Response<String>) {
        callback.onResponse(response)
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        callback.onFailure(call, t)
    }
}
