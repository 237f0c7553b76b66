/*
 * Gson target for the subscribe answer: status and message beside a data object that holds only
 * key_md5.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * key_md5 names the subscription when it is deleted again.
 */
data class NotificationSubscribeResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: Data
) : Serializable {
    /**
     * Wrapper the JSON shape needs, since key_md5 sits inside data rather than at the top level.
     */
    data class Data(
        @SerializedName("key_md5")
        val keyMd5: String
    ) : Serializable
}
