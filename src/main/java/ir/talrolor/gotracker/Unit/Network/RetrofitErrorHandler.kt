/*
 * Turns an error response into one display string. The first item of the JSON errors array
 * supplies the message, with a fixed prefix when its field is mobile; a null, unreadable or
 * malformed body gives a fixed fallback.
 */
package ir.talrolor.gotracker.Unit.Network

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

class RetrofitErrorHandler(val errorCode: Int, private val errorBody: ResponseBody?) {

    val message: String
        get() {
            var error = ""

            if (errorBody != null)
                try {
                    // message is rebuilt on every get and string() consumes the body, so only the
                    // first read sees the server text; an empty errors array makes
                    // getJSONObject(0) throw JSONException, which gives the fallback.
                    val errorJson = JSONObject(errorBody.string())
                    val data = errorJson.getJSONArray("errors").getJSONObject(0)

                    if (data.has("field"))
                        if (data.getString("field") == "mobile")
                            error += "شماره موبایل وارد شده "

                    error += data.getString("message")
                } catch (e: JSONException) {
                    error = "خطا در اتصال به سرور !"
                } catch (e: IOException) {
                    error = "خطا در اتصال به سرور !"
                }
            else
                error = "خطا در اتصال به سرور !"

            return error
        }
}
