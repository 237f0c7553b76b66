/*
 * Drives the notifications screen. View actions arrive through OnViewActionListener and server
 * results through OnDataFromServerListener. Every request turns the progress bar on before it
 * starts, and the matching result or error callback turns it off. The filter fields hold the
 * current query and are reused by every load. page and lastPage track the paging reported by the
 * server.
 */
package ir.talrolor.gotracker.Activity.Notifications

import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.NotificationsResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler
import ir.talrolor.gotracker.Unit.TimeServices
import okhttp3.ResponseBody
import java.util.Date

class NotificationsPresenter(
    private val view: NotificationsView,
    private val model: NotificationsModel
) : NotificationsView.OnViewActionListener, NotificationsModel.OnDataFromServerListener {

    /**
     * page is set from each response, not when a request is sent. A failed load-more therefore
     * leaves page unchanged, and the same page can be requested again.
     */
    var page: Int = 1
    var lastPage = 1
    var notificationType: Int? = null
    var tracerId: Int? = null
    var fromDate: String? = null
    var toDate: String? = null

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
        view.progressBarManager(true)
        model.getNotifications(page, notificationType, tracerId, fromDate, toDate)
    }

    fun onDestroy() {}

    override fun onTryAgain() {
        view.progressBarManager(true)
        // This always asks for page 1, so a retry, a submitted filter and a cleared filter all
        // rebuild the list from the start.
        model.getNotifications(1, notificationType, tracerId, fromDate, toDate)
    }


    override fun onLoadMoreNotifications() {
        // For example, with page 2 and lastPage 3 this requests page 3. Once page equals lastPage,
        // further calls do nothing.
        if (page < lastPage) {
            view.progressBarManager(true)
            model.getNotifications(page + 1, notificationType, tracerId, fromDate, toDate)
        }
    }

    override fun onReadAllNotifications() {
        view.progressBarManager(true)
        model.openAllNotifications()
    }

    override fun onReadNotification(notification: ir.talrolor.gotracker.DataModel.NotificationsModel, position: Int) {
        view.progressBarManager(true)
        model.openOneNotifications(notification.id, position)
    }

    override fun onShowOnMap(notification: ir.talrolor.gotracker.DataModel.NotificationsModel) {
        val lat = notification.lat
        val lng = notification.lng
        if (lat != null && lng != null) {
            model.startShareLocationIntent(lat, lng)
        }
    }

    override fun onSubmitFilter(
        notificationType: Int?,
        tracerId: Int?,
        fromDate: Date?,
        toDate: Date?
    ) {
        // This rejects a start date given without an end date, and a start date later than the end
        // date. An end date on its own is accepted.
        if (
            (fromDate != null && toDate == null) ||
            (fromDate != null && toDate != null && fromDate.after(toDate))
        ) {
            view.showMessage(R.string.filter_date_period_error, TopAlert.AlertType.Warning)
        } else {
            this.notificationType = notificationType
            this.tracerId = tracerId
            // The start date is padded to the beginning of its day and the end date to the end of
            // its day, so both whole days fall inside the range.
            this.fromDate =
                if (fromDate == null) null else TimeServices.dateToIsoJustDate(fromDate) + " 00:00:00"
            this.toDate =
                if (toDate == null) null else TimeServices.dateToIsoJustDate(toDate) + " 23:59:59"
            onTryAgain()
        }
    }

    override fun onClearFilter() {
        view.clearFilterData()
        notificationType = null
        tracerId = null
        fromDate = null
        toDate = null
        onTryAgain()
    }

    override fun onGetNotifications(notificationsResponse: NotificationsResponse?) {
        view.progressBarManager(false)
        if (notificationsResponse != null) {
            lastPage = notificationsResponse.lastPage
            page = notificationsResponse.page
            // A response for page 1 replaces the adapter's data, while any later page is appended
            // to the list.
            if (page == 1) {
                view.setNotificationsAdapter(notificationsResponse.data)
            } else {
                view.addItemsToRecyclerView(notificationsResponse.data)
            }
        }
    }

    override fun onOpenAllNotifications() {
        view.progressBarManager(false)
        view.openAllNotifications()
    }

    override fun onOpenOneNotifications(viewPosition: Int) {
        view.progressBarManager(false)
        view.openOneNotifications(viewPosition)
    }

    override fun onErrorFromApi(errorCode: Int, errorBody: ResponseBody?, showTryAgainView: Boolean) {
        view.progressBarManager(false)
        if (showTryAgainView)
            view.showTryAgainView()

        // An error code of -1 is treated as a connection failure. Any other code is turned into a
        // message by RetrofitErrorHandler from the response body.
        if (errorCode == -1) {
            view.showMessage(R.string.internet_err, TopAlert.AlertType.Error)
        } else {
            val errData = RetrofitErrorHandler(errorCode, errorBody).message
            view.showMessage(errData, TopAlert.AlertType.Error)
        }
    }
}
