/*
 * A service tied to a tracer, as Gson reads it. startedAt and duration stay Strings while left is
 * a Double, so left can hold fractions. tracer and group have non-null types, but Gson can still
 * leave them null when the JSON lacks them.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * left is what remains of duration, in the unit of group.type.
 */
data class ServiceModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("tracer_id")
    val tracerId: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("started_at")
    val startedAt: String,
    @SerializedName("duration")
    val duration: String,
    @SerializedName("left")
    val left: Double,
    @SerializedName("tracer")
    val tracer: Tracer,
    @SerializedName("group")
    val group: ServiceGroupsModel
) : Serializable {
    /**
     * Short tracer form nested in each service.
     */
    data class Tracer(
        @SerializedName("id")
        val id: Int,
        @SerializedName("title")
        val title: String
    ) : Serializable
}
