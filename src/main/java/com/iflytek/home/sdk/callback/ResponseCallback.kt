package com.iflytek.home.sdk.callback

import retrofit2.Call
import retrofit2.Response

/** Answer of an IFlyHome cloud call, given on the main thread. Any HTTP status arrives through onResponse. */
interface ResponseCallback {
  fun onResponse(response: Response<String>)

  fun onFailure(call: Call<String>, t: Throwable)
}
