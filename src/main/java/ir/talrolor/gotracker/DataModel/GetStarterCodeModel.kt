/*
 * Holds the imei, starter, serial and data_color strings that Gson maps from JSON by their
 * annotated keys, as Serializable objects.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetStarterCodeModel(
    @SerializedName("imei")
    val imei: String,
    @SerializedName("starter")
    val starter: String,
    @SerializedName("serial")
    val serial: String,
    @SerializedName("data_color")
    val dataColor: String
): Serializable
