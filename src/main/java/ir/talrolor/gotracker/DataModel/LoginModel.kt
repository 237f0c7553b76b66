/*
 * Gson maps the user JSON onto these fields by their SerializedName keys. name, mobile, photo and
 * status are var and can be changed in place, while id, mcode and roles stay fixed.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The logged-in user, kept in Auth.profile and stored as JSON under "profile".
 */
data class LoginModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    var name: String?,
    @SerializedName("mobile")
    var mobile: String?,
    @SerializedName("mcode")
    val mcode: String?,
    @SerializedName("photo")
    var photo: String?,
    @SerializedName("status")
    var status: Int,
    @SerializedName("roles")
    val roles: List<Role>
) : Serializable {
    /**
     * One role of the user, Serializable too, so the whole user with its roles serializes as one
     * object.
     */
    data class Role(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("slug")
        val slug: String
    ) : Serializable
}
