/*
 * Hosts the main screen. It builds MainView and MainModel, joins them through MainPresenter, and
 * passes the activity lifecycle on to the view's MapView, which a MapView needs when it is used
 * outside a fragment. It also keeps the screen on, asks for notification permission on Android 13
 * and later, and exits only on a second back press within two seconds.
 */
package ir.talrolor.gotracker.Activity.Main

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class MainActivity : AppCompatActivity() {
    private val TIME_DELAY = 2000
    private var back_pressed = 0L
    lateinit var model : MainModel
    lateinit var presenter : MainPresenter
    lateinit var view : MainView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = MainView(this)
        model = MainModel(this)

        setContentView(view)
        // MapView gets the saved state so it can restore the map it had.
        view.mapView.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        presenter = MainPresenter(view, model)
        presenter.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    1
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        view.mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        view.mapView.onResume()
    }

    /**
     * Pause and stop reach the map before super, the reverse of start and resume.
     */
    override fun onPause() {
        view.mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        view.mapView.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view.mapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view.mapView.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        view.mapView.onDestroy()
        presenter.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // When MainView handles back itself, the exit timer is left as it was.
        if(!view.onBackPressed()){
            // Example: a press at 10,000 ms shows the toast. A second press at 11,500 ms is within
            // 2000 ms and exits. A second press at 12,500 ms shows the toast again.
            if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
                super.onBackPressed()
            } else {
                val myToast = Toast.makeText(
                    baseContext,
                    "برای خروج بار دیگر دکمه بازگشت را لمس کنید.",
                    Toast.LENGTH_SHORT
                )
                myToast.show()
            }
            // Every unhandled press restarts the two-second window.
            back_pressed = System.currentTimeMillis()
        }
    }
}
