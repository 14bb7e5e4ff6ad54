/*
 * Drives the profile page of EditProfileActivity against the server from TestServer.restart(),
 * signed in as member 1. open() passes "editUserProfile" together with a User built from the
 * Store's own JSON for that member, so the form starts from what the server holds. save() calls
 * the fragment's onOptionsItemSelected directly with the action_save id. Each test then checks the
 * toast, whether the activity finished, the Store's profile, getUser() and the result intent. The
 * image tests choose a row of the picker dialog with chooseItem and feed the started activity's
 * result back through receiveResult.
 */
package wv.wasabistables.com.wasabistables.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.view.CardsListFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit.EditProfileFragment
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.waitUntil
import java.io.File

/** Edit profile: the form, its checks, save, the country branch, the password change and the image uploads. */
@RunWith(RobolectricTestRunner::class)
class EditProfileJobsTest {
    private lateinit var store: Store
    private val app get() = RuntimeEnvironment.getApplication()
    private val ann get() = store.member(1)!!

    @Before
    fun setUp() {
        store = TestServer.restart()
        signIn(store, "token-ann")
    }

    /**
     * Serialises the Store's JSON for member 1 with Gson and reads it back as the app's User
     * class, the form the server's reply takes.
     */
    private fun user(): User = Gson().run { fromJson(toJson(store.userJson(ann)), User::class.java) }

    private fun open(): EditProfileActivity = Robolectric.buildActivity(EditProfileActivity::class.java,
        Intent(app, EditProfileActivity::class.java).putExtra("loadFragment", "editUserProfile").putExtra("user", user()))
        .setup().get()

    private fun fragment(a: EditProfileActivity): Fragment = a.supportFragmentManager.findFragmentById(R.id.edit_profile_container)!!

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun save(a: EditProfileActivity) {
        // A RoboMenuItem with the action_save id saves without any menu being inflated or tapped.
        fragment(a).onOptionsItemSelected(RoboMenuItem(R.id.action_save))
    }

    /** Picks [item] in a MaterialSpinner as a tap in its list does. */
    private fun pick(spinner: com.jaredrummler.materialspinner.MaterialSpinner, item: String) {
        val list = spinner.listView
        // Unlike the spinner helper in SignUpTest, this compares items with == rather than
        // toString(), and uses the position as the item id.
        val pos = (0 until list.adapter.count).first { list.adapter.getItem(it) == item }
        list.performItemClick(null, pos, pos.toLong())
    }

