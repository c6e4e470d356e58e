/*
 * Builds a Retrofit instance whose OkHttp client adds fixed device and app headers to each
 * request. initRetrofit creates a Config from the context, takes the base URL from it, then calls
 * buildHttpClient, which relies on that config already being set because it reads it with !!. The
 * version code and clientId are read once when the client is built and captured by the
 * interceptor, while deviceId is read from config as each request is sent. The built Retrofit is
 * kept in the object and also returned.
 */
package com.ralleria.calendar.pro.retrofit

import android.content.Context
import android.content.pm.PackageManager
import com.ralleria.calendar.pro.helpers.Config
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

object RetrofitClient {
    private var config: Config? = null
    private var retrofit: Retrofit? = null

    private fun buildHttpClient(context: Context): OkHttpClient {
        val clientId = config!!.clientId
        // Stays 0 if the package lookup throws, so requests then carry appVersion 0.
        var versionCode = 0
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionCode = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // A val copy gives the interceptor a fixed value to capture.
        val versionC = versionCode

        val httpClient = OkHttpClient.Builder()

        //intercepter is used to add dynamic headers in every api call.
        httpClient.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()

                val requestBuilder = original.newBuilder()
                // header() replaces any header of the same name already on the request rather than
                // adding a second one.
                requestBuilder.header("Content-Type", "application/json")
                requestBuilder.header("Accept", "application/json")
                requestBuilder.header("DeviceId", config!!.deviceId)
                requestBuilder.header("appVersion", "" + versionC)
                requestBuilder.header("DeviceType", "Mobile")
                requestBuilder.header("DeviceOS", "android")
                requestBuilder.header("ClientId", clientId)

                // The original method and body are kept, so only the headers change.
                val request = requestBuilder.method(original.method, original.body)
                return chain.proceed(request.build())
            }
        })

        return httpClient.build()
    }

    /**
     * Each call replaces both config and retrofit with new instances.
     */
    fun initRetrofit(context: Context): Retrofit? {
        config = Config(context)

        val builder = Retrofit.Builder()
        builder.baseUrl(config!!.baseUrl)
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.client(buildHttpClient(context))
        retrofit = builder.build()

        return retrofit
    }
}
