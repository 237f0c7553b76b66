/*
 * Wraps a list reply: status and message beside an ArrayList of TracerModel, which Gson reads from
 * the JSON key data.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TracersResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val tracers: ArrayList<TracerModel>
):Serializable
