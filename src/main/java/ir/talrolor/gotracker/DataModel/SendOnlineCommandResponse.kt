/*
 * Gson envelope for a sent online command, with the command's own token nested in data.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * data.token names the command in checkOnlineCommandResponse.
 */
data class SendOnlineCommandResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: Data
) : Serializable {
    /**
     * Holds only that token, which is a different value from the session token.
     */
    data class Data(
        @SerializedName("token")
        val token: String
    ) : Serializable
}
