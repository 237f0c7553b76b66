/*
 * Robolectric tests check that ProfileActivity shows the profile held in Auth, and they drive its
 * change-password dialog against a local TestServer. In setUp, a 40×40 PNG is put into the profile
 * as Base64 before the activity is built, so the avatar size can be checked. The changePassword
 * helper opens the dialog, fills its three fields and submits. The cases check the stored
 * password, the request body and header, the local rejections and a server refusal.
 */
package ir.talrolor.gotracker.Activity.Profile

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import ir.talrolor.gotracker.DataModel.LoginModel
import ir.talrolor.gotracker.Fixtures
import ir.talrolor.gotracker.R
import ir.talrolor.gotracker.TestServer
import ir.talrolor.gotracker.Unit.Auth
import ir.talrolor.gotracker.Unit.SharedPreferenceHelper
import ir.talrolor.gotracker.waitFor
import ir.talrolor.gotracker.alert
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val server = TestServer()
    private lateinit var activity: ProfileActivity

    @Before
    fun setUp() {
        // A 40-pixel-wide bitmap is used so the avatar check can tell this image apart from any
        // other.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Auth.token = "tok-1"
        Auth.profile = Gson().fromJson(Fixtures.user, LoginModel::class.java).apply { photo = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT) }
        activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.server.shutdown()

    /**
     * The dialog is returned so the caller can check whether it stayed open after submit.
     */
    private fun changePassword(current: String, new: String, repeat: String): Dialog {
        activity.findViewById<View>(R.id.textView_passwordUpdate).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editText_currentPassword).setText(current)
        dialog.findViewById<EditText>(R.id.editText_newPassword).setText(new)
        dialog.findViewById<EditText>(R.id.editText_newPasswordRepeat).setText(repeat)
        dialog.findViewById<View>(R.id.textView_submit).performClick()
        return dialog
    }


    @Test
    fun showsTheUserAndChangesThePasswordThatTheNextLoginUses() {
        assertEquals("Ali Test", activity.findViewById<TextView>(R.id.textView_name).text.toString())
        assertEquals("09120000000", activity.findViewById<TextView>(R.id.textView_mobile).text.toString())
        assertEquals(40, (activity.findViewById<ImageView>(R.id.circleImageView).drawable as BitmapDrawable).bitmap.width)

        server.answer("POST profile/password", """{"status":1,"message":"","data":null}""")
        changePassword("123456", "4321", "4321")
        // The new password is saved only after the server accepts it, so this polls for the stored
        // value.
        waitFor { SharedPreferenceHelper.getString("password") == "4321" }
        assertEquals("current_password=123456&password=4321", server.request("profile/password")!!.body.readUtf8())
        // The Authorization header carries the raw token, with no scheme prefix.
        assertEquals("tok-1", server.request("profile/password")!!.getHeader("Authorization"))
        assertEquals(activity.getString(R.string.edit_password_done), alert())
    }

    @Test
    fun passwordChecksAndRefusal() {
        // A three-character current password is rejected with the invalid_repeatPassword text, and
        // the dialog stays open.
        val short = changePassword("123", "4321", "4321")
        assertEquals(activity.getString(R.string.invalid_repeatPassword), ShadowToast.getTextOfLatestToast())
        assertTrue(short.isShowing)
        // The toast is reset so that the next check cannot pass on the toast left over from the
        // first rejection.
        ShadowToast.reset()
        // Passwords that do not match show the same message and also send nothing.
        changePassword("123456", "4321", "4322")
        assertEquals(activity.getString(R.string.invalid_repeatPassword), ShadowToast.getTextOfLatestToast())
        assertNull(server.request("profile/password"))

        // A 422 reply with an errors array has its message, "wrong", shown in the alert.
        server.answer("POST profile/password", """{"errors":[{"field":"current_password","message":"wrong"}]}""", 422)
        changePassword("111111", "4321", "4321")
        waitFor { alert() == "wrong" }
        // After a refusal, no password is stored.
        assertEquals("", SharedPreferenceHelper.getString("password"))
    }
}
