/*
 * Builds a notifications screen that lists notifications with paging and lets the user filter them
 * by type, tracer and a Persian date range. Every user action is forwarded to a
 * NotificationsPresenter, which must be attached with setPresenter before the first click or
 * scroll. The presenter calls back into public methods here to show the list, show the retry
 * screen, append pages, mark items as opened, or reset the filter inputs. Date bounds picked in
 * the dialogs are stored in fields and only sent when the filter is submitted.
 */
package ir.talrolor.gotracker.Activity.Notifications

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.Adapter.NotificationsAdapter
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.NotificationsModel
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.FontCache
import ir.hamsaa.persiandatepicker.Listener
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog
import ir.hamsaa.persiandatepicker.util.PersianCalendar
import java.util.Date

/**
 * The same instance is the click listener for every toolbar and filter control, and the item
 * listener for the adapter's rows, so all input reaches the presenter through this class.
 */
class NotificationsView(private val activity: Activity, private val tracers: ArrayList<TracerModel>) :
    BaseView(activity),
    View.OnClickListener,
    NotificationsAdapter.OnListItemClickedListener {

    private lateinit var presenter: NotificationsPresenter
    /**
     * Stays null until setNotificationsAdapter runs. Until then, the add and open methods do
     * nothing.
     */
    private var notificationsAdapter: NotificationsAdapter? = null
    /**
     * A null date means no bound was chosen on that side. Both dates stay as they are until a new
     * pick or clearFilterData.
     */
    private var fromDate: Date? = null
    private var toDate: Date? = null

    init {
        LinearLayout.inflate(context, R.layout.activity_notifications, this)

        // Each clickable view gets a ClickedItemType tag so that the single onClick can branch on
        // the tag instead of the view id.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).tag = ClickedItemType.BACK
        findViewById<View>(R.id.toolbar)
            .findViewById<VazirTextView>(R.id.textView_right).tag = ClickedItemType.READ_ALL
        findViewById<LinearLayout>(R.id.linearLayout_tryAgain).tag = ClickedItemType.TRY_AGAIN
        findViewById<VazirTextView>(R.id.textView_fromDate).tag = ClickedItemType.FROM_DATE
        findViewById<VazirTextView>(R.id.textView_toDate).tag = ClickedItemType.TO_DATE
        findViewById<VazirTextView>(R.id.textView_submit_filter).tag = ClickedItemType.SUBMIT_FILTER
        findViewById<VazirTextView>(R.id.textView_clear_filter).tag = ClickedItemType.CLEAR_FILTER

        // Listeners are attached after the tags are set, because onClick casts the tag of
        // whichever view was clicked.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener(this)
        findViewById<View>(R.id.toolbar)
            .findViewById<VazirTextView>(R.id.textView_right)
            .setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linearLayout_tryAgain).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_fromDate).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_toDate).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_submit_filter).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_clear_filter).setOnClickListener(this)

        // The order of these entries matters: onSubmitFilter maps the selected position, not the
        // text, to the type code that is sent.
        val notificationTypes = ArrayList<String>()
        notificationTypes.add("همه")
        notificationTypes.add("هشدار")
        notificationTypes.add("محدوده\u200c جغرافیایی")
        val notificationTypesAdapter =
            ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item_blue, notificationTypes)
        notificationTypesAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        findViewById<Spinner>(R.id.spinner_notificationType).adapter = notificationTypesAdapter

        // The first entry is added before the tracer titles, so spinner position k refers to
        // tracers[k - 1]. Titles keep the same order as the tracers list, so this offset stays
        // valid.
        val tracersList = ArrayList<String>()
        tracersList.add("همه")
        tracersList.addAll(tracers.map { it.title })
        val tracersAdapter =
            ArrayAdapter(activity.applicationContext, R.layout.spinner_row_item_blue, tracersList)
        tracersAdapter.setDropDownViewResource(R.layout.spinner_row_dropdown)
        findViewById<Spinner>(R.id.spinner_tracers).adapter = tracersAdapter
    }

    fun setPresenter(presenter: NotificationsPresenter) {
        this.presenter = presenter
    }

    override fun onClick(v: View?) {
        // Dispatches on the tag assigned in init. Every enum constant has a branch here.
        when (v?.tag as ClickedItemType) {
            ClickedItemType.BACK -> activity.onBackPressed()
            // The presenter must be set through setPresenter before any click, or the lateinit
            // access throws.
            ClickedItemType.READ_ALL -> presenter.onReadAllNotifications()
            ClickedItemType.TRY_AGAIN -> presenter.onTryAgain()
            ClickedItemType.FROM_DATE -> showFromDatePickerDialog()
            ClickedItemType.TO_DATE -> showToDatePickerDialog()
            // Reads the current spinner selections and stored dates only at submit time, so
            // changing a spinner alone sends nothing.
            ClickedItemType.SUBMIT_FILTER -> presenter.onSubmitFilter(
                notificationType = when (findViewById<Spinner>(R.id.spinner_notificationType).selectedItemPosition) {
                    1 -> 2
                    2 -> 1
                    else -> null
                },
                tracerId = if (findViewById<Spinner>(R.id.spinner_tracers).selectedItemPosition == 0) {
                    null
                } else {
                    tracers[findViewById<Spinner>(R.id.spinner_tracers).selectedItemPosition - 1].id
                },
                fromDate = fromDate,
                toDate = toDate
            )
            ClickedItemType.CLEAR_FILTER -> presenter.onClearFilter()
        }
    }

    override fun onReadNotification(notification: NotificationsModel, position: Int) {
        presenter.onReadNotification(notification, position)
    }

    override fun onShowOnMap(notification: NotificationsModel) {
        presenter.onShowOnMap(notification)
    }

    /**
     * Switches from the retry screen to the list and installs a fresh adapter on every call. Any
     * items the old adapter held are dropped, and the scroll listener is replaced.
     */
    fun setNotificationsAdapter(notifications: ArrayList<NotificationsModel>) {
        findViewById<LinearLayout>(R.id.linearLayout_tryAgainRoot).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayout_notificationsRoot).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE

        notificationsAdapter = NotificationsAdapter(activity, notifications, this)
        rootView.findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        rootView.findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(activity)
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = notificationsAdapter

        // Request the next page once the list is scrolled down to its bottom
        rootView.findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(object :
                NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    if (v.getChildAt(v.childCount - 1) != null) {
                        if (!isLoading) {
                            if ((scrollY >= (v.getChildAt(v.childCount - 1)
                                    .measuredHeight - v.measuredHeight)) && scrollY > oldScrollY
                            ) {
                                presenter.onLoadMoreNotifications()
                            }
                        }
                    }
                }
            })
    }

    /**
     * Inverse of the visibility changes in setNotificationsAdapter. The adapter and its items are
     * kept.
     */
    fun showTryAgainView() {
        findViewById<LinearLayout>(R.id.linearLayout_tryAgainRoot).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linearLayout_notificationsRoot).visibility = View.GONE
        findViewById<CardView>(R.id.cardView).visibility = View.GONE
    }

    /**
     * Appends a page to the existing adapter. If no adapter has been created yet, the items are
     * discarded.
     */
    fun addItemsToRecyclerView(notifications: ArrayList<NotificationsModel>) {
        if (notificationsAdapter != null) {
            notificationsAdapter?.addItems(notifications)
        }
    }

    /**
     * Marks every row as opened through the adapter. Like addItemsToRecyclerView, it does nothing
     * before the adapter exists.
     */
    fun openAllNotifications() {
        if (notificationsAdapter != null) {
            notificationsAdapter?.setAllIsOpen()
        }
    }

    /**
     * Marks only the row at viewPosition as opened, using the same position the adapter passed to
     * onReadNotification.
     */
    fun openOneNotifications(viewPosition: Int) {
        if (notificationsAdapter != null) {
            notificationsAdapter?.setOneIsOpen1(viewPosition)
        }
    }

    /**
     * Picks the lower date bound. The dialog is built the same way as the one in
     * showToDatePickerDialog and differs only in which label and field it writes.
     */
    private fun showFromDatePickerDialog() {
        val picker =
            PersianDatePickerDialog(context).setPositiveButtonString("تایید")
                .setNegativeButton("انصراف")
                .setTodayButton("امروز").setTodayButtonVisible(true)
                .setMinYear(1398)
                .setMaxYear(PersianDatePickerDialog.THIS_YEAR)
                .setInitDate(PersianCalendar())
                .setActionTextColor(Color.BLACK)
                .setTypeFace(FontCache.getTypeface("fonts/vazir.ttf", context))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(object : Listener {
                    override fun onDateSelected(persianCalendar: PersianCalendar) {

                        // The label shows year, month and day joined by slashes, with no zero
                        // padding.
                        findViewById<VazirTextView>(R.id.textView_fromDate).text =
                            "${persianCalendar.persianYear}/${persianCalendar.persianMonth}/${persianCalendar.persianDay}"

                        // Stores the chosen day as a java.util.Date, which is what onSubmitFilter
                        // passes to the presenter.
                        fromDate = persianCalendar.time
                    }

                    // Dismissing without choosing leaves the earlier label and date unchanged.
                    override fun onDismissed() {
                    }
                })

        picker.show()
    }

    /**
     * Picks the upper date bound. No check is made that it falls after fromDate; both values are
     * passed as they are.
     */
    private fun showToDatePickerDialog() {
        val picker =
            PersianDatePickerDialog(context).setPositiveButtonString("تایید")
                .setNegativeButton("انصراف")
                .setTodayButton("امروز").setTodayButtonVisible(true)
                .setMinYear(1398)
                .setMaxYear(PersianDatePickerDialog.THIS_YEAR)
                .setInitDate(PersianCalendar())
                .setActionTextColor(Color.BLACK)
                .setTypeFace(FontCache.getTypeface("fonts/vazir.ttf", context))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(object : Listener {
                    override fun onDateSelected(persianCalendar: PersianCalendar) {

                        findViewById<VazirTextView>(R.id.textView_toDate).text =
                            "${persianCalendar.persianYear}/${persianCalendar.persianMonth}/${persianCalendar.persianDay}"

                        toDate = persianCalendar.time
                    }

                    override fun onDismissed() {
                    }
                })

        picker.show()
    }

    /**
     * Resets the inputs to their starting state: both spinners go back to the first entry, and the
     * labels and stored dates are cleared. It does not call the presenter.
     */
    fun clearFilterData() {
        findViewById<Spinner>(R.id.spinner_notificationType).setSelection(0)
        findViewById<Spinner>(R.id.spinner_tracers).setSelection(0)
        findViewById<VazirTextView>(R.id.textView_fromDate).text = ""
        findViewById<VazirTextView>(R.id.textView_toDate).text = ""
        fromDate = null
        toDate = null
    }

    /**
     * Tag values for the clickable views. They are private because they are only read back in
     * onClick.
     */
    private enum class ClickedItemType {
        BACK,
        TRY_AGAIN,
        READ_ALL,
        FROM_DATE,
        TO_DATE,
        SUBMIT_FILTER,
        CLEAR_FILTER
    }

    /**
     * Declares the actions the view needs handled. Its method names match the calls this class
     * makes on the presenter.
     */
    interface OnViewActionListener {
        fun onTryAgain()
        fun onReadAllNotifications()
        fun onReadNotification(notification: NotificationsModel, position: Int)
        fun onShowOnMap(notification: NotificationsModel)
        fun onLoadMoreNotifications()
        fun onSubmitFilter(notificationType: Int?, tracerId: Int?, fromDate: Date?, toDate: Date?)
        fun onClearFilter()
    }

}
