/*
 * Declares the Retrofit service for the business backend. Each method binds one POST path under
 * /business/services to a Call<ResponseBody> that carries the raw, unconverted reply. Most methods
 * put the company id in a companyId query parameter, a caller-built RequestBody in the body and a
 * caller-supplied Authorization header. Some drop the header, the body or the query, and the
 * multipart ones send a file part plus a named fileUpload part. Many paths are bound by two or
 * more methods with the same parameter shape, so those methods send identical requests. Callers
 * obtain an implementation from a Retrofit instance, then run each Call and read and close its
 * body themselves.
 */
package com.beltara.apiutil;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Every method returns Call<ResponseBody>, so no converter parses replies and callers decode the
 * raw bytes themselves. A Call can run only once, so a retry needs clone(), and each ResponseBody
 * must be closed after reading to release its connection. A non-2xx reply still arrives as a
 * Response whose body() is null and whose errorBody() holds the server's text. The header value is
 * sent verbatim, so any scheme prefix must already be in the string.
 */
public interface APIInterface {
    /**
     * This path is separate from "/lead/update", "/lead/edit" and "/edit/lead/details", so each of
     * these endpoints is a distinct server call.
     */
    @POST("/business/services/lead/update/status")
    Call<ResponseBody> updateLeadStatus(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Posts to the same path, with the same three parameters in the same roles, as
     * updateLeadStatus, so the two requests are identical on the wire. Any difference in what the
     * server does can come only from the contents of body.
     */
    @POST("/business/services/lead/update/status")
    Call<ResponseBody> assignLeadToUser(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);


    /**
     * fromAttendance and isDP are primitive booleans, so both always appear in the URL as true or
     * false and can never be omitted, while a null cid drops companyId. The unnamed file part must
     * be a MultipartBody.Part the caller built with its own Content-Disposition, for example
     * through createFormData. Retrofit wraps name as a form-data part called fileUpload. Parts are
     * written in parameter order, file first.
     */
    @Multipart
    @POST("/business/services/upload/base/image")
    Call<ResponseBody> uploadBaseImage(@Query("companyId") String cid,
                                       @Query("fromAttendance") boolean fromAttendance,
                                       @Query("isDP") boolean isDP,
                                       @Part MultipartBody.Part file,
                                       @Part("fileUpload") RequestBody name,
                                       @Header("Authorization") String header);

    /**
     * Sends the same request as uploadBaseImage, so only the argument values can set the two calls
     * apart. For example, cid c1, fromAttendance false and isDP true yield the query
     * companyId=c1&fromAttendance=false&isDP=true, because Retrofit appends query values in
     * parameter order.
     */
    @Multipart
    @POST("/business/services/upload/base/image")
    Call<ResponseBody> uploadProfileImage(@Query("companyId") String cid,
                                          @Query("fromAttendance") boolean fromAttendance,
                                          @Query("isDP") boolean isDP,
                                          @Part MultipartBody.Part file,
                                          @Part("fileUpload") RequestBody name,
                                          @Header("Authorization") String header);

    /**
     * fileName and fileId are percent-encoded by Retrofit, so a name such as a b.pdf travels as
     * a%20b.pdf. A null value leaves that parameter out entirely instead of sending it empty. The
     * media goes in the unnamed part, and the fileUpload part is written after it.
     */
    @Multipart
    @POST("/business/services/document/media/upload?")
    Call<ResponseBody> uploadDocumentMedia(
            @Query("companyId") String companyId,
            @Query("fileName") String fileName,
            @Query("fileId") String fileId,
            @Part MultipartBody.Part file,
            @Part("fileUpload") RequestBody fileUpload,
            @Header("Authorization") String header);

    /**
     * Standard shape: companyId in the URL, caller-built body, token in the header. If body is
     * null, Retrofit fails the call with IllegalArgumentException while building the request, so
     * nothing reaches the server.
     */
    @POST("/business/services/survey/admin/associated/survey/list")
    Call<ResponseBody> listAssociatedSurveys(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Adds members to a group through the group/participant path. This is distinct from
     * addUsersGroupParticipant, which posts under users/group, so the two calls reach different
     * server routes even with equal bodies.
     */
    @POST("/business/services/group/participant/add")
    Call<ResponseBody> addGroupParticipant(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * The reply is whatever the server returns for the whole product list. Because the body is
     * raw, a large list is held in memory only if the caller reads it with string(); byteStream()
     * lets it be consumed incrementally.
     */
    @POST("/business/services/products/fetch/all")
    Call<ResponseBody> fetchAllProducts(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Takes no companyId, so the URL carries no query string and the request is described by the
     * body and header alone. listActiveCompaniesNoAuth and listActiveCompaniesPublic post to this
     * path without any header.
     */
    @POST("/business/services/active/company/list")
    Call<ResponseBody> listActiveCompanies(
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Lead listing path; getLeadDetail posts to lead/detail and addLead to lead/add, so listing,
     * reading and creating are three separate routes sharing the same parameter shape.
     */
    @POST("/business/services/lead/list")
    Call<ResponseBody> listLeads(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Task edits go to task/edit, while task creation posts to task/create through createTask.
     * Both share the companyId, body and header shape.
     */
    @POST("/business/services/task/edit")
    Call<ResponseBody> editTask(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Company registration request without a companyId, since the company is being requested
     * rather than referenced. createCompany posts the identical request.
     */
    @POST("/business/services/company/registration/request/mobileapp")
    Call<ResponseBody> requestCompanyRegistrationMobile(
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same path and the same body-plus-header shape as requestCompanyRegistrationMobile, so the
     * two methods are interchangeable on the wire.
     */
    @POST("/business/services/company/registration/request/mobileapp")
    Call<ResponseBody> createCompany(
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Removes a single user from a group via participant/remove/user. removeGroupParticipantGroup
     * posts to participant/remove/group, a different path with the same parameters.
     */
    @POST("/business/services/group/participant/remove/user")
    Call<ResponseBody> removeGroupParticipantUser(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Which notifications are deleted is decided only by body, since the URL carries nothing but
     * companyId. removeNotification sends the identical request.
     */
    @POST("/business/services/user/delete/notifications")
    Call<ResponseBody> deleteUserNotifications(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Identical on the wire to deleteUserNotifications: same path, the same companyId query and
     * the same body and header.
     */
    @POST("/business/services/user/delete/notifications")
    Call<ResponseBody> removeNotification(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Assessment detail route. getAssessmentDetailSummary posts to the same path with the same
     * parameters, so both methods receive whatever this path returns for the given body.
     */
    @POST("/business/services/assessment/detail")
    Call<ResponseBody> getAssessmentDetail(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Because ResponseBody is not run through a converter, a binary reply such as a spreadsheet
     * can be read with byteStream() or bytes() instead of string(), which would decode it as text.
     * contentType() reports the media type the server declared.
     */
    @POST("/business/services/assessment/report/excel")
    Call<ResponseBody> getAssessmentReportExcel(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as getAssessmentReportExcel. Reading the reply as bytes or as a stream applies
     * here too.
     */
    @POST("/business/services/assessment/report/excel")
    Call<ResponseBody> requestAssessmentReport(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * No companyId query: a join request is described by body and header only. Admin responses to
     * such requests go to the separate respondJoinCompanyRequestByAdmin path, which does carry
     * companyId.
     */
    @POST("/business/services/user/join/company/request/toadmin")
    Call<ResponseBody> requestJoinCompanyToAdmin(
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Posts to lead/update, one of several lead-changing paths alongside lead/edit and
     * edit/lead/details. Choosing the wrong method sends the body to a different server route,
     * with no error from the client side.
     */
    @POST("/business/services/lead/update")
    Call<ResponseBody> updateLead(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * lead/edit path; editLeadDetails posts to edit/lead/details instead. Neither path has query
     * parameters beyond companyId.
     */
    @POST("/business/services/lead/edit")
    Call<ResponseBody> editLead(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Month of attendance activity including leaves. getMyAttendance sends the identical request,
     * so whose attendance is returned depends on body and the token, not on the method chosen.
     */
    @POST("/business/services/attendance/activity/month/with/leaves")
    Call<ResponseBody> getActivityMonthWithLeaves(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same path and parameter shape as getActivityMonthWithLeaves.
     */
    @POST("/business/services/attendance/activity/month/with/leaves")
    Call<ResponseBody> getMyAttendance(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Sends neither companyId nor an Authorization header, so the body is the only data and the
     * call can be issued without a stored token. It posts to user/resend/otp, which differs from
     * the resend/otp/on/call path used by resendOtpOnCall and sendOtp.
     */
    @POST("/business/services/user/resend/otp")
    Call<ResponseBody> resendOtp(@Body RequestBody body);

    /**
     * user/info route. checkDevice sends the identical request, so any device check is decided by
     * what the caller places in body.
     */
    @POST("/business/services/user/info")
    Call<ResponseBody> getUserInfo(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same path and parameters as getUserInfo.
     */
    @POST("/business/services/user/info")
    Call<ResponseBody> checkDevice(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * getSubOrdinates posts the identical request to this subordinates path.
     */
    @POST("/business/services/user/list/subordinates")
    Call<ResponseBody> listSubordinates(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as listSubordinates.
     */
    @POST("/business/services/user/list/subordinates")
    Call<ResponseBody> getSubOrdinates(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * One of three methods posting to send/email/to/superadmin with identical parameters;
     * contactHelpDesk and sendEmailToSuperAdminRequest are the others.
     */
    @POST("/business/services/user/send/email/to/superadmin")
    Call<ResponseBody> sendEmailToSuperAdmin(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Identical on the wire to sendEmailToSuperAdmin.
     */
    @POST("/business/services/user/send/email/to/superadmin")
    Call<ResponseBody> contactHelpDesk(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Extended group detail on group/detail/ext. This is distinct from getUsersGroupDetail, which
     * posts to users/group/detail.
     */
    @POST("/business/services/group/detail/ext")
    Call<ResponseBody> getGroupDetailExt(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * lead/call/customer path. The call target is described only by body, since the URL holds
     * nothing but companyId.
     */
    @POST("/business/services/lead/call/customer")
    Call<ResponseBody> callCustomer(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * One of eight methods here that post a body to user/logout with identical companyId, body and
     * header parameters. logoutUserSession and logout hit the same path with no body at all.
     */
    @POST("/business/services/user/logout")
    Call<ResponseBody> logoutUser(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same logout request as logoutUser; what is ended depends only on companyId, body and the
     * token.
     */
    @POST("/business/services/user/logout")
    Call<ResponseBody> logoutCompany(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same logout request as logoutUser.
     */
    @POST("/business/services/user/logout")
    Call<ResponseBody> logoutFromCompany(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same logout request as logoutUser. An archived team is not marked anywhere in the URL, so
     * any such distinction must travel in body.
     */
    @POST("/business/services/user/logout")
    Call<ResponseBody> logoutArchivedTeam(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same logout request as logoutUser.
     */
    @POST("/business/services/user/logout")
    Call<ResponseBody> leaveArchivedCompany(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same logout request as logoutUser.
     */
    @POST("/business/services/user/logout")
    Call<ResponseBody> exitCompany(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same logout request as logoutUser.
     */
    @POST("/business/services/user/logout")
    Call<ResponseBody> exitTeam(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same logout request as logoutUser, the last of the eight body-carrying variants.
     */
    @POST("/business/services/user/logout")
    Call<ResponseBody> leaveCompany(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Starts a group video call. addGroupVideoCallParticipant and addVideoParticipants post to the
     * addparticipant path beneath this one.
     */
    @POST("/business/services/user/video/call/group")
    Call<ResponseBody> startGroupVideoCall(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * replace is a primitive boolean, so replace=false is still written into the URL when no
     * overwrite is wanted. uploadDocumentFileSimple posts to the same path but leaves replace out
     * of the query entirely.
     */
    @Multipart
    @POST("/business/services/file/upload/doc?")
    Call<ResponseBody> uploadDocumentFile(@Query("companyId") String cid,
                                          @Query("fileName") String fileName,
                                          @Query("fileId") String fileId,
                                          @Query("replace") boolean replace,
                                          @Part MultipartBody.Part file,
                                          @Part("fileUpload") RequestBody name,
                                          @Header("Authorization") String header);

    /**
     * Attendance activity list. getAttendance and listAttendanceActivityRecords send identical
     * requests, while the forgroupadmin and for/admin/dashboard variants use separate paths.
     */
    @POST("/business/services/attendance/activity/list")
    Call<ResponseBody> listAttendanceActivities(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same path and parameters as listAttendanceActivities.
     */
    @POST("/business/services/attendance/activity/list")
    Call<ResponseBody> getAttendance(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * lead/repost route with the common companyId, body and header shape.
     */
    @POST("/business/services/lead/repost")
    Call<ResponseBody> repostLead(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Accepts a company invitation for the user the token identifies. The pending invitations
     * themselves are listed through user/company/pending/invitation.
     */
    @POST("/business/services/company/loggedin/user/accept/invitation")
    Call<ResponseBody> acceptCompanyInvitation(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Mobile survey search. The search terms travel in body, so an empty search is whatever the
     * server does with the body the caller builds.
     */
    @POST("/business/services/survey/mobile/search")
    Call<ResponseBody> searchSurveysMobile(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Lists group members on group/participant/list. listGroupUsers posts to group/user/list and
     * listGroupParticipantGroups to participant/grouplist instead.
     */
    @POST("/business/services/group/participant/list")
    Call<ResponseBody> listGroupParticipants(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Admin answer to a join request. Unlike requestJoinCompanyToAdmin, it carries companyId in
     * the URL.
     */
    @POST("/business/services/user/join/company/request/response/byadmin")
    Call<ResponseBody> respondJoinCompanyRequestByAdmin(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Document rename. The new name travels in body rather than as a query value, so no URL
     * encoding applies to it.
     */
    @POST("/business/services/document/rename")
    Call<ResponseBody> renameDocument(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Cancels a leave; applyLeave and listAppliedLeaves use the apply/leave and list/applied/leave
     * paths of the same attendance area.
     */
    @POST("/business/services/attendance/cancel/applied/leave")
    Call<ResponseBody> cancelAppliedLeave(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Posts to create/otp/update/mobile/number; changeMobileNumber sends the identical request.
     * The verify and resend-on-call paths with the same suffix are verifyOtpUpdateMobileNumber and
     * resendOtpOnCallUpdateMobile.
     */
    @POST("/business/services/user/create/otp/update/mobile/number")
    Call<ResponseBody> createOtpUpdateMobileNumber(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as createOtpUpdateMobileNumber.
     */
    @POST("/business/services/user/create/otp/update/mobile/number")
    Call<ResponseBody> changeMobileNumber(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Attendance configuration list; listContentConfiguration uses the content/configuration path
     * with the same parameters.
     */
    @POST("/business/services/attendance/configuration/list")
    Call<ResponseBody> listAttendanceConfiguration(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    @POST("/business/services/content/configuration/list")
    Call<ResponseBody> listContentConfiguration(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Fetches a survey through survey/getsurvey, which is a different path from survey/list and
     * survey/report.
     */
    @POST("/business/services/survey/getsurvey")
    Call<ResponseBody> getSurvey(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    @POST("/business/services/user/company/pending/invitation")
    Call<ResponseBody> listPendingCompanyInvitations(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Same bodiless request as listPendingCompanyInvitations.
     */
    @POST("/business/services/user/company/pending/invitation")
    Call<ResponseBody> getCompanyInvitationList(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * provide/score path with the common shape. The score value itself travels in body.
     */
    @POST("/business/services/provide/score")
    Call<ResponseBody> provideScore(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Live location query. The users and any time window are described in body; the URL carries
     * only companyId.
     */
    @POST("/business/services/user/live/locations")
    Call<ResponseBody> getLiveLocations(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * One of four multipart methods posting to file/upload with identical parameters;
     * uploadFormMedia, uploadFileData and uploadFileAttachment are the others. Unlike the document
     * uploads, it sends no fileName or fileId query, so the file's name can only come from the
     * parts.
     */
    @Multipart
    @POST("/business/services/file/upload")
    Call<ResponseBody> uploadFile(@Query("companyId") String cid,
                                  @Part MultipartBody.Part file,
                                  @Part("fileUpload") RequestBody name,
                                  @Header("Authorization") String header);

    /**
     * Same multipart request as uploadFile.
     */
    @Multipart
    @POST("/business/services/file/upload")
    Call<ResponseBody> uploadFormMedia(@Query("companyId") String cid,
                                       @Part MultipartBody.Part file,
                                       @Part("fileUpload") RequestBody name,
                                       @Header("Authorization") String header);

    /**
     * Deletes a user group through users/group/delete, separate from archiveGroup, which posts to
     * group/archive.
     */
    @POST("/business/services/users/group/delete")
    Call<ResponseBody> deleteUsersGroup(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * group/user/list route; getGroupUsers sends the identical request.
     */
    @POST("/business/services/group/user/list")
    Call<ResponseBody> listGroupUsers(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as listGroupUsers.
     */
    @POST("/business/services/group/user/list")
    Call<ResponseBody> getGroupUsers(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * No body: the company is named only by the companyId query. A null companyId drops that
     * parameter and leaves a bare POST with an empty body.
     */
    @POST("/business/services/company/delete")
    Call<ResponseBody> deleteCompany(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Posts the same path as listActiveCompanies but without an Authorization header, so the
     * request carries only body. listActiveCompaniesPublic is identical to this one.
     */
    @POST("/business/services/active/company/list")
    Call<ResponseBody> listActiveCompaniesNoAuth(
            @Body RequestBody body);

    /**
     * Document deletion; which document is removed is given only by body.
     */
    @POST("/business/services/document/delete")
    Call<ResponseBody> deleteDocument(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Geolocation data for survey responses. The survey and the filters travel in body.
     */
    @POST("/business/services/survey/response/geolocation")
    Call<ResponseBody> getSurveyResponseGeolocation(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * document/remark/get route; getRemarks sends the identical request. Remarks are added and
     * removed through the add and remove paths beside it.
     */
    @POST("/business/services/document/remark/get")
    Call<ResponseBody> getDocumentRemark(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as getDocumentRemark.
     */
    @POST("/business/services/document/remark/get")
    Call<ResponseBody> getRemarks(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Survey due-date change. The new date is carried in body in whatever format the caller
     * serialises.
     */
    @POST("/business/services/survey/update/duedate")
    Call<ResponseBody> updateSurveyDueDate(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * document/copy route; copyFile sends the identical request.
     */
    @POST("/business/services/document/copy")
    Call<ResponseBody> copyDocument(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as copyDocument.
     */
    @POST("/business/services/document/copy")
    Call<ResponseBody> copyFile(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Surveys tied to a user via user/survey/list. This is separate from survey/list, which
     * listSurveys uses.
     */
    @POST("/business/services/user/survey/list")
    Call<ResponseBody> listUserSurveys(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Bodiless resend: Retrofit posts an empty body with only companyId and the header.
     * resendGroupInvitationWithBody hits the same path but attaches a caller body.
     */
    @POST("/business/services/group/invitation/resend")
    Call<ResponseBody> resendGroupInvitation(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Checks the code for a mobile-number change on its own verify path; it shares the companyId,
     * body and header shape with the create step.
     */
    @POST("/business/services/user/verify/otp/update/mobile/number")
    Call<ResponseBody> verifyOtpUpdateMobileNumber(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Group edit. group/secondaryadmin, group/archive and group/create are separate paths for the
     * related operations.
     */
    @POST("/business/services/group/edit")
    Call<ResponseBody> editGroup(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Publishes a survey. The survey id and options are carried in body.
     */
    @POST("/business/services/survey/publish")
    Call<ResponseBody> publishSurvey(
            @Query("companyId") String companyId, @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Adds an attendance activity entry; addAttendanceFlag and removeAttendanceFlag change flags
     * through attendance/flag instead.
     */
    @POST("/business/services/attendance/activity/add")
    Call<ResponseBody> addAttendanceActivity(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Company-admin attendance report. getAttendanceReportGroupAdmin posts to the groupadmin path
     * with the same shape.
     */
    @POST("/business/services/attendance/report/companyadmin")
    Call<ResponseBody> getAttendanceReportCompanyAdmin(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Archives one-to-one chats. The users involved are named only in body.
     */
    @POST("/business/services/archive/individual/users/chat")
    Call<ResponseBody> archiveIndividualUsersChat(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * General survey list, which is a different path from user/survey/list and
     * survey/admin/associated/survey/list.
     */
    @POST("/business/services/survey/list")
    Call<ResponseBody> listSurveys(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same multipart request as uploadFile.
     */
    @Multipart
    @POST("/business/services/file/upload")
    Call<ResponseBody> uploadFileData(@Query("companyId") String cid,
                                      @Part MultipartBody.Part file,
                                      @Part("fileUpload") RequestBody name,
                                      @Header("Authorization") String header);

    /**
     * Applies for leave. The dates and leave type travel in body, so this client does no date
     * validation before sending.
     */
    @POST("/business/services/attendance/apply/leave")
    Call<ResponseBody> applyLeave(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Resend-by-call for the mobile-number change. Unlike resendOtpOnCall, it carries companyId
     * and a header.
     */
    @POST("/business/services/user/resend/otp/on/call/update/mobile/number")
    Call<ResponseBody> resendOtpOnCallUpdateMobile(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Group attendance for a month; getUserAttendance sends the identical request, so narrowing to
     * one user is done only through body.
     */
    @POST("/business/services/attendance/activity/month/for/group")
    Call<ResponseBody> getActivityMonthForGroup(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as getActivityMonthForGroup.
     */
    @POST("/business/services/attendance/activity/month/for/group")
    Call<ResponseBody> getUserAttendance(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * activity/stop/in/out/list route; getStopList sends the identical request. Entries are added
     * through the matching add path.
     */
    @POST("/business/services/activity/stop/in/out/list")
    Call<ResponseBody> listActivityStopInOut(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as listActivityStopInOut.
     */
    @POST("/business/services/activity/stop/in/out/list")
    Call<ResponseBody> getStopList(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Removes an attendance flag set through attendance/flag/add.
     */
    @POST("/business/services/attendance/flag/remove")
    Call<ResponseBody> removeAttendanceFlag(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Third method on send/email/to/superadmin, identical to sendEmailToSuperAdmin.
     */
    @POST("/business/services/user/send/email/to/superadmin")
    Call<ResponseBody> sendEmailToSuperAdminRequest(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Removes a document remark. It pairs with the add and get remark paths.
     */
    @POST("/business/services/document/remark/remove")
    Call<ResponseBody> removeDocumentRemark(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * users/group/detail route, distinct from group/detail/ext.
     */
    @POST("/business/services/users/group/detail")
    Call<ResponseBody> getUsersGroupDetail(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Document list. Paging or filtering, if any, travels in body, since the URL holds only
     * companyId.
     */
    @POST("/business/services/document/list")
    Call<ResponseBody> listDocuments(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Bodiless report request: Retrofit sends an empty body, so the report is chosen by companyId
     * and the token alone.
     */
    @POST("/business/services/user/invite/report")
    Call<ResponseBody> getUserInviteReport(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Group activity report. It takes a body, unlike getCompanyActivityReport, which posts no
     * body.
     */
    @POST("/business/services/group/activity/report")
    Call<ResponseBody> getGroupActivityReport(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Posts to user/generate/otp with body only, no query and no header. registerWithNewCompany is
     * identical, while generateUserOtp, requestOtp and generateOtpWithHeader reach the same path
     * in other parameter shapes.
     */
    @POST("/business/services/user/generate/otp")
    Call<ResponseBody> generateOtp(
            @Body RequestBody body);

    /**
     * Same request as generateOtp.
     */
    @POST("/business/services/user/generate/otp")
    Call<ResponseBody> registerWithNewCompany(
            @Body RequestBody body);

    /**
     * Resends a meeting link. The customer and meeting are named in body.
     */
    @POST("/business/services/resend/meeting/url/to/customer")
    Call<ResponseBody> resendMeetingUrlToCustomer(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Survey deletion; deleteSurveyRecord sends the identical request.
     */
    @POST("/business/services/survey/delete")
    Call<ResponseBody> deleteSurvey(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Customer list on list/customer, which differs from the lead/list path used by listLeads.
     */
    @POST("/business/services/list/customer")
    Call<ResponseBody> listCustomers(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Creates an assessment. It is edited later through assessment/edit/configuration and removed
     * through assessment/delete.
     */
    @POST("/business/services/assessment/create")
    Call<ResponseBody> createAssessment(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same multipart request as uploadFile.
     */
    @Multipart
    @POST("/business/services/file/upload")
    Call<ResponseBody> uploadFileAttachment(@Query("companyId") String cid,
                                            @Part MultipartBody.Part file,
                                            @Part("fileUpload") RequestBody name,
                                            @Header("Authorization") String header);

    /**
     * Same path and parameters as getAssessmentDetail.
     */
    @POST("/business/services/assessment/detail")
    Call<ResponseBody> getAssessmentDetailSummary(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Lists leaves applied for; cancelAppliedLeave acts on entries from this list through its own
     * path.
     */
    @POST("/business/services/attendance/list/applied/leave")
    Call<ResponseBody> listAppliedLeaves(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Survey report, separate from the assessment report paths.
     */
    @POST("/business/services/survey/report")
    Call<ResponseBody> getSurveyReport(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * update/status/transfer/role route; updateUserStatus sends the identical request, so the
     * change is chosen by body.
     */
    @POST("/business/services/update/status/transfer/role")
    Call<ResponseBody> transferRoleStatus(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as transferRoleStatus.
     */
    @POST("/business/services/update/status/transfer/role")
    Call<ResponseBody> updateUserStatus(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * assessment/initiate route; getTestDetails sends the identical request.
     */
    @POST("/business/services/assessment/initiate")
    Call<ResponseBody> initiateAssessment(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as initiateAssessment.
     */
    @POST("/business/services/assessment/initiate")
    Call<ResponseBody> getTestDetails(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Secondary admin setting for a group. The user and the group are named in body.
     */
    @POST("/business/services/group/secondaryadmin")
    Call<ResponseBody> setGroupSecondaryAdmin(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Validates a survey code created through createsurveyotp. Both paths take companyId, body and
     * header.
     */
    @POST("/business/services/validatesurveyotp")
    Call<ResponseBody> validateSurveyOtp(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * assessment/report route; getAssessmentScoreDetails sends the identical request. The Excel
     * variant lives at report/excel.
     */
    @POST("/business/services/assessment/report")
    Call<ResponseBody> getAssessmentReport(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as getAssessmentReport.
     */
    @POST("/business/services/assessment/report")
    Call<ResponseBody> getAssessmentScoreDetails(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Removes a member from a users-group; it is the counterpart of users/group/add/participant.
     */
    @POST("/business/services/users/group/remove/participant")
    Call<ResponseBody> removeUsersGroupParticipant(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Deletes an assessment named in body.
     */
    @POST("/business/services/assessment/delete")
    Call<ResponseBody> deleteAssessment(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Submits a survey on survey/submit, which is a different path from survey/media/submit.
     */
    @POST("/business/services/survey/submit")
    Call<ResponseBody> submitSurvey(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Users who responded to a survey. listSurveyResponses posts to response/list instead.
     */
    @POST("/business/services/survey/response/users")
    Call<ResponseBody> listSurveyResponseUsers(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Starts a one-to-one video call on a path separate from the group call paths.
     */
    @POST("/business/services/user/individual/chat/video/call")
    Call<ResponseBody> startIndividualChatVideoCall(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * task/user/info route; getTaskUserDetails sends the identical request.
     */
    @POST("/business/services/task/user/info")
    Call<ResponseBody> getTaskUserInfo(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * group/sevendays/data/sync route; dataSync sends the identical request.
     */
    @POST("/business/services/group/sevendays/data/sync")
    Call<ResponseBody> syncGroupSevenDaysData(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as syncGroupSevenDaysData.
     */
    @POST("/business/services/group/sevendays/data/sync")
    Call<ResponseBody> dataSync(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Invites a user. The invitee is described in body, and inviteUserByImportContact uses a
     * separate path for imported contacts.
     */
    @POST("/business/services/user/invite")
    Call<ResponseBody> inviteUser(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * activity/stop/in/out/add route; submitStopOperation sends the identical request.
     */
    @POST("/business/services/activity/stop/in/out/add")
    Call<ResponseBody> addActivityStopInOut(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as addActivityStopInOut.
     */
    @POST("/business/services/activity/stop/in/out/add")
    Call<ResponseBody> submitStopOperation(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Archives a group named in body.
     */
    @POST("/business/services/group/archive")
    Call<ResponseBody> archiveGroup(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Declines a group invitation. Acceptance posts to participant/activate/user.
     */
    @POST("/business/services/group/participant/decline/invitation")
    Call<ResponseBody> declineGroupInvitation(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * delete/user/profile/image route; deleteProfileImage sends the identical request.
     */
    @POST("/business/services/delete/user/profile/image")
    Call<ResponseBody> deleteUserProfileImage(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as deleteUserProfileImage.
     */
    @POST("/business/services/delete/user/profile/image")
    Call<ResponseBody> deleteProfileImage(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Bodiless POST: Retrofit supplies an empty body, and the dropdown configuration is selected
     * by companyId and the token.
     */
    @POST("/business/services/lead/config/setting/dropdown")
    Call<ResponseBody> getLeadConfigDropdown(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Multipart preview of assessment questions. The question file goes in the unnamed part, the
     * fileUpload part follows it, and no fileName query is sent.
     */
    @Multipart
    @POST("/business/services/assessment/questions/preview")
    Call<ResponseBody> previewAssessmentQuestions(@Query("companyId") String cid,
                                                  @Part MultipartBody.Part file,
                                                  @Part("fileUpload") RequestBody name,
                                                  @Header("Authorization") String header);

    /**
     * video/call/group/addparticipant route; addVideoParticipants sends the identical request.
     */
    @POST("/business/services/user/video/call/group/addparticipant")
    Call<ResponseBody> addGroupVideoCallParticipant(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as addGroupVideoCallParticipant.
     */
    @POST("/business/services/user/video/call/group/addparticipant")
    Call<ResponseBody> addVideoParticipants(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Previews one survey response named in body.
     */
    @POST("/business/services/survey/response/preview")
    Call<ResponseBody> previewSurveyResponse(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Creates a lead. The other lead routes (list, detail, update, edit, repost) are separate
     * paths with the same parameter shape.
     */
    @POST("/business/services/lead/add")
    Call<ResponseBody> addLead(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same path as resendGroupInvitation but with a caller body, so the server receives content
     * instead of an empty body.
     */
    @POST("/business/services/group/invitation/resend")
    Call<ResponseBody> resendGroupInvitationWithBody(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * The only method keyed by a meetingId query instead of companyId. A null meetingId leaves the
     * URL with no query string.
     */
    @POST("/business/services/verify/otp/for/meeting")
    Call<ResponseBody> verifyOtpForMeeting(
            @Query("meetingId") String meetingId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * user/generate/otp with companyId, body and header; requestOtp sends the identical request.
     */
    @POST("/business/services/user/generate/otp")
    Call<ResponseBody> generateUserOtp(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as generateUserOtp.
     */
    @POST("/business/services/user/generate/otp")
    Call<ResponseBody> requestOtp(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Bodiless logout on user/logout: Retrofit sends an empty body, unlike the eight variants that
     * post one. logout sends the identical request.
     */
    @POST("/business/services/user/logout")
    Call<ResponseBody> logoutUserSession(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Same bodiless request as logoutUserSession.
     */
    @POST("/business/services/user/logout")
    Call<ResponseBody> logout(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * User details for a calendar view. The user and the date range travel in body.
     */
    @POST("/business/services/user/details/for/calender")
    Call<ResponseBody> getUserDetailsForCalendar(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same path as uploadDocumentFile without the replace query, so the URL carries only
     * companyId, fileName and fileId.
     */
    @Multipart
    @POST("/business/services/file/upload/doc?")
    Call<ResponseBody> uploadDocumentFileSimple(@Query("companyId") String cid,
                                                @Query("fileName") String fileName,
                                                @Query("fileId") String fileId,
                                                @Part MultipartBody.Part file,
                                                @Part("fileUpload") RequestBody name,
                                                @Header("Authorization") String header);

    /**
     * Attendance check-out; checkInAttendance posts to attendance/checkin with the same shape.
     */
    @POST("/business/services/attendance/checkout")
    Call<ResponseBody> checkOutAttendance(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Third method on attendance/activity/list, identical to listAttendanceActivities.
     */
    @POST("/business/services/attendance/activity/list")
    Call<ResponseBody> listAttendanceActivityRecords(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Invites users from imported contacts, on a path separate from user/invite.
     */
    @POST("/business/services/user/invite/by/import/contact")
    Call<ResponseBody> inviteUserByImportContact(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Creates a survey code, which validateSurveyOtp then checks on its own path.
     */
    @POST("/business/services/createsurveyotp")
    Call<ResponseBody> createSurveyOtp(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Login with body only, no companyId and no header. verifyOtpWithoutComp sends the identical
     * request.
     */
    @POST("/business/services/user/login")
    Call<ResponseBody> loginUser(
            @Body RequestBody body);

    /**
     * Same request as loginUser.
     */
    @POST("/business/services/user/login")
    Call<ResponseBody> verifyOtpWithoutComp(
            @Body RequestBody body);

    /**
     * Marks document pages as seen. The status path one level below reads the state back, and
     * seen-percent returns a percentage.
     */
    @POST("/business/services/document/page/mark-as-seen")
    Call<ResponseBody> markDocumentPageSeen(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Bodiless assessment list: Retrofit sends an empty body, and the list depends only on
     * companyId and the token.
     */
    @POST("/business/services/assessment/list")
    Call<ResponseBody> listAssessments(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Same path as uploadDocumentMedia with an extra primitive replace, so replace is always in
     * the query and is written after fileId.
     */
    @Multipart
    @POST("/business/services/document/media/upload?")
    Call<ResponseBody> uploadDocumentMediaReplace(
            @Query("companyId") String companyId,
            @Query("fileName") String fileName,
            @Query("fileId") String fileId,
            @Query("replace") boolean replace,
            @Part MultipartBody.Part file,
            @Part("fileUpload") RequestBody fileUpload,
            @Header("Authorization") String header);

    /**
     * assessment/submit route; submitTestAnswers sends the identical request.
     */
    @POST("/business/services/assessment/submit")
    Call<ResponseBody> submitAssessment(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as submitAssessment.
     */
    @POST("/business/services/assessment/submit")
    Call<ResponseBody> submitTestAnswers(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Links surveys to users; associateSurveyGroup links them to groups on survey/group/associate.
     */
    @POST("/business/services/user/survey/associate")
    Call<ResponseBody> associateUserSurvey(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Bodiless group topics request carrying only companyId and the token.
     */
    @POST("/business/services/group/topics")
    Call<ResponseBody> getGroupTopics(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Sets a document category; approveDocumentCategory posts to document/approve/category.
     */
    @POST("/business/services/document/set/category")
    Call<ResponseBody> setDocumentCategory(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Identical to listActiveCompaniesNoAuth: same path, with body only.
     */
    @POST("/business/services/active/company/list")
    Call<ResponseBody> listActiveCompaniesPublic(
            @Body RequestBody body);

    /**
     * Adds members to a users-group, paired with users/group/remove/participant.
     */
    @POST("/business/services/users/group/add/participant")
    Call<ResponseBody> addUsersGroupParticipant(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Single lead detail named in body.
     */
    @POST("/business/services/lead/detail")
    Call<ResponseBody> getLeadDetail(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Creates a users-group, distinct from createGroup on group/create.
     */
    @POST("/business/services/users/group/create")
    Call<ResponseBody> createUsersGroup(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * survey/media/submit route; submitFormAnswer sends the identical request.
     */
    @POST("/business/services/survey/media/submit")
    Call<ResponseBody> submitSurveyMedia(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as submitSurveyMedia.
     */
    @POST("/business/services/survey/media/submit")
    Call<ResponseBody> submitFormAnswer(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Reads page-seen status, the counterpart of markDocumentPageSeen.
     */
    @POST("/business/services/document/page/mark-as-seen/status")
    Call<ResponseBody> getDocumentPageSeenStatus(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * resend/otp/on/call with body only; sendOtp sends the identical request, with no companyId or
     * header.
     */
    @POST("/business/services/resend/otp/on/call")
    Call<ResponseBody> resendOtpOnCall(
            @Body RequestBody body);

    /**
     * Same request as resendOtpOnCall.
     */
    @POST("/business/services/resend/otp/on/call")
    Call<ResponseBody> sendOtp(
            @Body RequestBody body);

    /**
     * Bodiless group list for the token's user within companyId.
     */
    @POST("/business/services/group/participant/grouplist")
    Call<ResponseBody> listGroupParticipantGroups(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Updates profile settings. The settings travel in body, and user/update is a separate path
     * used by updateUser.
     */
    @POST("/business/services/user/profile/update/settings")
    Call<ResponseBody> updateUserProfileSettings(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Group-admin attendance report, paired with the companyadmin path.
     */
    @POST("/business/services/attendance/report/groupadmin")
    Call<ResponseBody> getAttendanceReportGroupAdmin(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Document seen percentage. The reply is a raw body, so the caller parses the number.
     */
    @POST("/business/services/document/seen-percent")
    Call<ResponseBody> getDocumentSeenPercent(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * user/get/all/pending/notifications route; getNotifications sends the identical request.
     */
    @POST("/business/services/user/get/all/pending/notifications")
    Call<ResponseBody> getAllPendingNotifications(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as getAllPendingNotifications.
     */
    @POST("/business/services/user/get/all/pending/notifications")
    Call<ResponseBody> getNotifications(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Searches approved companies without a companyId; the search terms are in body.
     */
    @POST("/business/services/approved/company/search")
    Call<ResponseBody> searchApprovedCompanies(
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * user/update route with the common shape.
     */
    @POST("/business/services/user/update")
    Call<ResponseBody> updateUser(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * participant/activate/user route; acceptGroupInvitation sends the identical request.
     */
    @POST("/business/services/group/participant/activate/user")
    Call<ResponseBody> activateGroupParticipantUser(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as activateGroupParticipantUser.
     */
    @POST("/business/services/group/participant/activate/user")
    Call<ResponseBody> acceptGroupInvitation(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Has companyId and body but no Authorization header, so the request carries no token at all.
     */
    @POST("/business/services/user/update/privacy/policy")
    Call<ResponseBody> updatePrivacyPolicy(
            @Query("companyId") String companyId,
            @Body RequestBody body);

    /**
     * Multipart CSV upload of company user invites. The CSV goes in the unnamed part and
     * fileUpload follows it.
     */
    @Multipart
    @POST("/business/services/company/user/invite/uploadcsv")
    Call<ResponseBody> uploadCompanyUserInviteCsv(@Query("companyId") String cid,
                                                  @Part MultipartBody.Part file,
                                                  @Part("fileUpload") RequestBody name,
                                                  @Header("Authorization") String header);

    /**
     * Creates a task; later changes go through task/edit.
     */
    @POST("/business/services/task/create")
    Call<ResponseBody> createTask(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Deletes the user named in body.
     */
    @POST("/business/services/user/delete")
    Call<ResponseBody> deleteUser(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Attendance activity list scoped for group admins on its own path.
     */
    @POST("/business/services/attendance/activity/list/forgroupadmin")
    Call<ResponseBody> listAttendanceActivitiesForGroupAdmin(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * One of three methods on user/profile/detail with identical parameters; getUser and
     * getUserProfileSummary are the others.
     */
    @POST("/business/services/user/profile/detail")
    Call<ResponseBody> getUserProfileDetail(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as getUserProfileDetail.
     */
    @POST("/business/services/user/profile/detail")
    Call<ResponseBody> getUser(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Single document detail named in body.
     */
    @POST("/business/services/document/detail")
    Call<ResponseBody> getDocumentDetail(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Bodiless company activity report; Retrofit sends an empty body.
     */
    @POST("/business/services/company/activity/report")
    Call<ResponseBody> getCompanyActivityReport(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Identical to deleteSurvey.
     */
    @POST("/business/services/survey/delete")
    Call<ResponseBody> deleteSurveyRecord(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Resends a company invitation. The invitee is named in body.
     */
    @POST("/business/services/user/resend/company/invitation")
    Call<ResponseBody> resendCompanyInvitation(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Adds an attendance flag, undone through attendance/flag/remove.
     */
    @POST("/business/services/attendance/flag/add")
    Call<ResponseBody> addAttendanceFlag(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Bodiless request that only triggers the server; the reply is a raw body the caller may
     * ignore or parse.
     */
    @POST("/business/services/assessment/report/send/sample-excel-sms")
    Call<ResponseBody> sendAssessmentSampleExcelSms(
            @Query("companyId") String companyId,
            @Header("Authorization") String header);

    /**
     * Clones the survey named in body.
     */
    @POST("/business/services/survey/clone")
    Call<ResponseBody> cloneSurvey(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Flags a survey response named in body.
     */
    @POST("/business/services/survey/response/mark/inappropriate")
    Call<ResponseBody> markSurveyResponseInappropriate(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Third identical request on user/profile/detail.
     */
    @POST("/business/services/user/profile/detail")
    Call<ResponseBody> getUserProfileSummary(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Survey response list, separate from response/users.
     */
    @POST("/business/services/survey/response/list")
    Call<ResponseBody> listSurveyResponses(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * survey/get/master/data/new route; getSurveyMasterDataAlt sends the identical request.
     */
    @POST("/business/services/survey/get/master/data/new")
    Call<ResponseBody> getSurveyMasterDataNew(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Removes a group via participant/remove/group, as opposed to the remove/user path.
     */
    @POST("/business/services/group/participant/remove/group")
    Call<ResponseBody> removeGroupParticipantGroup(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Associates surveys with groups.
     */
    @POST("/business/services/survey/group/associate")
    Call<ResponseBody> associateSurveyGroup(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * skip is a primitive int, so it is always sent as decimal text, even as skip=0 for the first
     * page. A caller paging by 20 sends skip=20 next, giving ?companyId=c1&skip=20, because query
     * values follow parameter order.
     */
    @POST("/business/services/user/list")
    Call<ResponseBody> listUsers(
            @Query("companyId") String companyId,
            @Query("skip") int skip,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Creates a group on group/create, separate from users/group/create.
     */
    @POST("/business/services/group/create")
    Call<ResponseBody> createGroup(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * account/switch route; switchTeam sends the identical request.
     */
    @POST("/business/services/account/switch")
    Call<ResponseBody> switchAccount(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as switchAccount.
     */
    @POST("/business/services/account/switch")
    Call<ResponseBody> switchTeam(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Approves a document category set through document/set/category.
     */
    @POST("/business/services/document/approve/category")
    Call<ResponseBody> approveDocumentCategory(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as getSurveyMasterDataNew.
     */
    @POST("/business/services/survey/get/master/data/new")
    Call<ResponseBody> getSurveyMasterDataAlt(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Attendance activity list for the admin dashboard, on its own path.
     */
    @POST("/business/services/attendance/activity/list/for/admin/dashboard")
    Call<ResponseBody> listAttendanceActivitiesForAdminDashboard(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Adds a document remark, read back through document/remark/get.
     */
    @POST("/business/services/document/remark/add")
    Call<ResponseBody> addDocumentRemark(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same request as getTaskUserInfo.
     */
    @POST("/business/services/task/user/info")
    Call<ResponseBody> getTaskUserDetails(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Attendance check-in, paired with attendance/checkout.
     */
    @POST("/business/services/attendance/checkin")
    Call<ResponseBody> checkInAttendance(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Offline attendance sync. The queued entries travel together in one body.
     */
    @POST("/business/services/attendance/offline/data/sync")
    Call<ResponseBody> syncOfflineAttendanceData(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Same path as uploadBaseImage without isDP, so only companyId and fromAttendance appear in
     * the query.
     */
    @Multipart
    @POST("/business/services/upload/base/image")
    Call<ResponseBody> uploadBaseImageSimple(@Query("companyId") String cid,
                                             @Query("fromAttendance") boolean fromAttendance,
                                             @Part MultipartBody.Part file,
                                             @Part("fileUpload") RequestBody name,
                                             @Header("Authorization") String header);

    /**
     * user/generate/otp with body and header but no companyId query.
     */
    @POST("/business/services/user/generate/otp")
    Call<ResponseBody> generateOtpWithHeader(
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * edit/lead/details route, separate from lead/edit and lead/update.
     */
    @POST("/business/services/edit/lead/details")
    Call<ResponseBody> editLeadDetails(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Edits an assessment configuration named in body.
     */
    @POST("/business/services/assessment/edit/configuration")
    Call<ResponseBody> editAssessmentConfiguration(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);

    /**
     * Records distance covered. The distance value and its unit are whatever body holds, since
     * this client does no conversion.
     */
    @POST("/business/services/attendance/add/distance/covered")
    Call<ResponseBody> addDistanceCovered(
            @Query("companyId") String companyId,
            @Body RequestBody body,
            @Header("Authorization") String header);
}
