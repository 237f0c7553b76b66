/*
 * Callback pair: parsed payload on success, or HTTP error code with raw body.
 */
package ir.talrolor.gotracker.Unit.Network

import okhttp3.ResponseBody

interface ResponseInterface {
    fun onSuccess(data: Any?)
    fun onError(errorCode: Int, errorBody: ResponseBody?)
}
