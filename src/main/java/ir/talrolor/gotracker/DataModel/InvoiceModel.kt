/*
 * Maps a JSON invoice record onto Kotlin data classes through Gson, with each @SerializedName
 * giving the snake_case key for its property. Tracer, User and Extra hold the nested objects, and
 * every class is Serializable so the whole graph can go through Java serialization. Timestamps
 * stay raw strings.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class InvoiceModel(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("extra")
    val extra: Extra,
    @SerializedName("id")
    val id: Int,
    @SerializedName("invoice_code")
    val invoiceCode: String,
    @SerializedName("is_paid")
    val isPaid: Int,
    @SerializedName("paid_at")
    val paidAt: String,
    @SerializedName("tracers")
    val tracers: List<Tracer>,
    @SerializedName("transaction_code")
    val transactionCode: Int,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("user")
    val user: User,
    @SerializedName("user_id")
    val userId: Int
): Serializable {
    /**
     * One element of the tracers array. Gson reads jexpiresAt from the key spelled exactly
     * "jexpiresAt", not a snake_case form.
     */
    data class Tracer(
        @SerializedName("amount")
        val amount: Int,
        @SerializedName("expires_at")
        val expiresAt: String,
        @SerializedName("id")
        val id: Int,
        @SerializedName("imei")
        val imei: String,
        @SerializedName("installed_at")
        val installedAt: String,
        @SerializedName("jexpiresAt")
        val jexpiresAt: String,
        @SerializedName("serial")
        val serial: String,
        @SerializedName("title")
        val title: String
    ): Serializable

    /**
     * Because email is typed Any, Gson picks its runtime type from the JSON value, such as a
     * String or null.
     */
    data class User(
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("email")
        val email: Any,
        @SerializedName("id")
        val id: Int,
        @SerializedName("mcode")
        val mcode: String,
        @SerializedName("mobile")
        val mobile: String,
        @SerializedName("name")
        val name: String
    ): Serializable
    data class Extra(
        @SerializedName("total")
        val total: Int
    ): Serializable

}
