/*
 * Sends a JSON POST off the main thread with AsyncTask and hands the result back on the main
 * thread. Network.doInBackground checks connectivity and the stored device id, opens an HTTPS
 * connection with device headers like those of the Retrofit client, writes the body, and reads the
 * success or error stream as text while storing the status code in a field. onPostExecute then
 * passes that text, the status code and the unchanged connectionId to the callback. Failures come
 * back as marker strings rather than thrown exceptions.
 */
package com.ralleria.calendar.pro.utils

import android.content.Context
import android.os.AsyncTask
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.ralleria.calendar.pro.extensions.config
import com.ralleria.calendar.pro.extensions.isNetworkAvailable
import org.json.JSONObject
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import java.nio.charset.StandardCharsets
import javax.net.ssl.HttpsURLConnection
import kotlin.io.use

class Connection {


    /**
     * POSTs body as JSON to baseUrl + path, then passes the text, HTTP code and connectionId to
     * callBack. context and callBack are used with !!, so both must be non-null; they and the
     * request's other values are given when the task is made.
     */
    class Network(
        private var path: String?,
        private var body: JSONObject?,
        private var token: String?,
        private var context: Context?,
        private var connectionId: Int,
        private var callBack: ResponseCallBack?,
        private var versionCode: Int
    ) : AsyncTask<Void, Void, String>() {

        /**
         * Stays 0 when no response is received, for example with no network, a missing device id
         * or an exception before the status is read.
         */
        private var responseCode: Int = 0

        override fun doInBackground(vararg params: Void): String {

            if (!context!!.isNetworkAvailable()) {
                return "NO_INTERNET"
            }

            val responseStream: InputStream
            try {
                val baseurl = context!!.config.baseUrl
                // The cast requires an https base URL; otherwise it throws, and the outer catch
                // returns "EXCEPTION".
                val url = FirebasePerfUrlConnection.instrument(
                    URL(baseurl + path).openConnection()
                ) as HttpsURLConnection

                // The bearer authorization header is added only when a token is given.
                if (token != null) url.addRequestProperty("authorization", "bearer $token")
                url.addRequestProperty("content-type", "application/json")
                url.addRequestProperty("accept", "application/json")

                // An empty device id stops the call before anything is sent, and that message
                // becomes the response text with code 0.
                if(context!!.config.deviceId.isEmpty()){
                    return "Device id not found"
                }

                url.addRequestProperty("DeviceId", context!!.config.deviceId)
                url.addRequestProperty("appVersion", "" + versionCode)
                url.addRequestProperty("DeviceType", "Mobile")
                url.addRequestProperty("DeviceOS", "android")
                url.addRequestProperty("ClientId", context!!.config.requestClientId)

                // Both timeouts are 10 seconds in milliseconds; a timeout throws and ends as
                // "EXCEPTION".
                url.readTimeout = 10000
                url.connectTimeout = 10000
                url.requestMethod = "POST"
                url.doInput = true
                url.doOutput = true

                // With a null body nothing is written, but the request is still a POST.
                if (body != null) {
                    val os = url.outputStream
                    val writer = BufferedWriter(OutputStreamWriter(os, StandardCharsets.UTF_8))
                    writer.write(body!!.toString())
                    writer.flush()
                    writer.close()
                }
                url.connect()
                responseCode = url.responseCode
                // Only 200 reads the normal stream, so any other code, 201 included, reads
                // errorStream. If that stream is null, building the reader throws and the inner
                // catch returns "EXCEPTION".
                responseStream = if (responseCode == HttpsURLConnection.HTTP_OK) {
                    url.inputStream
                } else {
                    url.errorStream
                }
                try {
                    val bufferedReader = BufferedReader(InputStreamReader(responseStream))
                    val response = bufferedReader.use { it.readText() }
                    responseStream.close()
                    url.disconnect()
                    return response
                } catch (e: Exception) {
                    e.printStackTrace()
                    return "EXCEPTION"
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return "EXCEPTION"
            }
        }

        /**
         * Runs on the main thread after doInBackground, so it sees the responseCode stored there.
         */
        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            callBack!!.responseCallBack(s, responseCode, connectionId)
        }

        interface ResponseCallBack {
            fun responseCallBack(response: String, responseCode: Int, connectionId: Int)
        }


    }

}
