/*
 * Builds one OkHttp-backed Retrofit instance and hands out cached API proxies. initRetrofit must
 * run before createApi, because retrofit is lateinit and reading it earlier throws. The
 * interceptor calls getToken on every request, so a changed token takes effect without a rebuild.
 * Responses become String through the scalars converter.
 */
package com.iflytek.home.sdk.client

import android.content.Context
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.HashMap
import java.util.concurrent.TimeUnit

class RetrofitClient(val context: Context,private val getToken:()->String?) : Client {
    private lateinit var retrofit: Retrofit
    /**
     * Keeps one proxy per interface class, so repeated createApi calls return the same instance.
     */
    private val apis:HashMap<Class<*>,Any> = HashMap()
    override fun initRetrofit() {
        val builder = OkHttpClient.Builder()
        val httpClient = builder.connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .pingInterval(1, TimeUnit.SECONDS);
        val client = httpClient
            .addInterceptor(getNetworkInterceptor()).build()
        retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("sdk-api.example", "https://sdk-api.example"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(client)
            .build()
    }

    /** Adds the bearer token to every request when one is available. */
    private fun getNetworkInterceptor():Interceptor = Interceptor {
        // Fetched anew for each request and trimmed only when it is put into the header.
        val token = getToken()
        var request = it.request()
        if(!token.isNullOrEmpty()){
         request = it.request().newBuilder().addHeader("Authorization","Bearer ${token.trim()}").build()
        }
        it.proceed(request)
    }

    override fun <T> createApi(clazz: Class<out T>): T {
      if(!apis.containsKey(clazz)){
          apis[clazz] = retrofit.create(clazz) as Any
      }
        return apis[clazz] as T
    }
}
