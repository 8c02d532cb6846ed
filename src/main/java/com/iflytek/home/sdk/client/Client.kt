package com.iflytek.home.sdk.client

/** The cloud's REST client: initRetrofit once, then createApi per api interface. */
interface Client {
  fun initRetrofit()

  fun <T> createApi(clazz: Class<out T>): T
}
