/*
 * Drives the sign-up form of LoginActivity under Robolectric against the server that
 * TestServer.restart() brings up, and checks both what the screen shows and what the Store
 * records. Each test builds the screen with signUpScreen, fills it through the Activity extensions
 * below, submits, then polls with waitFor until the reply has reached the main looper. The
 * choreographer is paused in setUp, so views are laid out only when frames() moves the clock. For
 * that reason every helper that changes the screen either calls frames() itself or leaves it to
 * waitFor. The Store and MainActivity.alive are reset before each test, so results do not depend
 * on test order.
 */
package wv.wasabistables.com.wasabistables.signup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import com.jaredrummler.materialspinner.MaterialSpinner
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import java.time.Duration
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.type
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.isFirstLaunch
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity

/** Sign up with a card, the referral, the pages, the safety dialog and Skip. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    /**
     * Reassigned in setUp from TestServer.restart(); the assertions read members, cards, tokens
     * and profiles through it.
     */
    private lateinit var store: Store
    /**
     * A getter rather than a field, so each use reads the application Robolectric has set up for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Frames only when the clock moves: MaterialSpinner sets its text in onMeasure, so with a
        // frame on every idle the form would be laid out for ever
        ShadowChoreographer.setPaused(true)
        // Done before any activity is built, so the requests the screens make land in the Store
        // held by this test.
        store = TestServer.restart()
        // A MainActivity left running by an earlier test would take the result instead of being started
        MainActivity.alive = false
    }

    /** Runs the main looper with the clock moving, so that frames are drawn. */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Runs frames until [condition] holds (answers from the server arrive on the main looper). */
    private fun waitFor(condition: () -> Boolean) {
        // The deadline runs on wall time, not on the paused looper clock, because replies are
        // produced off the test thread. Each pass sleeps 20 ms and then moves the looper 50 ms. A
        // condition that never holds therefore ends in an AssertionError after about 20 s rather
        // than hanging.
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met")
            // Gives the thread producing the reply time to post it before the looper is run again.
            Thread.sleep(20)
            frames()
        }
    }

    /** LoginActivity as the buy screens and the ?rc= link start it. */
    private fun signUpScreen(intent: Intent = Intent(app, LoginActivity::class.java).putExtra("loginMode", "mode_sign_up")): ActivityController<LoginActivity> {
        // setup() takes the activity through create, start and resume. The frames() call after it
        // lets the paused choreographer draw the first frames, so the form is laid out before the
        // test touches it.
        val controller = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        frames()
        return controller
    }

    /**
     * Reads the error of the TextInputLayout, not of its EditText, so callers pass layout ids such
     * as firstNameSignUp. The result is null when no error is set.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /** Picks [name] in the spinner's drop-down as a tap would. */
    private fun Activity.pick(id: Int, name: String) {
        val list = findViewById<MaterialSpinner>(id).listView
        // Matches on each item's toString(); first() throws when no item matches, so a misspelt
        // name fails the test at once.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == name }
        // Passes the adapter's own item id with the position, so the spinner's listener receives
        // the same arguments a tap would give it.
        list.performItemClick(null, i, list.adapter.getItemId(i))
    }

    private fun Activity.typeCard(number: String) {
        // Treats the widget's first three children as the number, expiry and CVC fields. The
        // expiry is always 12/30 and the CVC 123; the first test reads these back as expMonth 12
        // and expYear 2030.
        val card = findViewById<ViewGroup>(R.id.cardInputWidgetSignUp)
        (card.getChildAt(0) as EditText).setText(number)
        (card.getChildAt(1) as EditText).setText("12/30")
        (card.getChildAt(2) as EditText).setText("123")
    }

    /**
     * The default address is the one the tests later look up with store.memberByEmail.
     */
    private fun Activity.fill(email: String = "dan@example.com") {
        type(R.id.firstNameEditTextSignUp, "Dan")
        type(R.id.lastNameEditTextSignUp, "Newman")
        type(R.id.emailEditTextSignUp, email)
        type(R.id.passwordEditTextSignUp, "secret123")
        type(R.id.addressEditTextSignUp, "7 Oak Road")
        type(R.id.cityEditTextSignUp, "Lexington")
        type(R.id.zipEditTextSignUp, "40507")
        typeCard("4242424242424242")
        // performClick toggles each switch, so these two lines expect both to start off; calling
        // fill a second time would turn them off again.
        findViewById<View>(R.id.termsSwitchSignUp).performClick()
        findViewById<View>(R.id.agreementSwitchSignUp).performClick()
    }

    private fun Activity.submit() {
        // Asserting the button is enabled first makes a form the screen still judges invalid fail
        // here, instead of at a later 20 s waitFor timeout.
        assertTrue(findViewById<View>(R.id.buttonSubmit).isEnabled)
        findViewById<View>(R.id.buttonSubmit).performClick()
    }

    private fun Activity.clickSpan(id: Int) {
        val view = findViewById<TextView>(id)
        (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java).single().onClick(view)
        // Lays out the page the span opened, so the caller can read the toolbar title straight
        // away.
        frames()
    }

    /**
     * The toolbar title is how the tests tell which page of LoginActivity is showing.
     */
    private fun Activity.title() = findViewById<Toolbar>(R.id.toolbar).title.toString()

    @Test
    fun signUpWithACardSavesTheMemberAndOpensTheMainScreen() {
        val activity = signUpScreen().get()
        activity.fill()
        activity.submit()
        // peekNextStartedActivity leaves the recorded intent in place, so the nextStartedActivity
        // on the next line can still take it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(app.getString(R.string.sign_up_success), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        // The !! makes a missing member fail the test here.
        val member = store.memberByEmail("dan@example.com")!!
        val card = member.cards.single()
        // The Visa test number ending 4242 is recorded with brand, last four digits and the 12/30
        // expiry that typeCard typed.
        assertEquals(listOf("Visa", "4242", 12, 2030), listOf(card.brand, card.last4, card.expMonth, card.expYear))
        // The country comes back as "US" although the test never picked one, so the form sends US
        // when the spinner is left alone.
        assertEquals(listOf("Dan", "Newman", "7 Oak Road", "Lexington", "40507", "US"),
            listOf("firstName", "lastName", "address1", "city", "postalIndex", "country").map { member.profile[it] })
        // The token the app saved on the device must map, in the Store, to the member just
        // created.
        assertEquals(member.id, store.tokens[getUserToken()]?.memberId)
        assertEquals("dan@example.com", getUser().email)
    }

    @Test
    fun aTakenEmailAndACardStripeRefusesAreShownAndNothingIsSaved() {
        val activity = signUpScreen().get()
        // The Store already holds this address, so the first submit must be refused as a taken
        // email.
        activity.fill(email = "bob@example.com")
        activity.submit()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.email_already_in_use) }

        // A number that passes the checks of the card widget, of no brand the server takes
        activity.type(R.id.emailEditTextSignUp, "dan@example.com")
        // The email has been corrected by now, so this submit can only fail on the card.
        activity.typeCard("9999999999999995")
        activity.submit()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.stripe_card_error) }

        // After both refusals nothing is stored, the progress view is hidden again, no screen has
        // started and no token has been saved.
        assertNull(store.memberByEmail("dan@example.com"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressSignUp).visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(getUserToken())
    }

    @Test
    fun emptyAndInvalidFieldsShowTheirMessagesAndKeepSubmitOff() {
        val activity = signUpScreen().get()
        // Filling first makes every other field valid, so each message below comes only from the
        // field changed after it.
        activity.fill()
        activity.type(R.id.firstNameEditTextSignUp, "")
        // An address with no dot after the @ is rejected.
        activity.type(R.id.emailEditTextSignUp, "dan@example")
        // Five characters is below the password minimum; the six-character "123456" later passes.
        activity.type(R.id.passwordEditTextSignUp, "12345")
        // A single digit is not accepted as a zip.
        activity.type(R.id.zipEditTextSignUp, "4")
        activity.type(R.id.cityEditTextSignUp, "")

        // Each message is shown on the field's TextInputLayout, looked up by the layout id.
        assertEquals(app.getString(R.string.please_enter_your_first_name), activity.error(R.id.firstNameSignUp))
        assertEquals(app.getString(R.string.please_enter_valid_email), activity.error(R.id.emailSignUp))
        assertEquals(app.getString(R.string.password_require_min), activity.error(R.id.passwordSignUp))
        assertEquals(app.getString(R.string.please_enter_valid_zip), activity.error(R.id.zipSignUp))
        assertEquals(app.getString(R.string.please_enter_your_city_name), activity.error(R.id.citySignUp))
        assertFalse(activity.findViewById<View>(R.id.buttonSubmit).isEnabled)

        activity.type(R.id.firstNameEditTextSignUp, "Dan")
        activity.type(R.id.emailEditTextSignUp, "dan@example.com")
        activity.type(R.id.passwordEditTextSignUp, "123456")
        // A Canadian postal code with letters and a space passes the zip check.
        activity.type(R.id.zipEditTextSignUp, "K1A 0B1")
        activity.type(R.id.cityEditTextSignUp, "Ottawa")
        assertTrue(activity.findViewById<View>(R.id.buttonSubmit).isEnabled)
        // A number failing the Luhn check, then the terms switched off
        activity.typeCard("4242424242424241")
        assertFalse(activity.findViewById<View>(R.id.buttonSubmit).isEnabled)
        activity.typeCard("4242424242424242")
        // fill switched the terms on, so this click turns them off.
        activity.findViewById<View>(R.id.termsSwitchSignUp).performClick()
        assertFalse(activity.findViewById<View>(R.id.buttonSubmit).isEnabled)
    }

    @Test
    fun aCountryOtherThanUsSendsItsProvinceAndNoStateAcrossPauseAndResume() {
        val controller = signUpScreen()
        val activity = controller.get()
        activity.fill()
        // Kentucky is picked before the country changes, to show that a state chosen earlier is
        // dropped once the country is not US.
        activity.pick(R.id.stateSpinnerSignUp, "Kentucky")
        activity.pick(R.id.countrySpinnerSignUp, "Canada")
        // Picking a country other than US shows the province field and hides the state spinner.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.provinceContentLayoutSignUp).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.stateSpinnerSignUpLayout).visibility)
        activity.type(R.id.provinceEditTextSignUp, "Ontario")
        activity.type(R.id.address2EditTextSignUp, "Unit 5")

        // A pause and resume of the same activity must keep the typed province, the second address
        // line and the chosen country.
        controller.pause().resume()
        assertEquals("Ontario", activity.findViewById<EditText>(R.id.provinceEditTextSignUp).text.toString())
        assertEquals("Unit 5", activity.findViewById<EditText>(R.id.address2EditTextSignUp).text.toString())
        assertEquals("Canada", activity.findViewById<MaterialSpinner>(R.id.countrySpinnerSignUp).text.toString())
        activity.submit()
        waitFor { store.memberByEmail("dan@example.com") != null }

        val profile = store.memberByEmail("dan@example.com")!!.profile
        // The profile holds the province and the second address line, while state is null even
        // though Kentucky was picked.
        assertEquals(listOf("Canada", "Ontario", "Unit 5", null), listOf("country", "province", "address2", "state").map { profile[it] })
    }

    @Test
    fun aPartlyTypedCardIsKeptAcrossPauseAndResume() {
        val controller = signUpScreen()
        // Only the number (child 0) and the CVC (child 2) are set and the expiry is left empty, so
        // the form is incomplete when the activity pauses.
        val card = controller.get().findViewById<ViewGroup>(R.id.cardInputWidgetSignUp)
        (card.getChildAt(0) as EditText).setText("424242")
        (card.getChildAt(2) as EditText).setText("12")
        controller.pause().resume()
        assertEquals(listOf("424242", "12"), listOf(0, 2).map { (card.getChildAt(it) as EditText).text.toString() })
    }

    @Test
    fun goingBackToUsSendsTheStatePickedAndNoProvince() {
        val activity = signUpScreen().get()
        activity.fill()
        activity.pick(R.id.countrySpinnerSignUp, "Canada")
        activity.type(R.id.provinceEditTextSignUp, "Ontario")
        // Going back to US shows the state spinner again.
        activity.pick(R.id.countrySpinnerSignUp, "US")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.stateSpinnerSignUpLayout).visibility)
        activity.pick(R.id.stateSpinnerSignUp, "Kentucky")
        activity.submit()
        waitFor { store.memberByEmail("dan@example.com") != null }

        val profile = store.memberByEmail("dan@example.com")!!.profile
        // The state is stored as its two-letter code, "KY" for Kentucky, and the province typed
        // under Canada is not sent.
        assertEquals(listOf("US", "KY", null), listOf("country", "state", "province").map { profile[it] })
    }

    @Test
    fun aReferralLinkShowsWhoReferredAndTheMemberKeepsIt() {
        // The app link as MainActivity receives it, signed out
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/join?rc=1"))
            .setClass(app, MainActivity::class.java)
        // Signed out, MainActivity starts LoginActivity instead of showing its own content. The
        // recorded intent is handed unchanged to signUpScreen, so whatever it carries reaches the
        // sign-up screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup()
        val signUp = shadowOf(main.get()).nextStartedActivity
        // MainActivity is destroyed once its started intent has been read.
        main.destroy()
        assertEquals(LoginActivity::class.java.name, signUp.component?.className)
        val activity = signUpScreen(signUp).get()
        // The referral banner becomes visible only after the server's reply for code 1 arrives.
        waitFor { activity.findViewById<View>(R.id.refView).visibility == View.VISIBLE }

        // Code 1 resolves to the referrer shown as Ann Owner, after the ref_is text and one space.
        assertEquals(app.getString(R.string.ref_is) + " Ann Owner", activity.findViewById<TextView>(R.id.itemContactValue).text.toString())
        activity.fill()
        activity.submit()
        waitFor { store.memberByEmail("dan@example.com") != null }
        // The code is stored as the string "1" under referredBy.
        assertEquals("1", store.memberByEmail("dan@example.com")!!.profile["referredBy"])
    }

    @Test
    fun anUnknownReferralCodeShowsNoBannerAndIsNotSent() {
        // The code is put straight into the Constants.RC extra, bypassing the link; the Store
        // knows no referrer for "999".
        val intent = Intent(app, LoginActivity::class.java).putExtra("loginMode", "mode_sign_up").putExtra(Constants.RC, "999")
        val activity = signUpScreen(intent).get()
        activity.fill()
        activity.submit()
        waitFor { store.memberByEmail("dan@example.com") != null }

        // With an unknown code the banner stays hidden and no referredBy is saved.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.refView).visibility)
        assertNull(store.memberByEmail("dan@example.com")!!.profile["referredBy"])
    }

    @Test
    fun theTermsPrivacyAndAgreementLinksOpenTheirPagesAndInfoSafeShowsItsDialog() {
        val activity = signUpScreen().get()
        // Both the terms and the agreement texts open their pages through a span, while the
        // privacy text opens its page on a plain click.
        activity.clickSpan(R.id.termsTextViewSignUp)
        assertEquals(app.getString(R.string.terms_of_use), activity.title())
        val page = activity.findViewById<android.webkit.WebView>(R.id.webViewLoader)
        // The terms page is loaded from a bundled asset into the WebView.
        assertEquals("file:///android_asset/web_site_terms_and_conditions_of_use.html", shadowOf(page).lastLoadedUrl)

        // Back returns from each page to the form; the sign_up title confirms this before the next
        // link is tried.
        activity.onBackPressed()
        frames()
        assertEquals(app.getString(R.string.sign_up), activity.title())
        activity.findViewById<View>(R.id.privacyPolicyTextViewSignUp).performClick()
        frames()
        assertEquals(app.getString(R.string.privacy_policy), activity.title())

        activity.onBackPressed()
        frames()
        activity.clickSpan(R.id.agreementTextViewSignUp)
        // The agreement page shows the app name as its title.
        assertEquals(app.getString(R.string.app_name), activity.title())

        activity.onBackPressed()
        frames()
        activity.findViewById<View>(R.id.isMyInfoSafeLayoutSignUp).performClick()
        // The dialog must be a MaterialDialog; any other dialog type fails on this cast.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(app.getString(R.string.is_my_info_safe), dialog.titleView.text.toString())
        assertEquals(app.getString(R.string.is_my_info_safe_message), dialog.contentView?.text.toString())
    }

    @Test
    fun skipOnTheFirstLaunchSignUpOpensTheMainScreen() {
        // Without a loginMode extra the activity opens on sign-in, not sign-up.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        frames()
        // Tapping this text switches the same activity to sign-up, as its title then shows.
        activity.findViewById<View>(R.id.notYetAMemberTextViewSignIn).performClick()
        frames()
        assertEquals(app.getString(R.string.sign_up), activity.title())

        // Skip starts MainActivity, finishes this activity and clears the first-launch flag.
        shadowOf(activity).clickMenuItem(R.id.skip)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        assertFalse(isFirstLaunch())
    }
}
