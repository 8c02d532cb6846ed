/*
 * Retrofit calls for browsing music groups and sections, searching, controlling playback on a
 * device, and managing liked items and collections. device_id, page and limit travel as query
 * parameters, while actions that need structured input take a RequestBody the caller builds. Every
 * response arrives as plain text for the caller to parse. loadCategories is overloaded: the
 * no-argument form requests /sdk/v1/media/groups with no query, and the other adds device_id.
 */
package com.iflytek.home.sdk.api

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MediaApi {


    /**获取组下的歌曲*/
    @GET("/sdk/v1/media/groups/{id}/items")
    fun getSongs(
            @Path("id") id: String,
            @Query("page") page: Int,
            @Query("limit") limit: Int
    ): Call<String>

    /**搜索歌曲*/
    @GET("/sdk/v1/media/search")
    fun search(
            @Query("device_id") deviceId: String?,
            @Query("keyword") keyword: String,
            @Query("page") page: Int,
            @Query("limit") limit: Int
    ): Call<String>

    /**分类列表*/
    @GET("/sdk/v1/media/groups")
    fun loadCategories(): Call<String>

    /**设备分类列表*/
    @GET("/sdk/v1/media/groups")
    fun loadCategories(@Query("device_id") deviceId: String): Call<String>

    /**获取歌单(组 、收藏夹)详情及下面的音乐列表*/
    @GET("/sdk/v1/media/sections/{section_id}")
    fun getGroupsSection(@Path("section_id") sectionId: String): Call<String>

    /**播放音乐组*/
    @POST("/sdk/v1/media_control/play_group")
    fun playGroupMusic(@Body body: RequestBody): Call<String>

    /**播放音乐*/
    @Headers("Content-Type: application/json")
    @POST("/sdk/v1/media_control/play")
    fun playMusic(@Body body: RequestBody): Call<String>

    /**播放下一首*/
    @POST("/sdk/v1/media_control/next")
    fun playNextMusic(@Query("device_id") deviceId: String): Call<String>

    /**播放上一首*/
    @POST("/sdk/v1/media_control/prev")
    fun playPrevMusic(@Query("device_id") deviceId: String): Call<String>

    /**音乐播放 暂停*/
    @POST("/sdk/v1/media_control/stop")
    fun stopMusic(@Query("device_id") deviceId: String): Call<String>

    /**音乐播放 继续*/
    @POST("/sdk/v1/media_control/resume")
    fun resumeMusic(@Query("device_id") deviceId: String): Call<String>

    /**调整音量*/
    @POST("/sdk/v1/media_control/set_volume")
    fun adjustVolume(@Body body: RequestBody): Call<String>

    /**获取音乐播放状态*/
    @GET("/sdk/v1/media_control/state")
    fun getPlayState(@Query("device_id") deviceId: String): Call<String>

    /**播放私人收藏的音乐*/
    @POST("/sdk/v1/media_control/play_collections")
    fun playCollections(@Body body: RequestBody): Call<String>

    /**获取私人收藏的音乐*/
    @GET("/sdk/v1/media/collections")
    fun getCollections(@Query("device_id") deviceId: String?, @Query("source_type") sourceType: String): Call<String>

    /**喜欢音乐 / 创建音乐收藏夹*/
    @POST("/sdk/v1/media/like")
    fun addToLike(@Body body: RequestBody): Call<String>

    /**取消喜欢音乐*/
    @POST("/sdk/v1/media/unlike")
    fun unlikeSongs(@Body body: RequestBody): Call<String>

    /**删除音乐收藏夹*/
    @POST("/sdk/v1/media/unlike_source")
    fun unlikeSource(@Body body: RequestBody): Call<String>

    /** 获取播放源*/
    @GET("/sdk/v1/media/sources")
    fun getCollectionSource(): Call<String>


}
