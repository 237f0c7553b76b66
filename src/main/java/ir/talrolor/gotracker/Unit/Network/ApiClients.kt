/*
 * Wraps each endpoint of ApiInterfaces in a method that adds the session token where the endpoint
 * takes one. Each method hands the resulting Retrofit call to answer, which enqueues it and relays
 * the outcome to the caller's ResponseInterface on the main looper. Every method except
 * getInvoices builds a fresh ApiInterfaces from RetrofitClient.client. getInvoices uses
 * RetrofitClient.paymentClient and passes Auth.token directly. The token is read at call time, so
 * setting it after login affects the next call with nothing to rebuild.
 */
package ir.talrolor.gotracker.Unit.Network

import android.os.Handler
import android.os.Looper
import ir.talrolor.gotracker.Unit.Auth

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One call of ApiInterfaces per method. Each answers on the main thread with onSuccess(body), or
 * onError(HTTP status, error body), or onError(-1, null) when no answer came.
 */
object ApiClients {

    /** How many services getServices asks for. */
    private const val SERVICES_LIMIT = 100

    /** Built when the call is made, so that it follows RetrofitClient.BASE_URL. */
    private val api: ApiInterfaces
        get() = RetrofitClient.client.create(ApiInterfaces::class.java)

    /**
     * Read anew on every call. A null Auth.token becomes an empty string, so a call made before
     * login still goes out instead of failing on the client.
     */
    private val token: String
        get() = Auth.token ?: ""

    /** Retrofit answers on the main thread only where it finds Dalvik, so the answer is handed there. */
    private val mainThread: Handler
        get() = Handler(Looper.getMainLooper())

    /**
     * Shared by every method. On a null call nothing is enqueued and neither callback ever runs.
     * Otherwise Retrofit runs the request off the main thread and calls exactly one of the two
     * methods below.
     */
    private fun <T> Call<T>?.answer(responseInterface: ResponseInterface) {
        this?.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Both outcomes are posted, so the ResponseInterface always runs on a later turn
                // of the main loop and never inside Retrofit's callback, whatever thread that was.
                mainThread.post {
                    // isSuccessful means a code from 200 to 299, and body() may still be null on
                    // such an answer; it is passed on as is. For example, a 422 becomes
                    // onError(422, errorBody) with the body unread, left for the receiver to
                    // parse.
                    if (response.isSuccessful) responseInterface.onSuccess(response.body())
                    else responseInterface.onError(response.code(), response.errorBody())
                }
            }

