/*
 * Gson body shaped like an OAuth authorization-code token request; grant_type and redirect_uri
 * default, so callers supply only clientId, code and codeVerifier.
 */
package com.iflytek.home.sdk.model

import com.google.gson.annotations.SerializedName

data class AuthorizeBody(
    @SerializedName("client_id") val clientId:String,
    @SerializedName("grant_type") private val grantType:String = "authorization_code",
    @SerializedName("redirect_uri") private val redirectUri:String = "iflyos://authorize",
    val code:String,
    @SerializedName("code_verifier") val codeVerifier:String)
