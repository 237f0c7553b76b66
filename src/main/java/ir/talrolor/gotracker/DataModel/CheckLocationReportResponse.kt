/*
 * A Gson-mapped, Serializable reply to a location report check. It holds a status, a message and a
 * request status around data with speed bounds, nullable totals for distance, stop time and fuel,
 * and a list of trace points.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CheckLocationReportResponse(
        @SerializedName("status") val status: Int,
        @SerializedName("message") val message: String,
        @SerializedName("requestStatus") val requestStatus: Int,
        @SerializedName("data") val data: Data
) : Serializable {
    data class Data(
            @SerializedName("max_speed") val maxSpeed: Int,
            @SerializedName("min_speed") val minSpeed: Int,
            @SerializedName("total_distance") val totalDistance: Long?,
            @SerializedName("total_stop_duration") val totalStopDuration: Long?,
            @SerializedName("total_fuel_usage") val totalFuelUsage: Float?,
            @SerializedName("traces") val traces: List<TraceModel>
    ) : Serializable
}
