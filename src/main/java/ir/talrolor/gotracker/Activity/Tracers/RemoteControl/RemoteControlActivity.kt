/*
 * Reads the TracerModel passed under the "tracer" intent extra and shows a RemoteControlView built
 * from it as the whole screen; that view handles all user interaction.
 */
package ir.talrolor.gotracker.Activity.Tracers.RemoteControl

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.talrolor.gotracker.DataModel.TracerModel

class RemoteControlActivity : AppCompatActivity() {
    lateinit var view: RemoteControlView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tracerModel = intent.getSerializableExtra("tracer") as TracerModel
        view = RemoteControlView(this, tracerModel)
        setContentView(view)
    }
}
