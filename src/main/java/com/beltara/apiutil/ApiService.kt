/*
 * Declares the Retrofit endpoints the app calls on the business services backend for customers,
 * groups, attendance, role transfers, file uploads, products, surveys, polls and customer notes
 * and documents. Every method is a POST that puts companyId in the query string and takes the
 * Authorization header value from the caller. The request body is a RequestBody the caller has
 * already built, or multipart parts for uploads. Suspend methods must run inside a coroutine. The
 * non-suspend ones return a Call that the caller must enqueue or execute itself. Most replies come
 * back as a raw ResponseBody for the caller to parse, while the poll detail, result and publish
 * replies are converted into model classes.
 */
package com.beltara.apiutil

import com.beltara.models.ResponseAutoPublishModel
import com.beltara.models.ResponsePollResultModel
import com.beltara.models.ResponseSubmitPoll
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime. Each path starts with a slash, so it resolves
 * against the host root of the base URL and drops any path segment that the base URL carries.
 */
interface ApiService {

    //add participant
    @POST("/business/services/add/customer")
    suspend fun addCustomer(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody>

    //del participant
    @POST("/business/services/delete/customer")
    suspend fun deleteCustomer(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody>

    //get activity
    @POST("/business/services/attendance/activity/list")
    suspend fun listAttendanceActivity(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody?>


    //Get Group Participants list
    @POST("/business/services/group/participant/list")
    suspend fun listGroupParticipants(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody?>

    //Get Group Detailed Info
    @POST("/business/services/group/detail/ext")
    suspend fun getGroupDetailExt(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody?>


    //    CRM
    @POST("/business/services/list/customer")
    suspend fun listCustomers(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody?>

    /**
     * This posts to the same path as listCustomers with the same request shape.
     */
    @POST("/business/services/list/customer")
    suspend fun listCustomersAlt(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?, @Header("Authorization") Authorization: String?
    ): Response<ResponseBody?>

    /**
     * Initiate the transfer role request
     */
    @POST("/business/services/initiate/transfer/role")
    fun initiateTransferRole(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?,
    ): Call<ResponseBody>

    /**
     * Update the transfer status
     */
    @POST("/business/services/update/status/transfer/role")
    fun updateTransferRoleStatus(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?,
    ): Call<ResponseBody>

    /**
     * Open individual chat
     */
    @POST("/business/services/individual/users/chat")
    fun openIndividualChat(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?,
    ): Call<ResponseBody>

    /**
     *  upload file end point
     */
    @Multipart
    @POST("/business/services/file/upload")
    fun uploadFile(@Query("companyId") companyId: String?,
                   @Part jsonRequest: MultipartBody.Part,
                   @Part("fileUpload") fileName: RequestBody?,
                   @Header("Authorization") Authorization: String?,
    ): Call<ResponseBody>

    /**
     * Transfers the admin role to the others
     */
    @POST("/business/services/transfer/group/admin/role")
    fun transferGroupAdminRole(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?,
    ): Call<ResponseBody>

    //    PRODUCTS
    //get products
    @POST("/business/services/products/fetch/all")
    suspend fun fetchAllProducts(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody?>


    //    SURVEY
    //insert survey
    @POST("/business/services/survey/insert")
    suspend fun insertSurvey(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody?>

    //publish survey
    @POST("/business/services/survey/publish")
    suspend fun publishSurvey(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody?>

    //survey analysis
    @POST("/business/services/survey/analysis")
    suspend fun analyzeSurvey(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody?>


    //add attendance activity
    @POST("/business/services/attendance/activity/add")
    suspend fun addAttendanceActivity(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody>

    /**
     *  upload file end point
     */
    @Multipart
    @POST("/business/services/file/upload")
    suspend fun uploadFileCoroutine(
        @Query("companyId") companyId: String?,
        @Part jsonRequest: MultipartBody.Part,
        @Part("fileUpload") fileName: RequestBody?,
        @Header("Authorization") Authorization: String?,
    ): Response<ResponseBody>

    //poll related end points
    @POST("/business/services/create/poll")
    suspend fun createPoll(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody?>

    /**
     * Unlike the raw-body calls, a 2xx reply is converted into ResponseSubmitPoll, so a body that
     * the converter cannot map makes this suspend call throw. Error replies stay unconverted in
     * errorBody().
     */
    @POST("/business/services/poll/details")
    suspend fun fetchPollDetails(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseSubmitPoll>


    /**
     * The submission outcome is left as a raw body, so the caller decides success from both the
     * HTTP code and its own parsing of the body.
     */
    @POST("/business/services/submit/poll")
    suspend fun submitPoll(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody>

    /**
     * The result is converted into ResponsePollResultModel on 2xx. For other codes, body() is null
     * and the caller must read errorBody().
     */
    @POST("/business/services/poll/result")
    suspend fun fetchPollResult(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponsePollResultModel>

    /**
     * The reply is converted into ResponseAutoPublishModel, so callers read fields directly
     * instead of parsing JSON.
     */
    @POST("/business/services/publish/poll/result")
    suspend fun publishPollResult(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseAutoPublishModel>


    /**
     * Filtering criteria travel only in the caller-built body. The query string carries nothing
     * but companyId.
     */
    @POST("/business/services/list/nearby/customers")
    suspend fun listNearbyCustomers(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody>

    /**
     * The customer to look up is identified inside the body. Nothing in the path or query names
     * it.
     */
    @POST("/business/services/get/customers/details/byId")
    suspend fun getCustomerDetailsById(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody>

    /**
     * The edited fields go in the body as one payload, and the raw reply is returned for the
     * caller to interpret.
     */
    @POST("/business/services/edit/customer/details")
    suspend fun editCustomerDetails(
        @Query("companyId") companyId: String?,
        @Body unprocessedData: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody>

    /**
     * Adds a note in one call. listCustomerNotes reads the notes back.
     */
    @POST("/business/services/customer/add/note")
    suspend fun addCustomerNote(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody>

    @POST("/business/services/customer/list/notes")
    suspend fun listCustomerNotes(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody>

    /**
     * The body is a plain RequestBody here, not multipart, so any document reference must already
     * be encoded inside it by the caller.
     */
    @POST("/business/services/customer/add/document")
    suspend fun addCustomerDocument(
        @Query("companyId") companyId: String?,
        @Body body: RequestBody?,
        @Header("Authorization") Authorization: String?
    ): Response<ResponseBody>

}
