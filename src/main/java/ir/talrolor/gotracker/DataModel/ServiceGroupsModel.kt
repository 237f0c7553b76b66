package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * type.value is the unit a service of this group is counted in.
 */
data class ServiceGroupsModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: Type
) : Serializable {
    data class Type(
        @SerializedName("name")
        val name: String,
        @SerializedName("value")
        val value: String
    ) : Serializable
}
