/*
 * Robolectric tests that drive the app's start, sign-in, sign-out and device-registration screens
 * against the in-process stub server. Each test starts from a restarted server holding the seed
 * data. It builds Activities directly, reads the Intents they start from the application's shadow,
 * and checks saved preferences and the store's state. Work that goes over the network is awaited
 * with waitUntil. idle runs the main looper for a fixed spell to let callbacks that are still
 * pending land. Several tests change the store directly, for example by expiring a token or
 * editing a profile, to set up server-side conditions before acting.
 */
package wv.wasabistables.com.wasabistables.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.Token
import java.time.Instant
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.type
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.common.extensions.getLastEmail
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.isFirstLaunch
import wv.wasabistables.com.wasabistables.common.extensions.isLimitedMode
import wv.wasabistables.com.wasabistables.common.extensions.saveUserToken
import wv.wasabistables.com.wasabistables.common.extensions.setFirstLaunch
import wv.wasabistables.com.wasabistables.common.extensions.silentUserUpdate
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity
import wv.wasabistables.com.wasabistables.flow.auth.forgotpassword.ForgotPasswordFragment
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.auth.signin.view.SignInFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.flow.onboarding.OnBoardingActivity
import wv.wasabistables.com.wasabistables.flow.onboarding.SplashActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.waitUntil

