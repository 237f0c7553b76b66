/*
 * Turns the About screen's contact actions into intents started from the held Activity: fixed web
 * links, a link built from a support id, a dialer entry, and a chat link built from a phone
 * number.
 */
package ir.talrolor.gotracker.Activity.About

import android.app.Activity
import android.content.Intent
import android.net.Uri
import ir.talrolor.gotracker.Unit.StringServices

/**
 * Opens the contact links and numbers that AboutPresenter hands over.
 */
class AboutModel(private val activity: Activity) {

    private lateinit var presenter: AboutPresenter

    fun setPresenter(presenter: AboutPresenter) {
        this.presenter = presenter
    }

    /**
     * ACTION_VIEW on an https URI lets the system choose an app that handles the link.
     */
    private fun startLinkIntent(link: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    fun startWebSiteIntent() {
        startLinkIntent("https://tracking-service.example")
    }

    fun startTelegramChanelIntent() {
        startLinkIntent("https://telegram.me/example_channel")
    }

    fun startInstagramIntent() {
        startLinkIntent("https://instagram.com/example_page")
    }

    fun startCallSupportTeleIntent(id: String) {
        startLinkIntent("https://telegram.me/$id")
    }

    fun startCallSupportPhoneIntent(phone: String) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        activity.startActivity(Intent(Intent.ACTION_DIAL, StringServices.ussdToCallableUri(phone)))
    }

    // The numbers come without their leading zero, so the country code goes in front.
    fun startCallSupportWhatsAppIntent(phone: String) {
        startLinkIntent("https://wa.me/+98$phone")
    }
}
