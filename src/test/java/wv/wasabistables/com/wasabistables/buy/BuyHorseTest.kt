/*
 * Drives the horse purchase flow end to end under Robolectric, against a stub server that
 * TestServer.restart() resets before every test, so each test starts from the same stored members,
 * horses and cards. The helpers chain the screens. tapPurchaseOnProfile opens a horse profile and
 * taps purchase. buyController builds BuyHorseActivity from the intent the profile fired and waits
 * until its totals and cards have loaded. The tap, pick and typeCredit extensions then act on that
 * screen, idling the main looper where the UI updates through posted work. Assertions read the
 * visible text and the store's members, percents and purchases, checking that the server recorded
 * what the screen showed.
 */
package wv.wasabistables.com.wasabistables.buy

import android.app.Activity
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.jaredrummler.materialspinner.MaterialSpinner
import com.kyleduo.switchbutton.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.text
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.common.extensions.useBio
import wv.wasabistables.com.wasabistables.common.helpers.biometric.BiometricUtils
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.buy.view.BuyHorseActivity
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BuyHorseTest {
    /**
     * Handle to the stub server's data, replaced in setUp so that state changed by one test, such
     * as credit or cleared cards, does not reach the next.
     */
    private lateinit var store: Store

    @Before
    fun setUp() {
        store = TestServer.restart()
    }

    /**
     * Signs in with a token built from the part of the e-mail before '@', so x@y becomes token-x;
     * the store must know that token.
     */
    private fun signIn(email: String) = signIn(store, "token-" + email.substringBefore('@'))

    /** The horse profile of [id], loaded; its purchase button tapped. */
    private fun tapPurchaseOnProfile(id: Int): HorseProfileActivity {
        // Only the horse id is passed and the profile loads the rest, which is why the next lines
        // wait before tapping.
        val profile = Robolectric.buildActivity(HorseProfileActivity::class.java,
            Intent().putExtra("horse", Horse(id = id))).setup().get()
        val button = profile.findViewById<View>(R.id.purchaseHorse)
        // The click listener and the purchase container appear only after the profile's data
        // arrives; tapping earlier would start nothing, and nextStartedActivity would then be
        // null.
        waitUntil { button.hasOnClickListeners() && profile.findViewById<View>(R.id.purchaseContainerHorse).visibility == View.VISIBLE }
        button.performClick()
        return profile
    }

    /** The buy screen as the profile starts it, with the member's data and cards loaded. */
    private fun openBuy(id: Int): BuyHorseActivity = buyController(id).get()

    private fun buyController(id: Int): ActivityController<BuyHorseActivity> {
        // The buy screen is not started for real; the intent the profile fired is read from its
        // shadow, checked to name BuyHorseActivity, and then used to build that activity by hand.
        val intent = shadowOf(tapPurchaseOnProfile(id)).nextStartedActivity
        assertEquals(BuyHorseActivity::class.java.name, intent.component?.className)
        val controller = Robolectric.buildActivity(BuyHorseActivity::class.java, intent).setup()
        val buy = controller.get()
        // An empty total means the horse has not loaded yet, and every later assertion reads
        // prices, so this wait comes first.
        waitUntil { buy.text(R.id.totalPriceValueTextViewBuyHorse).isNotEmpty() }
        // Cards are awaited only in the signed-in layout; in the signed-out layout the spinner is
        // not waited on, so this wait is skipped there.
        if (buy.findViewById<View>(R.id.signedInLayoutBuyHorse).visibility == View.VISIBLE)
            waitUntil { buy.findViewById<View>(R.id.cardsSpinnerBuyHorse).isEnabled }
        return controller
    }

    /**
     * Reads a string resource so that expectations follow the app's own strings.
     */
    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    private fun BuyHorseActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Picks item [index] of a spinner as a tap in its drop-down does (the shown item is left out of the list). */
    private fun BuyHorseActivity.pick(id: Int, index: Int) {
        val spinner = findViewById<MaterialSpinner>(id)
        // Example: with item 0 shown, index 6 sits at list position 5; with item 3 shown, index 1
        // stays at position 1.
        spinner.listView.performItemClick(null, if (index > spinner.selectedIndex) index - 1 else index, 0)
        // Runs the selection's posted callbacks so that the percent and price views are updated
        // before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun BuyHorseActivity.typeCredit(value: String) {
        val field = findViewById<EditText>(R.id.creditVE)
        field.setText(value)
        // Done is sent after setting the text; the tests read the capped field and the new totals
        // right after this call.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun BuyHorseActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Terms and agreement on, then Purchase; waits out the presenter's delay and the answer. */
    private fun BuyHorseActivity.agreeAndPurchase() {
        tap(R.id.termsSwitchBuyHorse)
        tap(R.id.agreementSwitchBuyHorse)
        // Purchase is enabled once both switches are on for these horses; a yearling also needs a
        // third switch, as percentOptionsAdminFeeAndOwnershipLimit shows.
        assertEquals(true, findViewById<Button>(R.id.purchaseButtonBuyHorse).isEnabled)
        tap(R.id.purchaseButtonBuyHorse)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
    }

    @Test
    fun buyHorseShare() {
        signIn("bob@example.com")
        val buy = openBuy(1)
        // The first half-percent step is preselected; $624 is 25 membership + 99 fee + 0.5 × (1099
        // − 99) = 25 + 99 + 500.
        assertEquals("0.5%", buy.text(R.id.percentValueTextViewBuyHorse))
        assertEquals("$624.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        buy.agreeAndPurchase()
        waitUntil { buy.findViewById<View>(R.id.purchaseSuccessfulViewBuyHorse).visibility == View.VISIBLE }
        // Member 2 is the one signed in here. Its 0.5 share of horse 1 and the charged $624 show
        // the server stored the same amounts the screen showed.
        assertEquals(0.5, store.memberPercent(2, 1), 0.0)
        assertEquals(624.0, store.purchases.last().amount, 0.0)
    }

    @Test
    fun groupHorsePurchaseButtonExplains() {
        signIn("bob@example.com")
        val profile = Robolectric.buildActivity(HorseProfileActivity::class.java,
            Intent().putExtra("horse", Horse(id = 18))).setup().get()
        val button = profile.findViewById<View>(R.id.purchaseHorse)
        // Waits only for the listener, not for the visible purchase container that
        // tapPurchaseOnProfile also requires.
        waitUntil { button.hasOnClickListeners() }
        button.performClick()
        assertEquals("This horse is a part of group offering Sushi Syndicate.", ShadowToast.getTextOfLatestToast())
        // The tap explains itself by a toast and starts no buy screen.
        assertEquals(null, shadowOf(profile).nextStartedActivity)
    }

    @Test
    fun signedOutAsksMembershipThenSignsIn() {
        // No sign-in here, so the screen opens in its signed-out layout and buyController skips
        // the card wait.
        val controller = buyController(1)
        val buy = controller.get()
        assertTrue(buy.visible(R.id.signedOutLayoutBuyHorse))
        assertEquals(false, buy.visible(R.id.signedInLayoutBuyHorse))
        // Yes and no switch between the sign-in and sign-up prompts; each button starts
        // LoginActivity with a different loginMode extra.
        buy.tap(R.id.yesClubMemberLayoutBuyHorse)
        assertTrue(buy.visible(R.id.signInLayoutBuyHorse))
        buy.tap(R.id.signInButtonBuyHorse)
        val login = shadowOf(buy).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals("mode_sign_in", login.getStringExtra("loginMode"))
        buy.tap(R.id.noClubMemberLayoutBuyHorse)
        assertTrue(buy.visible(R.id.signUpLayoutBuyHorse))
        buy.tap(R.id.signUpButtonBuyHorse)
        assertEquals("mode_sign_up", shadowOf(buy).nextStartedActivity.getStringExtra("loginMode"))

        // Signed in on the login screen: it hands back the user, the screen reloads the horse
        signIn("bob@example.com")
        // The user is turned into JSON and parsed back, so the extra carries a User built the same
        // way as from the server's answer for member 2.
        val user = Gson().fromJson(Gson().toJson(store.userJson(store.member(2)!!)), User::class.java)
        // Pausing before the result and resuming after it mirrors coming back from the login
        // activity.
        controller.pause()
        shadowOf(buy).receiveResult(login, Activity.RESULT_OK, Intent().putExtra("user", user))
        controller.resume()
        // After the reload the cards arrive, and the spinner shows the stored card, whose text
        // includes 1881.
        waitUntil { buy.visible(R.id.signedInLayoutBuyHorse) && buy.findViewById<View>(R.id.cardsSpinnerBuyHorse).isEnabled }
        assertEquals(false, buy.visible(R.id.signedOutLayoutBuyHorse))
        assertTrue(buy.text(R.id.cardsSpinnerBuyHorse).contains("1881"))
        buy.agreeAndPurchase()
        waitUntil { buy.visible(R.id.purchaseSuccessfulViewBuyHorse) }
        assertEquals(0.5, store.memberPercent(2, 1), 0.0)
    }

    @Test
    fun percentOptionsAdminFeeAndOwnershipLimit() {
        // Half steps up to max_percent 5; Ann holds 2 %, so no admin fee
        signIn("ann@example.com")
        var buy = openBuy(1)
        // Expected items are 0.5%, 1.0% … 5.0%, from it / 2.0 over 1..10.
        assertEquals((1..10).map { "${it / 2.0}%" }, buy.findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse).getItems<String>())
        assertEquals(str(R.string.free), buy.text(R.id.adminFeeValueTextViewBuyHorse))
        // Index 6 is 3.5%, above the 3.0% this member may still buy with 2% held under a 5% cap.
        // So the hint names 3.0% and the purchase button container is hidden.
        buy.pick(R.id.percentSpinnerBuyHorse, 6)
        assertEquals("3.5%", buy.text(R.id.percentValueTextViewBuyHorse))
        assertTrue(buy.text(R.id.infoOnPercent).contains("maximum of 5.0% of this horse offering. Please select percent less or equal than 3.0%"))
        assertEquals(false, buy.visible(R.id.purchaseButtonContainerBuyHorse))

        // Whole steps; a yearling also needs its own switch
        buy = openBuy(11)
        // Horse 11 lists 1.0% … 5.0%.
        assertEquals((1..5).map { "${it.toDouble()}%" }, buy.findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse).getItems<String>())
        buy.tap(R.id.termsSwitchBuyHorse)
        buy.tap(R.id.agreementSwitchBuyHorse)
        // Terms and agreement alone leave the button disabled here; it is enabled only once the
        // yearling switch is also on.
        assertEquals(false, buy.findViewById<Button>(R.id.purchaseButtonBuyHorse).isEnabled)
        buy.tap(R.id.agreementYearling)
        assertEquals(true, buy.findViewById<Button>(R.id.purchaseButtonBuyHorse).isEnabled)

        // A first share of a horse carries the $99 admin fee
        signIn("bob@example.com")
        // Member 2 holds none of horse 1 in a fresh store, so the same screen now charges the fee.
        buy = openBuy(1)
        assertEquals("$99.00", buy.text(R.id.adminFeeValueTextViewBuyHorse))
    }

    @Test
    fun broodmareOptionsComeFromTheServer() {
        signIn("bob@example.com")
        val buy = openBuy(8)
        // The two broodmare options are waited for separately, since buyController's waits cover
        // only the total and the cards.
        waitUntil { buy.findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse).getItems<String>()?.size == 2 }
        assertEquals(listOf("Broodmare Club Member with 1% membership", "Broodmare Partner with 10% membership"),
            buy.findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse).getItems<String>())
        // The admin fee row is hidden for these options.
        assertEquals(false, buy.visible(R.id.adminFee))
        assertEquals("1%", buy.text(R.id.percentValueTextViewBuyHorse))
        assertEquals("$475.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        // Index 1 while index 0 is shown maps to list position 0, the only other item.
        buy.pick(R.id.percentSpinnerBuyHorse, 1)
        assertEquals("10%", buy.text(R.id.percentValueTextViewBuyHorse))
        buy.agreeAndPurchase()
        waitUntil { buy.visible(R.id.purchaseSuccessfulViewBuyHorse) }
        // The second option stores a 10.0 percent for member 2 on horse 8.
        assertEquals(10.0, store.memberPercent(2, 8), 0.0)
    }

    @Test
    fun creditDonationAndTheOneDollarFloor() {
        // Set before signing in, so the session's user carries the $1000 balance that the credit
        // field is capped against.
        store.member(1)!!.credit = 1000.0
        signIn("ann@example.com")
        val buy = openBuy(1)
        // Member 1 already holds 2% of horse 1, so there is no $99 fee: 624 − 99 = 525.
        assertEquals("$525.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        // A lone dot is not a number, and the field is reset to 0.
        buy.typeCredit(".")
        assertEquals("0", buy.text(R.id.creditVE))
        buy.typeCredit("100")
        // With $100 of credit the total is 525 − 100 = 425.
        assertEquals("$425.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        buy.tap(R.id.donationSwitchBuyHorse)
        // The donation switch takes a further $25 off (425 → 400), while the donation line reads
        // $0.00.
        assertEquals("$400.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        assertEquals("$0.00", buy.text(R.id.donationValue))
        // Credit covering the whole price leaves $1 to pay; the field shows what is used
        buy.typeCredit("600")
        // Before credit the total is 400 + 100 = 500, and 600 is capped at 500 − 1 = 499, so $1 is
        // still charged.
        assertEquals("499", buy.text(R.id.creditVE))
        assertEquals("$1.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        buy.agreeAndPurchase()
        waitUntil { buy.visible(R.id.purchaseSuccessfulViewBuyHorse) }
        // The server deducts only the credit used, 1000 − 499 = 501, and the share adds 0.5 to the
        // 2% already held, giving 2.5.
        assertEquals(501.0, store.member(1)!!.credit, 0.001)
        assertEquals(2.5, store.memberPercent(1, 1), 0.0)
        assertEquals(1.0, store.purchases.last().amount, 0.0)
    }

    @Test
    fun serverRefusalsShowTheirMessage() {
        // Each call signs in, opens the horse, picks a percent, and lets change alter the stored
        // data after the screen has loaded. It then expects the purchase to fail with the given
        // toast. All calls share one store, so earlier changes stay in place for later ones.
        fun refused(email: String, horse: Int, percentIndex: Int, expected: String, change: () -> Unit) {
            signIn(email)
            val buy = openBuy(horse)
            buy.pick(R.id.percentSpinnerBuyHorse, percentIndex)
            // Member 1 types $100 of credit on every attempt, which the later case that cuts the
            // balance to $50 relies on for the funds message.
            if (email.startsWith("ann")) buy.typeCredit("100")
            change()
            // A refusal must leave the purchase list the same length and show no success view.
            val before = store.purchases.size
            buy.agreeAndPurchase()
            // Waits for that exact text, because an earlier call's toast can still be the latest
            // one.
            waitUntil { ShadowToast.getTextOfLatestToast()?.toString() == expected }
            assertEquals(before, store.purchases.size)
            assertEquals(false, buy.visible(R.id.purchaseSuccessfulViewBuyHorse))
        }
        // Horse 17 is refused at its first option as sold out; each later call pairs one server
        // rule with the data change that trips it.
        refused("bob@example.com", 17, 0, str(R.string.horse_sold_out)) {}
        refused("bob@example.com", 16, 4, str(R.string.horse_has_percent_2)) {}
        // Clearing member 2's cards after the screen loaded its card leaves the server unable to
        // find the card that is sent.
        refused("bob@example.com", 1, 0, str(R.string.cannot_find_user_card)) { store.member(2)!!.cards.clear() }
        // Index 5 is 3.0%, which the screen allows against the 2% it loaded; the extra stored
        // purchase for member 1 on horse 1 makes the server's total pass the 5% cap.
        refused("ann@example.com", 1, 5, str(R.string.total_ownership_cant_be_greather_5_percent)) {
            store.purchases.add(stubserver.Purchase(store.newId(), 1, 1, null, 1.0, 0, 1000.0, "2026-01-01T00:00:00Z"))
        }
        refused("ann@example.com", 1, 0, "You have not enough funds in credit. Your credit is 50.0") { store.member(1)!!.credit = 50.0 }
        // Raising the stored club member price after the screen computed its total makes the
        // amount sent disagree with the server's.
        refused("ann@example.com", 1, 0, str(R.string.incorrect_amount)) { store.horse(1)!!["club_member_price"] = 1199.0 }
    }

    @Test
    fun biometricLoginAsksForAFingerprintFirst() {
        // Biometrics are turned on and the shadowed BiometricManager reports that it can
        // authenticate, so purchase goes through a prompt first.
        useBio(true)
        val manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(manager).setCanAuthenticate(true)
        signIn("bob@example.com")
        val buy = openBuy(1)
        buy.agreeAndPurchase()
        // Purchase has only raised the prompt; nothing is bought yet.
        assertNotNull(BiometricUtils.getBiometricPrompt())
        assertEquals(0.0, store.memberPercent(2, 1), 0.0)

        // The activity's private callback field is read by reflection and invoked directly to
        // report a successful authentication.
        val field = BuyHorseActivity::class.java.getDeclaredField("callback").apply { isAccessible = true }
        val callback = field.get(buy) as androidx.biometric.BiometricPrompt.AuthenticationCallback
        // The result is built through its first declared constructor, made accessible, called with
        // null and 2.
        val result = androidx.biometric.BiometricPrompt.AuthenticationResult::class.java.declaredConstructors[0]
            .apply { isAccessible = true }.newInstance(null, 2) as androidx.biometric.BiometricPrompt.AuthenticationResult
        callback.onAuthenticationSucceeded(result)
        // Idles out the same delay that agreeAndPurchase waits for, now that the purchase
        // proceeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        waitUntil { buy.visible(R.id.purchaseSuccessfulViewBuyHorse) }
        assertEquals(0.5, store.memberPercent(2, 1), 0.0)
    }
}
