/*
 * Wraps an API reply, where Gson reads the data array into InvoiceModel entries and status as an
 * integer.
 */
package ir.talrolor.gotracker.DataModel

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class InvoiceResponse(
    @SerializedName("data")
    val data: ArrayList<InvoiceModel>,
    @SerializedName("status")
    val status: Int
): Serializable
