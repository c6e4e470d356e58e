/*
 * Logs the HTTP status of responses with code 200, 400, 401, 412 or 500 and returns every response
 * unchanged. Other codes pass through without a log line.
 */
package com.beltara.apiutil.interceptors

import com.beltara.utils.Util
import okhttp3.Interceptor
import okhttp3.Response

class ErrorInterceptor : Interceptor {

    companion object {
        const val TAG = "Interceptor"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // The interceptor proceeds first, so it logs only responses that actually arrive. An
        // IOException from the chain propagates uncaught.
        val response = chain.proceed(chain.request())
        when (response.code) {
            200 -> {
                Util.printLog(
                    TAG,
                    "response code : ${response.code}"
                )
            }
            500 -> {
                Util.printLog(
                    TAG,
                    "response code : ${response.code}"
                )
            }

            400, 401 -> {
                Util.printLog(
                    TAG,
                    "response code : ${response.code}"
                )
            }

            412 -> {
                Util.printLog(
                    TAG,
                    "response code : ${response.code}"
                )
            }
        }
        return response
    }


}