            // Reached when no usable HTTP answer arrived, such as on a connection failure, a
            // timeout or a body the converter could not read. The Throwable is dropped, and -1 is
            // no HTTP status, so receivers can tell this case from any server answer.
            override fun onFailure(call: Call<T>, t: Throwable) {
                mainThread.post { responseInterface.onError(-1, null) }
            }
        })
    }

    //------ Common

    fun init(responseInterface: ResponseInterface) = api.init().answer(responseInterface)

    //------ Authentication

    fun register(phoneNumber: String, password: String, name: String, meliCode: String, responseInterface: ResponseInterface) =
        api.register(phoneNumber, password, name, meliCode).answer(responseInterface)

    /**
     * Sends no session token, since the token only comes back in the answer, as LoginResponse
     * shows.
     */
    fun login(phoneNumber: String, password: String, responseInterface: ResponseInterface) =
        api.login(phoneNumber, password).answer(responseInterface)

    fun forgetPassword(phoneNumber: String, responseInterface: ResponseInterface) =
        api.forgetPassword(phoneNumber).answer(responseInterface)

    /**
     * The login test module's forget-password test shows smsCode leaving as forget_token in the
     * form body, next to mobile and password.
     */
    fun resetPassword(phoneNumber: String, password: String, smsCode: String, responseInterface: ResponseInterface) =
        api.resetPassword(phoneNumber, password, smsCode).answer(responseInterface)

    //------ Profile

    fun getProfile(responseInterface: ResponseInterface) = api.getProfile(token).answer(responseInterface)

    fun updateProfile(name: String, phoneNumber: String, responseInterface: ResponseInterface) =
        api.updateProfile(token, name, phoneNumber).answer(responseInterface)

    fun updateProfilPicture(base64Pic: String, responseInterface: ResponseInterface) =
        api.updateProfilePicture(token, base64Pic).answer(responseInterface)

    fun changePassword(currentPassword: String, newPassword: String, responseInterface: ResponseInterface) =
        api.changePassword(token, currentPassword, newPassword).answer(responseInterface)

    //------ Tracer

    fun getTracers(responseInterface: ResponseInterface) = api.getTracers(token).answer(responseInterface)

    fun getStarterCode(imei: String, responseInterface: ResponseInterface) =
        api.getStarterCode(token, imei).answer(responseInterface)

    /**
     * All arguments but usageId are Strings, so a swap in the order passed to
     * ApiInterfaces.addTracer would still compile; keep both signatures in the same order.
     */
    fun addTracer(serialCode: String, starterCode: String, title: String, driverName: String, simNumber: String,
                  usageId: Int, fuelUsage: String, responseInterface: ResponseInterface) =
        api.addTracer(token, serialCode, starterCode, title, driverName, simNumber, usageId, fuelUsage).answer(responseInterface)

    /**
     * tracerId is a String here but an Int in deleteTracer and in the service calls.
     */
    fun editTracer(tracerId: String, title: String, driverName: String, simNumber: String, usageId: Int,
                   fuelUsage: String, responseInterface: ResponseInterface) =
        api.editTracer(token, tracerId, title, driverName, simNumber, usageId, fuelUsage).answer(responseInterface)

    fun deleteTracer(tracerId: Int, responseInterface: ResponseInterface) =
        api.deleteTracer(token, tracerId).answer(responseInterface)

    //------ Services

    fun getServices(responseInterface: ResponseInterface) =
        api.getServices(token, SERVICES_LIMIT).answer(responseInterface)

    fun getServiceGroups(responseInterface: ResponseInterface) = api.getServiceGroups(token).answer(responseInterface)

    /**
     * tracerId and groupId are both Int, and duration too, so the compiler will not catch a swap
     * among them.
     */
    fun addService(tracerId: Int, groupId: Int, title: String, startedAt: String, duration: Int, responseInterface: ResponseInterface) =
        api.addService(token, tracerId, groupId, title, startedAt, duration).answer(responseInterface)

    fun editService(tracerId: Int, serviceId: Int, title: String, duration: Int, responseInterface: ResponseInterface) =
        api.editService(token, tracerId, serviceId, title, duration).answer(responseInterface)

    fun deleteService(tracerId: Int, serviceId: Int, responseInterface: ResponseInterface) =
        api.deleteService(token, tracerId, serviceId).answer(responseInterface)

    //------ Commands

    fun sendOnlineCommand(tracerId: Int, command: String, responseInterface: ResponseInterface) =
        api.sendOnlineCommand(token, tracerId, command).answer(responseInterface)

    /**
     * Carries two tokens: the session token and requestToken from the sendOnlineCommand answer.
     * Both are Strings, so mixing them up would compile.
     */
    fun checkOnlineCommandResponse(tracerId: Int, requestToken: String, responseInterface: ResponseInterface) =
        api.checkOnlineCommandResponse(token, tracerId, requestToken).answer(responseInterface)

    //------ Payment

    fun getInvoices(responseInterface: ResponseInterface) =
        RetrofitClient.paymentClient.create(ApiInterfaces::class.java).getInvoices(Auth.token).answer(responseInterface)

    //------ Notifications

    /** A date that is not given goes as an empty value. */
    fun getNotifications(page: Int, notificationType: Int?, tracerId: Int?, fromDate: String?, toDate: String?,
                         responseInterface: ResponseInterface) =
        api.getNotifications(token, page, notificationType, tracerId, fromDate ?: "", toDate ?: "").answer(responseInterface)

    /**
     * Only the server copy changes here; a NotificationsModel held by a screen keeps its isOpened
     * until it is updated there.
     */
    fun openOneNotifications(notificationId: Int, responseInterface: ResponseInterface) =
        api.openOneNotification(token, notificationId).answer(responseInterface)

    fun openAllNotifications(responseInterface: ResponseInterface) = api.openAllNotification(token).answer(responseInterface)

    /**
     * Auth.notificationToken is read at call time and must already be set. The login test expects
     * this request to carry the new session token as Authorization.
     */
    fun subscribeNotification(responseInterface: ResponseInterface) =
        api.subscribeNotification(token, Auth.notificationToken).answer(responseInterface)

    /**
     * subscribeId ends the request path. In the logout test, the stored key md5-1 gives a DELETE
     * of subscribe/md5-1.
     */
    fun unsubscribeNotification(subscribeId: String, responseInterface: ResponseInterface) =
        api.unsubscribeNotification(token, subscribeId).answer(responseInterface)

    //------ Report

    /** The dates go as Gregorian "yyyy-MM-dd HH:mm:ss", so jalali_date is 0. */
    fun requestLocationReport(tracerId: Int, fromTime: String, toTime: String, isRaw: Int, responseInterface: ResponseInterface) =
        api.requestLocationReport(token, tracerId.toString(), fromTime, toTime, 0, isRaw).answer(responseInterface)

    /**
     * reportToken comes from the requestLocationReport answer and is sent next to the session
     * token, not instead of it.
     */
    fun checkLocationReport(reportToken: String, responseInterface: ResponseInterface) =
        api.checkLocationReport(token, reportToken).answer(responseInterface)
}
