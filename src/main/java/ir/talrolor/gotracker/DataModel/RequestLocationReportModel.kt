package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * token names the report in checkLocationReport.
 */
data class RequestLocationReportModel(
    @SerializedName("token")
    val token: String
) : Serializable
