/*
 * Declares the app's HTTP API as a Retrofit service. Each method only describes a request and
 * returns a Call, which the caller must execute or enqueue; the Retrofit instance's converter
 * turns the JSON body into the named DataModel type. Most endpoints take the Authorization header
 * value as a plain string and send it unchanged, but getInvoices sends its token as a query
 * parameter. POST and PUT bodies are form-encoded fields, and Retrofit leaves out any field or
 * query whose value is null. Commands and reports come in request and check pairs, where the check
 * call names an earlier request by a token in its path.
 */
package ir.talrolor.gotracker.Unit.Network

import ir.talrolor.gotracker.DataModel.CheckLocationReportResponse
import ir.talrolor.gotracker.DataModel.CheckOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.GetStarterCodeResponse
import ir.talrolor.gotracker.DataModel.InitResponse
import ir.talrolor.gotracker.DataModel.InvoiceResponse
import ir.talrolor.gotracker.DataModel.LoginResponse
import ir.talrolor.gotracker.DataModel.NotificationSubscribeResponse
import ir.talrolor.gotracker.DataModel.NotificationsResponse
import ir.talrolor.gotracker.DataModel.ProfileResponse
import ir.talrolor.gotracker.DataModel.RequestLocationReportResponse
import ir.talrolor.gotracker.DataModel.SendOnlineCommandResponse
import ir.talrolor.gotracker.DataModel.ServiceGroupsResponse
import ir.talrolor.gotracker.DataModel.ServiceResponse
import ir.talrolor.gotracker.DataModel.ServicesResponse
import ir.talrolor.gotracker.DataModel.TracerResponse
import ir.talrolor.gotracker.DataModel.TracersResponse

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Methods typed Call<Any> have no model for their body; with the Gson converter it becomes generic
 * maps, lists or primitives.
 */
interface ApiInterfaces {

    //------ Common

    @GET("clients/init")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun init(): Call<InitResponse>


    //------ Authentication

    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("auth/register")
    fun register(
        @Field("mobile") phoneNumber: String,
        @Field("password") password: String,
        @Field("name") name: String,
        @Field("mcode") meliCode: String?
    ): Call<LoginResponse>

    /**
     * password is nullable; a null value drops the password field from the form rather than
     * sending it empty.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded", "Accept:application/json")
    @POST("auth/login")
    fun login(
        @Field("mobile") phoneNumber: String,
        @Field("password") password: String?
    ): Call<LoginResponse>

    /**
     * Only the mobile number is sent; resetPassword then needs the same number, the new password
     * and the forget_token value, which it takes as smsCode.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("auth/password/forget")
    fun forgetPassword(@Field("mobile") phoneNumber: String): Call<Any>?

    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("auth/password/reset")
    fun resetPassword(
        @Field("mobile") phoneNumber: String,
        @Field("password") password: String,
        @Field("forget_token") smsCode: String?
    ): Call<Any>?


    //------ Profile

    @GET("profile")
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    fun getProfile(@Header("Authorization") token: String): Call<ProfileResponse>

    /**
     * Both fields are nullable and null ones are left out, so one call can change the name or the
     * mobile number alone.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @PUT("profile")
    fun updateProfile(
        @Header("Authorization") token: String,
        @Field("name") name: String?,
        @Field("mobile") phoneNumber: String?
    ): Call<ProfileResponse>

    /**
     * The picture goes as a Base64 string in a form field, so it is URL-encoded on top of Base64
     * and the body grows well past the image size.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @PUT("profile/photo")
    fun updateProfilePicture(
        @Header("Authorization") token: String,
        @Field("photo") base64Pic: String?
    ): Call<Any>

    /**
     * Uses POST, unlike the PUT of the other profile writes, and sends the current password
     * together with the new one.
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded", "Accept:application/json")
    @POST("profile/password")
    fun changePassword(
        @Header("Authorization") token: String,
        @Field("current_password") currentPassword: String,
        @Field("password") newPassword: String
    ): Call<Any>


    //------ Tracer

    @GET("clients/tracers")
    @Headers("Accept:application/json")
    fun getTracers(@Header("Authorization") token: String): Call<TracersResponse>

    /**
     * The IMEI becomes a path segment; Retrofit URL-encodes it, so a character such as a slash
     * cannot split the path.
     */
    @GET("clients/tracers/imei/{IMEI}")
    @Headers("Accept:application/json")
    fun getStarterCode(
        @Header("Authorization") token: String,
        @Path("IMEI") imei: String
    ): Call<GetStarterCodeResponse>

    /**
     * usageId is a non-null Int and is always sent; driverName, simNumber and fuelUsage are left
     * out when null.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("clients/tracers")
    fun addTracer(
        @Header("Authorization") token: String,
        @Field("serial") serialCode: String,
        @Field("starter") starterCode: String,
        @Field("title") title: String,
        @Field("driver_name") driverName: String?,
        @Field("sim_number") simNumber: String?,
        @Field("usage_id") usageId: Int,
        @Field("fuel_usage") fuelUsage: String?
    ): Call<TracerResponse>

    /**
     * Unlike addTracer it sends no serial or starter code, so those cannot change through this
     * call; tracerId is a String here but an Int in deleteTracer, and both end up as path text.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @PUT("clients/tracers/{tracerId}")
    fun editTracer(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: String,
        @Field("title") title: String,
        @Field("driver_name") driverName: String?,
        @Field("sim_number") simNumber: String?,
        @Field("usage_id") usageId: Int,
        @Field("fuel_usage") fuelUsage: String?
    ): Call<TracerResponse>

    /**
     * DELETE carries no body, so only the id in the path picks the tracer.
     */
    @DELETE("clients/tracers/{tracerId}")
    @Headers("Accept:application/json")
    fun deleteTracer(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int
    ): Call<Any>


