/*
 * Profile as the profile endpoint returns it: the user fields of LoginModel without roles, all
 * read-only, with only id and status non-null.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProfileModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("mcode")
    val mcode: String?,
    @SerializedName("photo")
    val photo: String?,
    @SerializedName("status")
    val status: Int
) : Serializable
