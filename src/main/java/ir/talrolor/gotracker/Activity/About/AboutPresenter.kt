/*
 * Receives contact actions from AboutView and passes each one to a model method. For support
 * actions it adds a fixed handle or number, so the view never deals with those values.
 */
package ir.talrolor.gotracker.Activity.About

class AboutPresenter(
    private val view: AboutView,
    private val model: AboutModel
) : AboutView.OnViewActionListener {

    /**
     * Registers this presenter on both the view and the model. Until this runs, any view click
     * that reaches the presenter fails because the view's lateinit presenter field is still unset.
     */
    fun onCreate() {
        view.setPresenter(this)
        model.setPresenter(this)
    }

    override fun onInstagram() {
        model.startInstagramIntent()
    }

    override fun onTelegramChanel() {
        model.startTelegramChanelIntent()
    }

    override fun onWeb() {
        model.startWebSiteIntent()
    }

    override fun onSupportTele1() {
        model.startCallSupportTeleIntent("example_support")
    }

    override fun onSupportTele2() {
        model.startCallSupportTeleIntent("example_support2")
    }

    override fun onSupportPhone1() {
        model.startCallSupportPhoneIntent("09000000001")
    }

    override fun onSupportPhone2() {
        model.startCallSupportPhoneIntent("09000000002")
    }

    override fun onSupportPhone3() {
        model.startCallSupportPhoneIntent("09000000003")
    }

    override fun onSupportWhatsApp1() {
        model.startCallSupportWhatsAppIntent("9000000001")
    }

    override fun onSupportWhatsApp2() {
        model.startCallSupportWhatsAppIntent("9000000002")
    }

    fun onDestroy() {

    }
}