    //------ Services

    @GET("clients/tracers/services")
    @Headers("Accept:application/json")
    fun getServices(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int
    ): Call<ServicesResponse>

    /**
     * Takes no query parameter, unlike getServices, which sends limit.
     */
    @GET("clients/tracers/services/groups")
    @Headers("Accept:application/json")
    fun getServiceGroups(@Header("Authorization") token: String): Call<ServiceGroupsResponse>

    /**
     * The path picks the tracer and group_id in the body picks the group; startedAt is sent
     * exactly as given, with no formatting here.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("clients/tracers/{tracerId}/services")
    fun addService(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int,
        @Field("group_id") groupId: Int,
        @Field("title") title: String,
        @Field("started_at") startedAt: String,
        @Field("duration") duration: Int
    ): Call<ServiceResponse>

    /**
     * Only title and duration are sent, so the group and start time given to addService cannot be
     * changed through this call.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @PUT("clients/tracers/{tracerId}/services/{serviceId}")
    fun editService(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int,
        @Path("serviceId") serviceId: Int,
        @Field("title") title: String,
        @Field("duration") duration: Int
    ): Call<ServiceResponse>

    /**
     * Both ids go in the path, so a service is addressed under its tracer.
     */
    @DELETE("clients/tracers/{tracerId}/services/{serviceId}")
    @Headers("Accept:application/json")
    fun deleteService(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int,
        @Path("serviceId") serviceId: Int
    ): Call<Any>


    //------ Commands

    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("clients/tracers/{tracerId}/commands/custom/send")
    fun sendOnlineCommand(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int,
        @Field("command") command: String?
    ): Call<SendOnlineCommandResponse>

    /**
     * requestToken is typed nullable, but Retrofit throws IllegalArgumentException for a null path
     * value when it builds the request, so a token must be present.
     */
    @GET("clients/tracers/{tracerId}/commands/check/{requestToken}")
    @Headers("Accept:application/json")
    fun checkOnlineCommandResponse(
        @Header("Authorization") token: String,
        @Path("tracerId") tracerId: Int,
        @Path("requestToken") requestToken: String?
    ): Call<CheckOnlineCommandResponse>


    //------ Payment

    @GET("user-invoices")
    @Headers("Accept:application/json")
    fun getInvoices(@Query("token") token: String?): Call<InvoiceResponse>


    //------ Notifications

    @GET("clients/notifications")
    fun getNotifications(
        @Header("Authorization") token: String,
        @Query("page") page: Int,
        @Query("type") notificationType: Int?,
        @Query("tracer_id") tracerId: Int?,
        @Query(value = "from_date", encoded = true) fromDate: String,
        @Query(value = "to_date", encoded = true) toDate: String
    ): Call<NotificationsResponse>

    /**
     * PUT with no field or body, so Retrofit sends an empty request body.
     */
    @PUT("clients/notifications/{notificationId}/open")
    @Headers("Accept:application/json")
    fun openOneNotification(
        @Header("Authorization") token: String,
        @Path("notificationId") notificationId: Int
    ): Call<Any>

    /**
     * Same empty-body PUT as openOneNotification, but with no notification id in the path.
     */
    @PUT("clients/notifications/open")
    @Headers("Accept:application/json")
    fun openAllNotification(@Header("Authorization") token: String): Call<Any>

    /**
     * key is nullable; when it is null the form carries no key field at all.
     */
    @FormUrlEncoded
    @Headers("Accept:application/json")
    @POST("clients/notifications/subscribe")
    fun subscribeNotification(
        @Header("Authorization") token: String,
        @Field("key") notificationToken: String?
    ): Call<NotificationSubscribeResponse>

    /**
     * subscribeId is a path value, so a null one makes Retrofit throw when it builds the request.
     */
    @DELETE("clients/notifications/subscribe/{subscribeId}")
    @Headers("Accept:application/json")
    fun unsubscribeNotification(
        @Header("Authorization") token: String,
        @Path("subscribeId") subscribeId: String?
    ): Call<Any>


    //------ Report

    @GET("clients/reports/location/request")
    @Headers("Accept:application/json")
    fun requestLocationReport(
        @Header("Authorization") token: String,
        @Query("id") tracerId: String,
        @Query("start_date") fromTime: String,
        @Query("end_date") toTime: String,
        @Query("jalali_date") jalaliDate: Int,
        @Query("raw") isRaw: Int
    ): Call<RequestLocationReportResponse>

    /**
     * type fills the path, so one method serves several report kinds; unlike requestLocationReport
     * it sends no jalali_date or raw, yet it returns the same response type.
     */
    @GET("clients/reports/{type}/request")
    @Headers("Accept:application/json")
    fun requestReport(
        @Header("Authorization") token: String,
        @Path("type") type: String,
        @Query("id") tracerId: String,
        @Query("start_date") fromTime: String,
        @Query("end_date") toTime: String
    ): Call<RequestLocationReportResponse>

    /**
     * The path is fixed to the location segment and carries the report token; a null reportToken
     * is rejected when Retrofit builds the request.
     */
    @GET("clients/reports/location/check/{reportToken}")
    @Headers("Accept:application/json")
    fun checkLocationReport(
        @Header("Authorization") token: String,
        @Path("reportToken") reportToken: String?
    ): Call<CheckLocationReportResponse>


}
