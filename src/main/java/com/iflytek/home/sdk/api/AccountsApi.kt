/*
 * Retrofit endpoints under /sdk/v1: postKugou sends a caller-built body and returns the
 * unconverted ResponseBody, while getUser returns text.
 */
package com.iflytek.home.sdk.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AccountsApi {
    @POST("/sdk/v1/accounts/kugou")
    fun postKugou(@Body body: RequestBody):Call<ResponseBody>

    @GET("/sdk/v1/user")
    fun getUser():Call<String>
}
