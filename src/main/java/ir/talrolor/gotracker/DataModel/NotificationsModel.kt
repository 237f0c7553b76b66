/*
 * One notification as Gson reads it. isOpened is a var Int, so it can be changed locally after the
 * notification is opened. lat and lng stay Strings and must be parsed before use, and a null type,
 * tracer or createdAt must be handled.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * type 1 is a location notification, any other an alert. created_at is "yyyy-MM-dd HH:mm:ss".
 */
data class NotificationsModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: Int?,
    @SerializedName("is_opened")
    var isOpened: Int,
    @SerializedName("tracer")
    val tracer: Tracer?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("lat")
    val lat: String?,
    @SerializedName("lng")
    val lng: String?
) : Serializable {
    /**
     * Only the id and title of the tracer the notification concerns.
     */
    data class Tracer(
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String
    ) : Serializable
}
