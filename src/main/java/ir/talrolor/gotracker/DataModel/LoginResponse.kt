package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Answer of login and register: the access token and the user it belongs to.
 */
data class LoginResponse(
    @SerializedName("token")
    val token: String,
    @SerializedName("data")
    val data: LoginModel
) : Serializable
