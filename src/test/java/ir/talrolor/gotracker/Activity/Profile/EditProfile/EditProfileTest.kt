/*
 * Robolectric tests drive EditProfileActivity against a local TestServer and then check three
 * things: the recorded request bodies, what ends up in Auth and SharedPreferenceHelper, and which
 * activity starts next. Each test gets its own server, because JUnit builds a fresh instance per
 * test. setUp fills Auth with a token and the user fixture before the activity is built, and
 * tearDown shuts the server down. The cases cover saving a new name and mobile, the local checks
 * that block a request, and the storage permission not being asked again when it should not be.
 * The last case follows a picked photo through cropping, scaling, upload, storage and display.
 */
package ir.talrolor.gotracker.Activity.Profile.EditProfile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.gson.Gson
import com.theartofdev.edmodo.cropper.CropImage
import ir.talrolor.gotracker.Activity.Profile.ProfileActivity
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
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    private val server = TestServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The controller is kept as well as the activity, so the permission test can take the activity
     * through pause, stop and destroy.
     */
    private lateinit var screen: ActivityController<EditProfileActivity>
    private lateinit var activity: EditProfileActivity

    @Before
    fun setUp() {
        Auth.token = "tok-1"
        Auth.profile = Gson().fromJson(Fixtures.user, LoginModel::class.java)
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks.
        screen = Robolectric.buildActivity(EditProfileActivity::class.java).setup()
        activity = screen.get()
    }

    @After
    fun tearDown() = server.server.shutdown()

    /**
     * The update click is what triggers both validation and the request, so the fields must be
     * filled before it.
     */
    private fun update(name: String, mobile: String) {
        activity.findViewById<EditText>(R.id.editText_name).setText(name)
        activity.findViewById<EditText>(R.id.editText_phoneNumber).setText(mobile)
        activity.findViewById<View>(R.id.textView_update).performClick()
    }


    @Test
    fun nameAndMobileAreUpdatedOnTheServerAndStored() {
        // The stubbed reply carries the same name and mobile that are typed, so the stored profile
        // matches whether the app keeps the reply or the typed values.
        server.answer("PUT profile", Fixtures.profile.replace("Ali Test", "Ali New").replace("09120000000", "09121111111"))
        update("Ali New", "09121111111")
        // The request runs off the main thread, so this polls until the next activity has been
        // started.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(ProfileActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The body is form-encoded: the space in the new name is sent as %20.
        assertEquals("name=Ali%20New&mobile=09121111111", server.request("v1/profile")!!.body.readUtf8())
        assertEquals("Ali New", Auth.profile!!.name)
        // The profile is stored as JSON under "profile", and the mobile is also stored on its own
        // under "phoneNumber".
        assertEquals("09121111111", Gson().fromJson(SharedPreferenceHelper.getString("profile"), LoginModel::class.java).mobile)
        assertEquals("09121111111", SharedPreferenceHelper.getString("phoneNumber"))
    }

    @Test
    fun nameAndMobileChecks() {
        // A two-letter name fails the name check while a three-letter one passes it, and a
        // ten-digit mobile fails the phone check where eleven digits pass.
        update("Al", "09121111111")
        assertEquals(activity.getString(R.string.invalid_fullName), alert())
        update("Ali", "0912111111")
        assertEquals(activity.getString(R.string.invalid_phoneNumber), alert())
        // Neither rejected attempt reached the server.
        assertNull(server.request("profile"))
    }

    @Test
    fun storageIsNotAskedAgainOnceDeniedForGoodNorAfterLeaving() {
        activity.findViewById<View>(R.id.textView_changePic).performClick()
        val asked = { shadowOf(activity).lastRequestedPermission }
        val first = asked()
        // The denial is delivered by hand with two results, one for each storage permission the
        // photo test shows being asked.
        val deny = { activity.onRequestPermissionsResult(1909, first.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED)) }
        deny()
        assertEquals(activity.getString(R.string.file_permission), alert())
        // This runs main-looper tasks posted up to 3500 ms ahead, so a delayed re-request, if one
        // were posted, would already have been made.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)
        // lastRequestedPermission keeps the same object unless a new request is made, so identity
        // shows that nothing was asked.
        assertSame(first, asked())                                           // the system would show no dialog again

        // With the rationale flag on, a denial no longer counts as final, so this time a new
        // request is expected after the wait.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        deny()
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)
        val second = asked()
        assertTrue(second !== first)
        deny()
        // After the activity is destroyed, a third denial must not lead to any further request.
        screen.pause().stop().destroy()
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)
        assertSame(second, asked())
    }

    @Test
    fun aNewPhotoIsPickedScaledSentAndShown() {
        server.answer("PUT profile/photo", Fixtures.profile)
        activity.findViewById<View>(R.id.textView_changePic).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // Both storage permissions are asked in one request, READ before WRITE.
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // The shadow grant makes later permission checks pass, and the result callback still has
        // to be delivered by hand.
        shadowOf(activity).grantPermissions(*asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))

        // The picker is started for a result with CropImage's request code, so the picked image is
        // handed back through the cropper's result path.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, picker.requestCode)
        val file = File(activity.cacheDir, "picked.png")
        // The source image is 50×30 PNG, unlike the 200×200 that is checked after upload.
        file.outputStream().use { Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picker's result carries the file URI of the PNG written above.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        waitFor { Auth.profile!!.photo != null }
        // The body is "photo=" followed by URL-encoded Base64, so the prefix is removed and the
        // rest decoded before reading the image.
        val sent = URLDecoder.decode(server.request("profile/photo")!!.body.readUtf8().removePrefix("photo="), "UTF-8")
        val bytes = Base64.decode(sent, Base64.DEFAULT)
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Whatever the 50×30 input, the uploaded image is 200×200.
        assertEquals(listOf(200, 200), listOf(decoded.width, decoded.height))
        // The profile in memory keeps exactly the Base64 string that was sent.
        assertEquals(sent, Auth.profile!!.photo)
        assertTrue(SharedPreferenceHelper.getString("profile").contains("\"photo\""))
        // The avatar view now shows the scaled 200-pixel bitmap.
        assertEquals(200, (activity.findViewById<ImageView>(R.id.circleImageView).drawable as BitmapDrawable).bitmap.width)

        activity.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.imageView_back).performClick()
        assertEquals(ProfileActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
