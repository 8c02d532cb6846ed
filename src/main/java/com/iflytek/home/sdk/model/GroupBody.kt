/*
 * Request body whose properties Gson writes as device_id, media_id and group_id; any of them may
 * be null.
 */
package com.iflytek.home.sdk.model

import com.google.gson.annotations.SerializedName

data class GroupBody(
        @SerializedName("device_id") var deviceId: String?,
        @SerializedName("media_id")var musicId: String?,
        @SerializedName("group_id")var groupId: String?
)
