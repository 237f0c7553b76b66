/*
 * Keeps the digits typed so far and compares them with the expected PIN once four are entered. A
 * match or a fingerprint success opens the main screen; a mismatch shows an error and resets the
 * dots.
 */
package ir.talrolor.gotracker.Activity.FingerPrint

import ir.talrolor.gotracker.CustomView.TopAlert
import ir.talrolor.gotracker.R

class FingerPrintPresenter(private val view: FingerPrintView,
                           private val model: FingerPrintModel,
                           private val entryPin: String?) : FingerPrintView.OnViewActionListener {

    private var pin = ""

    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)

        view.showEnterByFingerPrinterDialog()
    }

    override fun onKeyClicked(key: Int) {
        pin += key
        // The dot index is the new digit's zero-based position, so the third digit fills dot 2.
        view.fillDots(pin.length - 1)

        if (pin.length == 4) {
            // If the intent carried no PIN, entryPin is null and no typed PIN can match, so only a
            // fingerprint unlocks.
            if (pin == entryPin) {
                model.startMainActivity()
            } else {
                view.showMessage(R.string.wrong_pin, TopAlert.AlertType.Error)
                view.clearDots(4)
                pin = ""
            }
        }
    }

    override fun onClearPin() {
        if (pin.isNotEmpty()) {
            pin = pin.substring(0, pin.length - 1)
            // After the last digit is dropped, pin.length is the index of the dot to empty: going
            // from 3 digits to 2 clears dot 2.
            view.clearDots(pin.length)
        }
    }

    override fun onFingerPrinterSuccess() {
        model.startMainActivity()
    }

    fun onDestroy() {

    }
}
