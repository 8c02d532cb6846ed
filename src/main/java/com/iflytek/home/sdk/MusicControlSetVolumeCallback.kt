/*
 * Relays Retrofit String results to ResponseCallback: onFailure keeps its call and throwable,
 * while onResponse forwards just the response, even for error status codes.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.ResponseCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MusicControlSetVolumeCallback(private val callback: ResponseCallback) : Callback<String> {
  override fun onFailure(call: Call<String>, t: Throwable) {
    callback.onFailure(call, t)
  }

  override fun onResponse(call: Call<String>, response: Response<String>) {
    callback.onResponse(response)
  }
}
