package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One page of notifications.
 */
data class NotificationsResponse(
    @SerializedName("current_page")
    val page: Int,
    @SerializedName("last_page")
    val lastPage: Int,
    @SerializedName("data")
    val data: ArrayList<NotificationsModel>
) : Serializable
