/*
 * Holds one recorded trace point as Gson reads it from JSON, each property bound to its snake_case
 * key by SerializedName, and Serializable so the object can go through Java serialization.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only lat and lng are nullable, so a point may lack coordinates; the start, end and stopped flags
 * are Int values rather than Booleans, and the totalDistance default of 0 applies when Kotlin code
 * builds the object.
 */
data class TraceModel(
    @SerializedName("sent_at")
    val sentAt: String,
    @SerializedName("lat")
    val lat: Double?,
    @SerializedName("lng")
    val lng: Double?,
    @SerializedName("acc")
    val acc: Int,
    @SerializedName("course")
    val course: Int,
    @SerializedName("sat_count")
    val satCount: Int,
    @SerializedName("speed")
    val speed: Int,
    @SerializedName("is_start")
    val isStart: Int,
    @SerializedName("is_end")
    val isEnd: Int,
    @SerializedName("is_stopped")
    val isStopped: Int,
    @SerializedName("stop_count")
    val stopCount: Int,
    @SerializedName("stop_duration")
    val stopDuration: Int,
    @SerializedName("total_stop_duration")
    val totalStopDuration: Int,
    @SerializedName("total_distance")
    val totalDistance: Int = 0,
    @SerializedName("distance_from_start")
    val distanceFromStart: Int,
):Serializable
