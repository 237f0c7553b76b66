/*
 * Wraps a starter-code reply: an integer status, a message string and one GetStarterCodeModel
 * under the data key.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetStarterCodeResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: GetStarterCodeModel
) : Serializable