    /**
     * Reads the newest dialog as an AppCompat AlertDialog and clicks row i of its list. The tests
     * use row 1 for the gallery and row 0 for the camera.
     */
    private fun chooseItem(i: Int) =
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, i, i.toLong())

    @Test
    fun formFilledThenSavedWithAnotherCountry() {
        val a = open()
        assertTrue(fragment(a) is EditProfileFragment)
        assertEquals("Ann", a.findViewById<EditText>(R.id.firstNameEditTextEditProfile).text.toString())
        assertEquals("ann@example.com", a.findViewById<EditText>(R.id.emailEditTextEditProfile).text.toString())

        type(a, R.id.firstNameEditTextEditProfile, "Annie")
        pick(a.findViewById(R.id.countrySpinnerEditProfile), "Canada")
        type(a, R.id.provinceEditTextEditProfile, "Ontario")
        save(a)
        // A successful save finishes the activity, which is why the test waits on isFinishing.
        waitUntil { a.isFinishing }
        assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast())
        assertEquals("Annie", ann.profile["firstName"])
        assertEquals("Canada", ann.profile["country"])
        assertEquals("Ontario", ann.profile["province"])
        // Moving to Canada clears the state and stores the province, and the copy of the user on
        // the device takes the new country.
        assertNull(ann.profile["state"])
        assertEquals("Canada", getUser().country)
        // The result intent carries the updated User for the screen that opened this one.
        assertEquals("Annie", shadowOf(a).resultIntent.getParcelableExtra<User>("user")!!.firstName)
    }

    @Test
    fun fieldChecksAndServerRefusalsAreShown() {
        val a = open()
        type(a, R.id.emailEditTextEditProfile, "not-an-email")
        save(a)
        // A malformed email is caught on the device, so its toast is already showing without any
        // wait.
        assertEquals(app.getString(R.string.please_check_your_email), ShadowToast.getTextOfLatestToast())

        type(a, R.id.emailEditTextEditProfile, "bob@example.com")
        save(a)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.email_already_in_use) }

        type(a, R.id.emailEditTextEditProfile, "ann@example.com")
        // "A" passes the checks on the device, and the server refuses it with first_name_short.
        type(a, R.id.firstNameEditTextEditProfile, "A")
        save(a)
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.first_name_short) }
        // After all three refusals the activity stays open and the stored first name is unchanged.
        assertFalse(a.isFinishing)
        assertEquals("Ann", ann.profile["firstName"])
    }

    @Test
    fun passwordChangeRefusedOnWrongCurrentThenSent() {
        val a = open()
        type(a, R.id.currentPasswordEditTextEditProfile, "wrongpass1")
        type(a, R.id.newPasswordEditTextEditProfile, "newsecret99")
        type(a, R.id.reenterNewPasswordEditTextEditProfile, "newsecret99")
        save(a)
        // A wrong current password is refused, and the stored password stays secret123.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Please check your password." }
        assertEquals("secret123", ann.password)

        // Only the current password is retyped; the new password and its confirmation are still in
        // their fields.
        type(a, R.id.currentPasswordEditTextEditProfile, "secret123")
        save(a)
        waitUntil { a.isFinishing }
        assertEquals("newsecret99", ann.password)
    }

    @Test
    fun newPasswordsThatDifferAreNotSent() {
        val a = open()
        type(a, R.id.currentPasswordEditTextEditProfile, "secret123")
        type(a, R.id.newPasswordEditTextEditProfile, "newsecret99")
        type(a, R.id.reenterNewPasswordEditTextEditProfile, "newsecret98")
        // The mismatch is shown on the confirmation field as soon as it is typed, before any save.
        assertEquals(app.getString(R.string.passwords_must_be_same),
            a.findViewById<TextInputLayout>(R.id.reenterNewPasswordEditProfile).error)
        save(a)
        // Runs any queued work so that a request, had one been sent, could take effect before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(a.isFinishing)
        assertEquals("secret123", ann.password)

        // A confirmation that matched and was then cleared asks for the new password again
        type(a, R.id.reenterNewPasswordEditTextEditProfile, "newsecret99")
        type(a, R.id.reenterNewPasswordEditTextEditProfile, "")
        save(a)
        // With the confirmation emptied, the error appears on the new-password field, not on the
        // confirmation field.
        assertEquals(app.getString(R.string.please_enter_new_password),
            a.findViewById<TextInputLayout>(R.id.newPasswordEditProfile).error)
        // Allows time for a reply coming from another thread before asserting that nothing was
        // saved.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(a.isFinishing)
        assertEquals("secret123", ann.password)
    }

    @Test
    fun coverFromGalleryAndAvatarFromCameraUploaded() {
        val a = open()
        // A three-byte file whose contents the test later looks for among the Store's files.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        a.findViewById<android.view.View>(R.id.changeCoverLayout).performClick()
        chooseItem(1)
        // The gallery was started for a result; the file Uri is returned as its data with
        // RESULT_OK.
        val gallery = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The cover is stored under a path starting "@/files/cover-1-", and its bytes reach the
        // Store.
        waitUntil { ann.profile["cover"].toString().startsWith("@/files/cover-1-") }
        assertTrue(store.files.values.any { it.contentEquals(byteArrayOf(1, 2, 3)) })

        // Camera: the permission is asked first; once granted, the camera writes into a new media entry.
        a.findViewById<android.view.View>(R.id.pickProfileImageEditProfile).performClick()
        chooseItem(0)
        // The camera row first asks for permissions and starts nothing until they are granted.
        val asked = shadowOf(a).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // IntArray fills with 0, which is PackageManager.PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val capture = shadowOf(a).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera writes the photo into the file of the media entry it was given.
        a.contentResolver.query(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
            .use { it.moveToFirst(); File(it.getString(0)) }.apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(4, 5, 6))
        // The result Intent carries no data, because the photo is already in the output entry.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        // The wait covers both the Store's avatar and the copy of the user on the device, since
        // either could be updated first.
        waitUntil { ann.profile["avatar"].toString().startsWith("@/files/avatar-1-") && getUser().avatar.orEmpty().contains("avatar-1-") }
        assertTrue(store.files.values.any { it.contentEquals(byteArrayOf(4, 5, 6)) })
        assertTrue(shadowOf(a).resultIntent.getParcelableExtra<User>("user")!!.avatar!!.contains("avatar-1-"))
    }

    @Test
    fun myCardsOpensTheCardsList() {
        val a = open()
        // Pending transactions are run so the cards list is in the container when it is checked.
        a.findViewById<android.view.View>(R.id.myCardsTextView).performClick()
        a.supportFragmentManager.executePendingTransactions()
        assertTrue(fragment(a) is CardsListFragment)
    }
}
