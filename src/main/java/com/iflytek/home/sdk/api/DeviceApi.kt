/*
 * Retrofit calls for listing the user's devices and for acting on one device by its id: reading
 * its detail, renaming, deleting, rebooting, resetting its network and restoring factory settings.
 * Every call returns the raw response text as Call<String>, so callers parse the JSON themselves.
 * deviceId goes into the URL path, and only the alias update sends a body.
 */
package com.iflytek.home.sdk.api

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Retrofit's create builds the implementation at runtime, and a returned Call does nothing until
 * execute or enqueue runs it, once per Call.
 */
interface DeviceApi {
    /**获取角色的所有设备*/
    @GET("/sdk/v1/user/devices")
    fun getUserDevices(): Call<String>

    /**获取角色设备的详情*/
    @GET("/sdk/v1/user/devices/{deviceId}")
    fun getDeviceDetail(@Path("deviceId") deviceId: String): Call<String>

    /**更新角色设备的别名*/
    @PUT("/sdk/v1/user/devices/{deviceId}/alias")
    fun updateDeviceAlias(@Path("deviceId") deviceId: String, @Body body: RequestBody): Call<String>

    /**删除角色设备*/
    @DELETE("/sdk/v1/user/devices/{deviceId}")
    fun deleteDevice(@Path("deviceId") id: String): Call<String>

    /**重启设备*/
    @POST("/sdk/v1/user/devices/{deviceId}/reboot")
    fun rebootDevice(@Path("deviceId") deviceId: String): Call<String>

    /**重置设备网络*/
    @POST("/sdk/v1/user/devices/{deviceId}/reset_network")
    fun resetNetwork(@Path("deviceId") deviceId: String): Call<String>

    /**恢复出厂设置*/
    @POST("/sdk/v1/user/devices/{deviceId}/restore_factory")
    fun restoreFactory(@Path("deviceId") deviceId: String): Call<String>

}
