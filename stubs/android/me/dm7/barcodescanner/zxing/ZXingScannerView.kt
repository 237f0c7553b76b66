/*
 * Stand-in for ZXingScannerView of the barcodescanner library (me.dm7.barcodescanner); the camera
 * is a device, so a code is presented by calling presentCode. A code reaches the result handler
 * only while the camera is started and the preview runs; each result pauses the preview until
 * resumeCameraPreview is called.
 */
package me.dm7.barcodescanner.zxing

import android.content.Context
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

class ZXingScannerView(context: Context) : FrameLayout(context) {
    interface ResultHandler {
        fun handleResult(rawResult: Result)
    }

    private var resultHandler: ResultHandler? = null
    private var cameraStarted = false
    private var previewRunning = false

    fun setResultHandler(resultHandler: ResultHandler?) {
        this.resultHandler = resultHandler
    }

    fun startCamera() {
        cameraStarted = true
        previewRunning = true
    }

    fun stopCamera() {
        cameraStarted = false
        previewRunning = false
    }

    fun resumeCameraPreview(resultHandler: ResultHandler?) {
        this.resultHandler = resultHandler
        previewRunning = cameraStarted
    }

    /** Holds a code in front of the camera; returns whether it was read and handed on. */
    fun presentCode(text: String): Boolean {
        val handler = resultHandler
        if (!previewRunning || handler == null) return false
        previewRunning = false
        handler.handleResult(Result(text, text.toByteArray(), null, BarcodeFormat.CODE_128))
        return true
    }
}
