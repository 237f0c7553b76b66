/*
 * Runs the launch screen. It goes full screen, builds SplashView and SplashModel, and gives both
 * to SplashPresenter, whose onCreate starts the rest of the flow; destroy is passed on to the
 * presenter.
 */
package ir.talrolor.gotracker.Activity.Splash

import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    // variables
    lateinit var view: SplashView
    lateinit var model: SplashModel
    lateinit var presenter: SplashPresenter


    // methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /* set full screen */
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The no-title request above must come before setContentView, which is called further
        // down; this flag then hides the status bar while the splash shows.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        /* initialize view, model and presenter */
        view = SplashView(this)
        model = SplashModel(this)
        setContentView(view)
        presenter = SplashPresenter(view, model)
        presenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()

        /* finalize presenter */
        presenter.onDestroy()
    }
}
