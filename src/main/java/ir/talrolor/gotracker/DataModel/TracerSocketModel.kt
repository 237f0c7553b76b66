/*
 * Holds one device position report keyed by id and imei, with Gson binding each property to its
 * snake_case JSON key.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Here lat and lng are nullable Strings, unlike the Doubles in TraceModel, so callers must parse
 * them before using them as numbers.
 */
data class TracerSocketModel(
    @SerializedName("id")
    val id:Int,
    @SerializedName("imei")
    val imei:String,
    @SerializedName("lat")
    val lat:String?,
    @SerializedName("lng")
    val lng:String?,
    @SerializedName("sent_at")
    val sentAt:String,
    @SerializedName("speed")
    val speed:Int,
    @SerializedName("acc")
    val acc:Int,
    @SerializedName("course")
    val course:Int=0,
    @SerializedName("sat_count")
    val satCount:Int=0,
    @SerializedName("data_color")
    val dataColor:String,
):Serializable
