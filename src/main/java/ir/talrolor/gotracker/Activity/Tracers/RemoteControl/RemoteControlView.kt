/*
 * Builds the remote-control screen for one tracer. It inflates the layout into itself, sets the
 * toolbar title and the back action, and wires two buttons. Each button hands a fixed relay
 * command to an SMS app addressed to the tracer's SIM number.
 */
package ir.talrolor.gotracker.Activity.Tracers.RemoteControl

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.view.View
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.DataModel.TracerModel
import ir.talrolor.gotracker.R

class RemoteControlView(private val activity: Activity, private val tracer: TracerModel) : BaseView(activity) {
    init {
        inflate(context, R.layout.activity_remote_control, this)
        findViewById<View>(R.id.toolbar).findViewById<VazirTextView>(R.id.textView_title).text = "ریموت خودرو"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imageView_back).setOnClickListener { activity.onBackPressed() }
        findViewById<VazirTextView>(R.id.textView_close).setOnClickListener {
            sendSMS("RELAY,1#")
        }
        findViewById<VazirTextView>(R.id.textView_open).setOnClickListener {
            sendSMS("RELAY,0#")
        }
    }

    /**
     * Uses ACTION_SENDTO with an smsto: URI, so a messaging app opens with the command prefilled
     * through the sms_body extra; nothing goes over the network here.
     */
    private fun sendSMS(command: String) {
        val uri = Uri.parse("smsto:" + tracer.simNumber)
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.putExtra("sms_body", command)
        activity.startActivity(intent)
    }
}
