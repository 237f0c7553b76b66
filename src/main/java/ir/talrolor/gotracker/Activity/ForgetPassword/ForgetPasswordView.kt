/*
 * Inflates the forgot-password layout and passes clicks to the presenter. It switches between two
 * modes: entering a phone number, and entering the received code plus a new password. Each
 * clickable widget carries a ClickedItemType tag, and one onClick dispatches on that tag. Entering
 * reset mode plays a one-second fill animation on the progress bar, then starts a two-minute
 * countdown that shows the try-again button when it ends. setPresenter must be called before any
 * click.
 */
package ir.talrolor.gotracker.Activity.ForgetPassword

import android.app.Activity
import android.os.CountDownTimer
import android.text.InputType
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import ir.talrolor.gotracker.Activity.BaseView
import ir.talrolor.gotracker.CustomView.VazirEditText
import ir.talrolor.gotracker.CustomView.VazirTextView
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.Unit.ProgressBarAnimation

class ForgetPasswordView(private val activity: Activity): BaseView(activity), View.OnClickListener {

    /**
     * True while the code and new-password fields are shown; it decides whether the main button
     * resets the password or requests a code.
     */
    private var isResetPasswordShown=false
    /**
     * Tracks whether the new password shows as plain text; it flips on every eye-icon click.
     */
    private var isPasswordShown=false

    private lateinit var presenter:ForgetPasswordPresenter
    private enum class ClickedItemType{ GET_CODE_LOGIN, CANCEL, TRY_AGAIN, SHOW_PASSWORD}
    init {
        inflate(context, R.layout.activity_forget_password,this)


        // onClick reads these tags back; a clickable view without one of these tags would make the
        // cast there fail.
        findViewById<VazirTextView>(R.id.textView_getCode_login).tag=ClickedItemType.GET_CODE_LOGIN
        findViewById<VazirTextView>(R.id.textView_cancel).tag=ClickedItemType.CANCEL
        findViewById<VazirTextView>(R.id.textView_tryAgain).tag=ClickedItemType.TRY_AGAIN
        findViewById<ImageView>(R.id.imageView_showPassword).tag=ClickedItemType.SHOW_PASSWORD

        findViewById<VazirTextView>(R.id.textView_getCode_login).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_cancel).setOnClickListener(this)
        findViewById<VazirTextView>(R.id.textView_tryAgain).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageView_showPassword).setOnClickListener(this)

    }

    fun setPresenter(presenter: ForgetPasswordPresenter){
        this.presenter=presenter
    }

    override fun onClick(v: View?) {

        when(v?.tag as ClickedItemType){
            ClickedItemType.GET_CODE_LOGIN->{
                // In reset mode the phone row is hidden, but its text is still read and sent.
                if (isResetPasswordShown){
                    presenter.onResetPassword(findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString()
                        ,findViewById<VazirEditText>(R.id.editText_newPassword).text.toString()
                        ,findViewById<VazirEditText>(R.id.editText_code).text.toString())
                }
                else{
                    presenter.onGetCode(findViewById<VazirEditText>(R.id.editText_phoneNumber).text.toString())
                }
            }
            ClickedItemType.TRY_AGAIN->{
                presenter.onTryAgain()
            }
            ClickedItemType.CANCEL->{
                presenter.onCancel()
            }
            ClickedItemType.SHOW_PASSWORD->{
                // Switches between masked and visible password input and changes the hint to
                // match.
                if (isPasswordShown){
                    findViewById<VazirEditText>(R.id.editText_newPassword).inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_newPassword).hint="****"
                }
                else{
                    findViewById<VazirEditText>(R.id.editText_newPassword).inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    findViewById<VazirEditText>(R.id.editText_newPassword).hint="1 2 3 4"
                }

                isPasswordShown=!isPasswordShown
            }

        }
    }
    /**
     * Try-again is not touched here; within this class it becomes visible only in the countdown's
     * onFinish.
     */
    fun resetPasswordMode(){
        isResetPasswordShown=true
        findViewById<VazirTextView>(R.id.textView_getCode_login).text="تغییر رمز عبور"
        findViewById<VazirTextView>(R.id.textView_subtitle).text="کد دریافتی و رمز عبور جدید خود را وارد کنید."
        findViewById<LinearLayout>(R.id.linearLayout_code).visibility=View.VISIBLE
        findViewById<LinearLayout>(R.id.linearLayout_newPassword).visibility=View.VISIBLE
        findViewById<LinearLayout>(R.id.linearLayout_phoneNumber).visibility=View.GONE

        startTimer()
    }
    /**
     * Restores the phone-number step and hides try-again again, so a new code can be requested.
     */
    fun forgetPasswordMode(){
        isResetPasswordShown=false
        findViewById<VazirTextView>(R.id.textView_getCode_login).text="دریافت کد"
        findViewById<VazirTextView>(R.id.textView_subtitle).text="جهت دریافت کد، شماره موبایل خود را وارد کنید."
        findViewById<LinearLayout>(R.id.linearLayout_code).visibility=View.GONE
        findViewById<LinearLayout>(R.id.linearLayout_newPassword).visibility=View.GONE
        findViewById<VazirTextView>(R.id.textView_tryAgain).visibility=View.GONE
        findViewById<LinearLayout>(R.id.linearLayout_phoneNumber).visibility=View.VISIBLE

    }
    private fun startTimer(){
        // Counts down 120000 ms in 1000 ms ticks.
        val timer = object : CountDownTimer(2 * 60 * 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var time=(millisUntilFinished/1000).toInt()
                // Maps the remaining seconds onto the bar: 120 s gives 100, 60 s gives 50, and 1 s
                // gives 0.
                findViewById<ProgressBar>(R.id.progressBar).progress=(time /1.2).toInt()

                val seconds = time % 60
                // Formats the time as minutes : seconds with the seconds padded to two digits; for
                // example, 65 s gives 1 : 05.
                val minutes = time % 3600 / 60
                val second = if (seconds < 10) "0$seconds" else seconds
                findViewById<VazirTextView>(R.id.textView_timer).text="${minutes} : $second"
            }
            override fun onFinish() {
                findViewById<ProgressBar>(R.id.progressBar).progress=0
                findViewById<VazirTextView>(R.id.textView_timer).text="0"
                findViewById<VazirTextView>(R.id.textView_tryAgain).visibility=View.VISIBLE

            }
        }
        // The bar is first animated from 0 to 100 over 1000 ms; the countdown starts only when
        // that animation ends.
        val progressBar= findViewById<ProgressBar>(R.id.progressBar)
        val progressBarAnimation = ProgressBarAnimation(progressBar, 0f, 100f)
        progressBarAnimation.duration = 1000
        progressBarAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                timer.start()
            }
            // Shows the full two-minute value while the fill animation runs.
            override fun onAnimationStart(animation: Animation) {
                findViewById<VazirTextView>(R.id.textView_timer).text="2 : 00"
            }
        })
        findViewById<ProgressBar>(R.id.progressBar).startAnimation(progressBarAnimation)
    }

    /**
     * Implemented by the presenter, which receives the raw field text and does its own checks.
     */
    interface OnViewActionListener{
        fun onGetCode(phoneNumber: String)
        fun onTryAgain()
        fun onResetPassword(phoneNumber: String,newPassword:String,smsCode: String)
        fun onCancel()
    }
}
