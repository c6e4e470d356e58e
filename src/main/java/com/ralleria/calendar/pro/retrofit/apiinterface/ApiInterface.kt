/*
 * Declares Retrofit POST endpoints for attendance data, each taking a companyId query parameter, a
 * raw request body and an Authorization header value. Each returns an undecoded ResponseBody, so
 * callers parse the JSON themselves. The leading slash makes Retrofit resolve each path from the
 * host root of the base URL.
 */
package com.ralleria.calendar.pro.retrofit.apiinterface

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {

    //fetch attendance configuration
    @POST("/business/services/attendance/configuration/list")
    fun fetchAttendanceConfiguration(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") authorization: String?
    ): Call<ResponseBody>


    //fetch applied leaves
    @POST("/business/services/attendance/list/applied/leave")
    fun fetchAppliedLeaves(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") authorization: String?
    ): Call<ResponseBody>

}
