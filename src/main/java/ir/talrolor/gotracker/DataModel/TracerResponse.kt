/*
 * Wraps a single-tracer reply: status and message beside one TracerModel, which Gson reads from
 * the JSON key data.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TracerResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val tracer: TracerModel
):Serializable
