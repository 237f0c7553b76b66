/*
 * Carries out the notifications screen's network requests and activity actions. Each request goes
 * through ApiClients with a ResponseInterface callback that forwards success or failure to the
 * presenter. setPresenter must run before any request is made, because the callbacks read the
 * lateinit presenter and would throw if it were unset. Only a failed list load asks the presenter
 * to show a try-again view.
 */
package ir.talrolor.gotracker.Activity.Notifications

import android.app.Activity
import android.content.Intent
import android.net.Uri
import ir.talrolor.gotracker.DataModel.NotificationsResponse
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import okhttp3.ResponseBody

class NotificationsModel(private val activity: Activity) {

    private lateinit var presenter: NotificationsPresenter

    /**
     * These are the callbacks the presenter receives for each server outcome. showTryAgainView
     * defaults to false, so only callers that pass true get the retry view.
     */
    interface OnDataFromServerListener {
        fun onGetNotifications(notificationsResponse: NotificationsResponse?)
        fun onOpenAllNotifications()
        fun onOpenOneNotifications(viewPosition: Int)
        fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, showTryAgainView: Boolean = false)
    }

    fun setPresenter(presenter: NotificationsPresenter) {
        this.presenter = presenter
    }

    fun getNotifications(
        page: Int,
        notificationType: Int?,
        tracerId: Int?,
        fromDate: String?,
        toDate: String?
    ) {
        ApiClients.getNotifications(
            page,
            notificationType,
            tracerId,
            fromDate,
            toDate,
            object : ResponseInterface {
                override fun onSuccess(data: Any?) {
                    // The safe cast turns any payload that is not a NotificationsResponse into
                    // null. The presenter then hides the progress bar and leaves the list as it
                    // is.
                    presenter.onGetNotifications(data as? NotificationsResponse)
                }

                override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                    // Passing true makes a failed page load offer a retry. The other requests
                    // below rely on the default of false.
                    presenter.onErrorFromApi(errorCode, errorBody, true)
                }
            })
    }

    fun openAllNotifications() {
        ApiClients.openAllNotifications(object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onOpenAllNotifications()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    /**
     * The closure keeps viewPosition, so that on success the view can update the same row the user
     * tapped.
     */
    fun openOneNotifications(notificationId: Int, viewPosition: Int) {
        ApiClients.openOneNotifications(notificationId, object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                presenter.onOpenOneNotifications(viewPosition)
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                presenter.onErrorFromApi(errorCode, errorBody)
            }
        })
    }

    fun startShareLocationIntent(lat: String, lng: String) {
        // With lat "35.7" and lng "51.4" this gives geo:35.7,51.4?q=35.7,51.4(label), with the
        // literal label text in the parentheses.
        val mapIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("geo:$lat,$lng?q=$lat,$lng(" + "مکان هشدار" + ")")
        )
        // The geo URI is passed as a plain ACTION_VIEW intent, so whichever installed app handles
        // geo URIs opens the point.
        activity.startActivity(mapIntent)
    }

    fun finishActivity() {
        activity.finish()
    }
}
