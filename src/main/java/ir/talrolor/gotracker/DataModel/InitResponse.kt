/*
 * Describes the init payload Gson reads from JSON, with everything nested under a data object
 * holding two base URLs, an integer time difference and Android update details. Nested classes
 * mirror the JSON nesting, and each must be Serializable for the outer object to serialize.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InitResponse(
    @SerializedName("data")
    val `data`: Data
) : Serializable {
    data class Data(
        @SerializedName("android")
        val android: Android,
        @SerializedName("base_url")
        val baseUrl: String,
        @SerializedName("base_url_socket")
        val baseUrlSocket: String,
        @SerializedName("iran_time_difference")
        val iranTimeDifference: Int
    ) : Serializable {
        data class Android(
            @SerializedName("URL")
            val url: String,
            @SerializedName("update_message")
            val updateMessage: String,
            @SerializedName("version")
            val version: String,
            @SerializedName("force")
            val force:   Int
        ): Serializable
    }
}
