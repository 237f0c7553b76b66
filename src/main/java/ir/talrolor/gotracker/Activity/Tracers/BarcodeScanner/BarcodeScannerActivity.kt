/*
 * Runs a camera scanner screen that accepts only a 15-digit numeric barcode, looks it up on the
 * server to get a starter code, and hands that code back to the calling activity under the
 * "BARCODE" extra. The camera runs only between onResume and onPause. Each scan reaches
 * handleResult, which either rejects the code or starts the loading bar and calls getStarterCode.
 * The callback then either finishes the activity with RESULT_OK, or stops the loading bar, resumes
 * scanning and shows an error alert over the scanner view.
 */
package ir.talrolor.gotracker.Activity.Tracers.BarcodeScanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.google.zxing.Result

import ir.talrolor.gotracker.CustomView.LoadingBar
import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.DataModel.GetStarterCodeResponse
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.Network.ApiClients
import ir.talrolor.gotracker.Unit.Network.ResponseInterface
import ir.talrolor.gotracker.Unit.Network.RetrofitErrorHandler

import me.dm7.barcodescanner.zxing.ZXingScannerView

import okhttp3.ResponseBody

class BarcodeScannerActivity : Activity(),ZXingScannerView.ResultHandler {
    private lateinit var mScannerView: ZXingScannerView
    private lateinit var loadingBar:LoadingBar
    private lateinit var topAlert: TopAlert

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        mScannerView = ZXingScannerView(this)
        setContentView(mScannerView)
        loadingBar=LoadingBar(this)
        // The alert is anchored to the scanner view because that view is the whole content of the
        // activity.
        topAlert= TopAlert(this,mScannerView)

    }

    public override fun onResume() {
        super.onResume()
        // The handler is registered again on every resume, before the camera starts, so results
        // keep coming after the activity returns from the background.
        mScannerView.setResultHandler(this)
        mScannerView.startCamera()
    }

    public override fun onPause() {
        super.onPause()
        mScannerView.stopCamera()
    }

    override fun handleResult(rawResult: Result) {

        // The scanner view pauses its preview after each result. It is resumed after a rejected
        // code, or a failed lookup, to let the user scan again; an accepted code keeps it paused.
        // Only a 15-digit numeric code (IMEI) is accepted
        if (rawResult.text.length!=15 || rawResult.text.toBigIntegerOrNull()==null) {
            // Rejected input includes a 14-character code and "12345678901234A", which has 15
            // characters but does not parse as a number.
            Toast.makeText(applicationContext, getString(R.string.invalid_barcode), Toast.LENGTH_SHORT).show()
            mScannerView.resumeCameraPreview(this)
        } else {
            // The loading bar started here is stopped in both callback branches of getStarterCode.
            progressBarManager(true);
            getStarterCode(rawResult.text)
        }

    }

    private fun getStarterCode(imei: String) {
        val callback = object : ResponseInterface {
            override fun onSuccess(data: Any?) {
                progressBarManager(false);
                // If the payload is not a GetStarterCodeResponse, the extra is null but the result
                // is still RESULT_OK.
                val response=data as? GetStarterCodeResponse
                val intent= Intent()
                intent.putExtra("BARCODE",response?.data)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

            override fun onError(errorCode: Int, errorBody: ResponseBody?) {
                progressBarManager(false);
                mScannerView.resumeCameraPreview(this@BarcodeScannerActivity)
                // Code -1 is treated as a connection failure with no HTTP response. Any other code
                // is turned into a message by RetrofitErrorHandler.
                if (errorCode == -1) {
                    showMessage(R.string.internet_err, TopAlert.AlertType.Error)
                } else {
                    showMessage(RetrofitErrorHandler(errorCode,errorBody).message, TopAlert.AlertType.Error)
                }
            }
        }

        ApiClients.getStarterCode(imei,callback)
    }

    fun progressBarManager(show: Boolean) {
        if (show) {
            loadingBar.start();
        } else {
            loadingBar.stop();
        }
    }

    fun showMessage(message: String, alertType: TopAlert.AlertType) {
        topAlert.show(alertType, message)
    }
    /**
     * This overload takes a string resource id instead of text.
     */
    fun showMessage(messageID: Int, alertType: TopAlert.AlertType) {
        topAlert.show(alertType, getString(messageID))
    }


}
