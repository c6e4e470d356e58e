/*
 * Adds JSON content headers plus device and client identity headers to each outgoing OkHttp
 * request before passing it down the chain. The client id is read from the "user_info" preferences
 * and the version code from the package manager on every request, so a newly stored client id
 * applies from the next call onward.
 */
package com.beltara.apiutil.interceptors

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.beltara.utils.PrefsUtil
import com.beltara.utils.SessionManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * This interceptor adds header to all API calls
 */
class AuthInterceptor (
    private val sessionManager: SessionManager,
    private val appContext: Context
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Stays 0 when the package lookup fails, and is then sent as "0".
        var verCode = 0
        // Stays empty, and is sent as an empty ClientId header, when no stored value exists.
        var clientId = ""
        var packageInfo: PackageInfo?
        if (PrefsUtil.fetchPrefString(
                appContext,
                "user_info",
                "client_id"
            ) != null
        ) clientId =
            PrefsUtil.fetchPrefString(appContext, "user_info", "client_id")

        try {
            packageInfo = appContext.packageManager
                .getPackageInfo(appContext.packageName, 0)
            verCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val originalRequest = chain.request()
        // header() replaces any value already set under the same name, so these values override
        // the same headers supplied on the original request.
        val requestBuilder = originalRequest.newBuilder()
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
            .header("DeviceId", sessionManager.deviceId)
            .header("appVersion", verCode.toString() + "")
            .header("DeviceType", "Mobile")
            .header("DeviceOS", "android")
            .header("ClientId", clientId)
            .method(originalRequest.method, originalRequest.body)
        val request = requestBuilder.build()

        return chain.proceed(request)
    }

}