/** The start and sign-in jobs, run from the app's own Activities against the stub server. */
@RunWith(RobolectricTestRunner::class)
class StartAuthJobsTest {
    /**
     * The fresh seed state returned by restart. Tests both read it and edit it in place.
     */
    private lateinit var store: Store
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        store = TestServer.restart()
        // This flag lives on the class rather than on an instance, so it outlives one test's
        // Activities. It is set back to false before every test.
        MainActivity.alive = false
    }

    /**
     * setup() takes the Activity through create, start, postCreate, resume and visible, so views
     * and fragments exist when this returns.
     */
    private fun <A : Activity> start(cls: Class<A>, intent: Intent = Intent(app, cls)): A =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Each call removes one Intent from the application's queue of started Activities, and null
     * means the queue is empty. The order of calls therefore matters.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * A null Intent gives a null class name, so the assert also fails when nothing was started.
     */
    private fun Intent?.opens(cls: Class<*>) = assertEquals(cls.name, this?.component?.className)

    /**
     * performClick returns true only if a click listener is attached, so this also checks that the
     * view is wired.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /**
     * Twenty rounds with a 25 ms sleep each, about half a second, so background work has time to
     * post its results back to the main thread.
     */
    private fun idle() = repeat(20) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(25) }

    private fun text(id: Int) = app.getString(id)

    // --- The jobs ---

    @Test
    fun firstLaunchShowsOnboardingLaterLaunchesLogin() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val first = start(SplashActivity::class.java, launch)
        started().opens(OnBoardingActivity::class.java)
        // SplashActivity finishes itself once it has routed.
        assertTrue(first.isFinishing)
        // The same launch Intent now leads to LoginActivity, so the first start changed the state
        // that picks the route.
        start(SplashActivity::class.java, launch)
        started().opens(LoginActivity::class.java)
    }

    @Test
    fun lastOnboardingSlideLeadsToLogin() {
        val onboarding = start(OnBoardingActivity::class.java)
        val pager = onboarding.findViewById<ViewPager>(R.id.viewPager)
        // Four slides, so index 3 is the last one.
        assertEquals(4, pager.adapter!!.count)
        pager.currentItem = 3
        idle()
        // Each slide fragment has its own action button. single() also asserts that exactly one of
        // them is visible, the one on the last slide.
        val action = onboarding.supportFragmentManager.fragments
            .map { it.requireView().findViewById<Button>(R.id.action) }.single { it.visibility == View.VISIBLE }
        assertTrue(action.performClick())
        val login = started()
        login.opens(LoginActivity::class.java)
        // The flag is tested by bit mask, since other flags may be set alongside it.
        assertTrue(login!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(onboarding.isFinishing)
    }

    @Test
    fun loginRoutesByTokenAndFirstLaunch() {
        // First launch, no token: the dark sign-in with its video and Skip.
        val first = start(LoginActivity::class.java)
        // On a first launch with no token, the login screen stays and starts nothing.
        assertNull(started())
        val signIn = first.supportFragmentManager.findFragmentByTag(SignInFragment.TAG)!!
        assertEquals(View.VISIBLE, signIn.requireView().findViewById<View>(R.id.videoView).visibility)
        assertNotNull(first.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.skip))
        // Not the first launch, no token: the main screen as a guest.
        setFirstLaunch(false)
        val guest = start(LoginActivity::class.java)
        started().opens(MainActivity::class.java)
        assertTrue(guest.isFinishing)
        // A saved token: the main screen.
        setFirstLaunch(true)
        // First launch is set back to true here, yet the saved token still routes to MainActivity.
        // A token takes precedence over the first-launch flag.
        saveUserToken("token-bob")
        val member = start(LoginActivity::class.java)
        started().opens(MainActivity::class.java)
        assertTrue(member.isFinishing)
    }

    @Test
    fun signInSavesUserAndTokenAndOpensMain() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.emailEditTextSignIn, "bob@example.com")
        login.type(R.id.passwordEditTextSignIn, "secret123")
        login.click(R.id.buttonSignIn)
        // Sign-in is a request to the stub server, so the test waits for the screen to finish
        // rather than idling a fixed time.
        waitUntil { login.isFinishing }
        val main = started()
        main.opens(MainActivity::class.java)
        assertEquals("bob@example.com", main!!.getParcelableExtra<User>("user")!!.email)
        // The saved token maps in the store to member 2, the member with this email.
        assertEquals(2, store.tokens[getUserToken()]!!.memberId)
        assertEquals("Bob", getUser().firstName)
        assertEquals("bob@example.com", getLastEmail())
        // A plain click signs in normally; the long press in longPressSignsInInLimitedMode gives
        // limited mode.
        assertFalse(isLimitedMode())
        assertFalse(isFirstLaunch())
    }

    @Test
    fun signingInAgainAfterThisDeviceWasRegisteredSucceeds() {
        signIn(store, "token-bob")
        start(MainActivity::class.java)
        // Device registration is sent in the background after MainActivity starts.
        waitUntil { store.memberByEmail("bob@example.com")!!.devices.isNotEmpty() }
        // Lets leftover callbacks from MainActivity land before the token is expired.
        idle()
        // The session expires; the member signs in again on this device
        store.tokens["token-bob"] = Token(2, Instant.now().minusSeconds(60))
        val login = start(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra("loginMode", "mode_sign_in"))
        login.type(R.id.emailEditTextSignIn, "bob@example.com")
        login.type(R.id.passwordEditTextSignIn, "secret123")
        login.click(R.id.buttonSignIn)
        waitUntil { login.isFinishing }
        // A fresh sign-in must replace the expired token with a new one that maps to the same
        // member.
        assertNotEquals("token-bob", getUserToken())
        assertEquals(2, store.tokens[getUserToken()]!!.memberId)
    }

    @Test
    fun longPressSignsInInLimitedMode() {
        val login = start(LoginActivity::class.java)
        login.type(R.id.emailEditTextSignIn, "bob@example.com")
        login.type(R.id.passwordEditTextSignIn, "secret123")
        assertTrue(login.findViewById<View>(R.id.buttonSignIn).performLongClick())
        waitUntil { login.isFinishing }
        started().opens(MainActivity::class.java)
        assertTrue(isLimitedMode())
    }

    @Test
    fun skipOpensMainAsGuest() {
        val login = start(LoginActivity::class.java)
        // Fires the Skip menu item as if it were tapped.
        login.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.skip, 0)
        started().opens(MainActivity::class.java)
        assertTrue(login.isFinishing)
        assertFalse(isFirstLaunch())
        // A guest has no token saved.
        assertNull(getUserToken())
    }

    @Test
    fun forgotPasswordSendsTheResetMail() {
        val login = start(LoginActivity::class.java)
        login.click(R.id.forgotPasswordSignIn)
        idle()
        // An unknown email gets the error toast first. The store then lists only bob, so a refused
        // request is not recorded as a reset.
        login.type(R.id.emailEditTextForgotPassword, "nobody@example.com")
        login.click(R.id.buttonForgotPassword)
        waitUntil { ShadowToast.getTextOfLatestToast() == text(R.string.error_email_forgot_password) }
        login.type(R.id.emailEditTextForgotPassword, "bob@example.com")
        login.click(R.id.buttonForgotPassword)
        waitUntil { ShadowToast.getTextOfLatestToast() == text(R.string.forgot_password_success) }
        assertEquals(listOf("bob@example.com"), store.passwordResets)
        idle()
        // After success the forgot-password fragment is removed from the login screen.
        assertNull(login.supportFragmentManager.findFragmentByTag(ForgotPasswordFragment.TAG))
    }

    @Test
    fun expiredTokenSendsToSignInAndBack() {
        signIn(store, "token-ann-expired")
        start(MainActivity::class.java)
        var signInIntent: Intent? = null
        waitUntil {
            // Drains the queued Intents until one opens LoginActivity. Intents passed over on the
            // way are discarded, and waitUntil repeats the drain until the sign-in Intent appears.
            generateSequence { started() }.firstOrNull { it.component?.className == LoginActivity::class.java.name }
                ?.let { signInIntent = it }
            signInIntent != null
        }
        assertEquals("mode_sign_in", signInIntent!!.getStringExtra("loginMode"))
        assertTrue(ShadowToast.showedToast(text(R.string.expired_auth_code)))
        // The sign-in screen hands the new user back to the main screen.
        val login = start(LoginActivity::class.java, signInIntent!!)
        login.type(R.id.emailEditTextSignIn, "ann@example.com")
        login.type(R.id.passwordEditTextSignIn, "secret123")
        login.click(R.id.buttonSignIn)
        waitUntil { login.isFinishing }
        // Opened in mode_sign_in from the main screen, the login screen returns its user as a
        // result rather than starting MainActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("ann@example.com", shadowOf(login).resultIntent.getParcelableExtra<User>("user")!!.email)
        assertEquals(1, store.tokens[getUserToken()]!!.memberId)
    }

    @Test
    fun logoutRemovesTheDeviceClearsPrefsAndOpensLogin() {
        signIn(store, "token-bob")
        start(MainActivity::class.java)
        val bob = store.memberByEmail("bob@example.com")!!
        waitUntil { bob.devices.isNotEmpty() }
        val settings = start(EditProfileActivity::class.java,
            Intent(app, EditProfileActivity::class.java).putExtra("loadFragment", "editUserSettings"))
        // Drains every Intent queued so far, so the started() below returns the one sent by
        // logging out.
        generateSequence { started() }.count()
        settings.click(R.id.logOutLayout)
        // Logging out asks for confirmation first; this presses its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val login = started()
        login.opens(LoginActivity::class.java)
        // NEW_TASK is checked by bit mask, since other flags may be set with it.
        assertTrue(login!!.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNull(getUserToken())
        // After logout getUser still returns a User object, but one with no id.
        assertNull(getUser().id)
        // The device is removed on the server after the screen change, so the test waits for it.
        waitUntil { bob.devices.isEmpty() }
    }

    @Test
    fun mainScreenRegistersThisDeviceOnce() {
        signIn(store, "token-bob")
        val bob = store.memberByEmail("bob@example.com")!!
        start(MainActivity::class.java)
        waitUntil { bob.devices.size == 1 }
        // A second MainActivity start for the same member must not add a second device. idle gives
        // any late registration time to arrive before counting.
        start(MainActivity::class.java)
        idle()
        assertEquals(1, bob.devices.size)
        assertEquals("android", bob.devices[0].type)
    }

    @Test
    fun silentUpdateRefreshesTheSavedUser() {
        signIn(store, "token-bob")
        // The profile is changed only in the store, so the new name can reach the saved user only
        // through silentUserUpdate's request.
        store.memberByEmail("bob@example.com")!!.profile["firstName"] = "Robert"
        silentUserUpdate()
        waitUntil { getUser().firstName == "Robert" }
    }

    // --- The rules they rest on ---

    @Test
    fun signInRejectsBadInputAndWrongCredentials() {
        val login = start(LoginActivity::class.java)
        val button = login.findViewById<View>(R.id.buttonSignIn)
        login.type(R.id.emailEditTextSignIn, "bob@")
        // Validation runs as the text changes, with no click: the error shows and the button is
        // disabled at once.
        assertEquals(text(R.string.please_enter_valid_email), login.findViewById<TextInputLayout>(R.id.emailSignIn).error)
        assertFalse(button.isEnabled)
        login.type(R.id.emailEditTextSignIn, "bob@example.com")
        login.type(R.id.passwordEditTextSignIn, "wrong-password")
        assertTrue(button.isEnabled)
        login.click(R.id.buttonSignIn)
        waitUntil { ShadowToast.getTextOfLatestToast() == text(R.string.invalid_user_credentials) }
        assertNull(getUserToken())
        assertFalse(login.isFinishing)
        // Emptying the email disables the button again, even after a failed attempt.
        login.type(R.id.emailEditTextSignIn, "")
        assertFalse(button.isEnabled)
    }
}
