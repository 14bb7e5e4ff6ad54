/*
 * Drives the closeout screens against a stub server that is restarted and signed in before each
 * test, then checks both what the screens show and what the server's store records. Details
 * screens are built directly from an EditProfileActivity intent carrying a closeout item, fetched
 * the same way the list receives it. The list and notification tests instead start MainActivity
 * and inspect the intent it launches. Payout tests read the total shown, press submit and wait for
 * a dialog. They then compare the store's status, payout amount and member credit with what the
 * screen displayed.
 */
package wv.wasabistables.com.wasabistables.money

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.int
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.ClosoutsResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.type
import wv.wasabistables.com.wasabistables.waitUntil

/** Closeouts: the list, the details from a row or a notification, the payout (credit or check) and the review. */
@RunWith(RobolectricTestRunner::class)
class CloseoutJobsTest {
    /**
     * Replaced in setUp for every test, so each test starts from the same closeouts, invoices and
     * member credit.
     */
    private lateinit var store: Store
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // TestServer.restart returns a fresh store, so one test's payouts do not carry over into
        // the next.
        store = TestServer.restart()
        signIn(store, "token-ann")
    }

    /** The closeouts as the list screen receives them. */
    private fun closeouts() = fetch("user/closeouts", ClosoutsResponse::class.java).closeouts!!

    /**
     * Starts the details screen directly, with the closeout as a parcelable extra under the same
     * keys a list row passes. It returns once the submit button exists, which means the details
     * fragment has its views.
     */
    private fun open(item: HorsesItem): FragmentActivity {
        val a = Robolectric.buildActivity(EditProfileActivity::class.java, Intent(app, EditProfileActivity::class.java)
            .putExtra("loadFragment", "closeoutDetails").putExtra("closeout", item)).setup().get()
        waitUntil { a.findViewById<TextView>(R.id.purchaseButtonBuyHorse) != null }
        return a
    }

    /**
     * The stub server's raw record for closeout [id], read after a request to see what the screen
     * sent. It fails if no record has that id.
     */
    private fun closeout(id: Int) = store.closeouts.first { it.int("id") == id }

    @Test
    fun creditPayoutAddsShareAndBonus() {
        // Closeout 1 comes from the list's horse section.
        val item = closeouts().horse!!.first { it?.id == 1 }!!
        val a = open(item)
        // Choosing credit fills in the total. It is read before submitting so it can be compared
        // with the amount the server stored.
        a.findViewById<TextView>(R.id.creditFilterLabel).performClick()
        val total = a.findViewById<TextView>(R.id.totalPaymentAmountV).text.toString()
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        // Waiting for the dialog orders the store checks after the submit.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("paid", closeout(1)["status"])
        assertEquals(getCurrencyText(closeout(1)["payout_amount"] as Double, '$'), total)
        assertEquals("credit", closeout(1)["payout_option"])
        // The credit is the member's share of the sale plus the $50 bonus (5000 cents).
        assertEquals(350 + (closeout(1)["payout_amount"] as Double), store.member(1)!!.credit, 0.001)
        // Subtracting the screen's own share computation leaves only the bonus, so payout minus
        // share must be 50 to within a cent.
        assertEquals(50.0, (closeout(1)["payout_amount"] as Double) - shareOf(item), 0.01)
        // Listed again, it is complete.
        assertEquals("paid", closeouts().horse!!.first { it?.id == 1 }!!.status)
    }

    /** The member's share as the screen computes it: (sold price + revenues - expenses) x percent. */
    private fun shareOf(item: HorsesItem): Double {
        val h = item.horse!!
        // Rounding happens before the division by 100, so the share keeps at most two decimals:
        // (40000 + 17500 - 6450) x 1 gives 51050, which becomes 510.50. A missing sold price
        // counts as 0.
        return Math.round(((h.soldPrice?.toDouble() ?: 0.0) + h.getTotalRevenues() - h.getTotalExpenses()) * h.memberPercentage) / 100.0
    }

    @Test
    fun submitWithNoOptionIsNotSent() {
        // Closeout 3 comes from the group section, and no payout option is chosen before
        // submitting.
        val item = closeouts().horseGroup!!.first { it?.id == 3 }!!
        val a = open(item)
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.please_select_payout_option) }
        // The store still holds the starting status, so no payout request changed it.
        assertEquals("available", closeout(3)["status"])
    }

    @Test
    fun listHasAvailableThenCompleteAndARowOpensItsDetails() {
        val (main, profile) = openProfile()
        // row() binds a fresh holder for any position, so rows are read without scrolling the
        // list.
        val rv = profile.view!!.findViewById<RecyclerView>(R.id.closeoutsRV)
        // Five items: two section headers and three closeouts.
        waitUntil { rv.adapter?.itemCount == 5 }
        fun text(i: Int, id: Int) = row(rv, i).findViewById<TextView>(id).text.toString()
        // Groups before horses within a section; the complete one is paid 60 days ago
        assertEquals("Available", text(0, R.id.headerTitle))
        assertEquals("Bento Box Partners: Available for payout", text(1, R.id.nameHorseGroup) + ": " + text(1, R.id.statusGroup))
        assertEquals("Soy Sauce: Available for payout", text(2, R.id.nameHorse) + ": " + text(2, R.id.closeoutStatus))
        assertEquals("Complete", text(3, R.id.headerTitle))
        assertEquals("Miso Happy", text(4, R.id.nameHorse))
        assertEquals(true, text(4, R.id.closeoutStatus).startsWith("Paid on "))
        // Clicking a row starts the details screen through the main activity. The started intent
        // is read from the shadow and is not launched.
        row(rv, 2).findViewById<View>(R.id.itemCloseOut).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals("closeoutDetails", next.getStringExtra("loadFragment"))
        // Row 2 is closeout 1, so the row passes its own item.
        assertEquals(1, next.getParcelableExtra<HorsesItem>("closeout")!!.id)
    }

    @Test
    fun checkPayoutOfAGroupKeepsTheAddressAndIsThenReviewedReadOnly() {
        val a = open(closeouts().horseGroup!!.first { it?.id == 3 }!!)
        a.findViewById<TextView>(R.id.checkFilterLabel).performClick()
        // A check carries no bonus: the total is the member's share of the group alone
        assertEquals("$0.00", a.findViewById<TextView>(R.id.bonusV).text.toString())
        // An emptied payee name holds the payout back until it is typed again
        a.type(R.id.firstNameEditTextEditProfile, "")
        assertEquals(false, a.findViewById<View>(R.id.purchaseButtonBuyHorse).isEnabled)
        a.type(R.id.firstNameEditTextEditProfile, "Ann Owner")
        val total = a.findViewById<TextView>(R.id.totalPaymentAmountV).text.toString()
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val c = closeout(3)
        assertEquals(listOf("checkSent", "Ann Owner", "1 Paddock Lane", "Lexington", "KY", "40507"),
            listOf(c["status"], c["_checkName"], c["_address"], c["_city"], c["_state"], c["_zip"]))
        assertEquals(getCurrencyText(c["payout_amount"] as Double, '$'), total)
        // A check payout leaves the member's credit at its starting 350.
        assertEquals(350.0, store.member(1)!!.credit, 0.001)
        // Listed again it is complete; its review shows the check and the address, read-only
        val done = closeouts().horseGroup!!.first { it?.id == 3 }!!
        assertEquals(true, done.isCompleted)
        val r = open(done)
        assertEquals("Check sent", r.findViewById<TextView>(R.id.statusGroup).text.toString())
        // In the review the submit button is gone and the address field is disabled, so a paid
        // closeout cannot be submitted again.
        assertEquals(View.GONE, r.findViewById<View>(R.id.purchaseButtonBuyHorse).visibility)
        assertEquals(app.getString(R.string.address_hint_view_completed), r.findViewById<TextView>(R.id.checkHintView).text.toString())
        assertEquals(false, r.findViewById<EditText>(R.id.addressEditTextEditProfile).isEnabled)
        // The review shows the same total that the payout screen showed before submitting.
        assertEquals(total, r.findViewById<TextView>(R.id.totalPaymentAmountV).text.toString())
    }

    @Test
    fun completedCreditCloseoutShowsItsBonusAndIgnoresTheLabels() {
        val r = open(closeouts().horse!!.first { it?.id == 2 }!!)
        // Share (40000 + 17500 - 6450) x 1% = 510.50, plus the $25 bonus: what the server paid
        assertEquals(getCurrencyText(535.5, '$'), r.findViewById<TextView>(R.id.totalPaymentAmountV).text.toString())
        assertEquals(app.getString(R.string.bonus_amount_hint_completed) + " $25.00", r.findViewById<TextView>(R.id.bonusHintView).text.toString())
        assertEquals(app.getString(R.string.you_received_a_return_of_dots), r.findViewById<TextView>(R.id.returnOfT).text.toString())
        // Pressing the check label on a completed closeout must not reveal the address form or the
        // submit button.
        r.findViewById<TextView>(R.id.checkFilterLabel).performClick()
        assertEquals(View.GONE, r.findViewById<View>(R.id.addressLayout).visibility)
        assertEquals(View.GONE, r.findViewById<View>(R.id.purchaseButtonBuyHorse).visibility)
    }

    @Test
    fun aNotificationOpensTheGroupCloseoutItNames() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("closeout", "3").putExtra("type", "horseGroupCloseout")).setup().get()
        lateinit var next: Intent
        // Started activities other than the details screen are consumed and skipped until a
        // closeoutDetails intent appears. That intent is kept in next.
        waitUntil { shadowOf(main).nextStartedActivity?.takeIf { it.getStringExtra("loadFragment") == "closeoutDetails" }?.also { next = it } != null }
        // The details screen is opened with the closeout parcel that MainActivity built from the
        // notification extras, so the name and shares shown come from that object.
        val a = open(next.getParcelableExtra("closeout")!!)
        assertEquals(listOf("Bento Box Partners", "You own 3 shares"),
            listOf(R.id.nameHorseGroup, R.id.ownSharesView).map { a.findViewById<TextView>(it).text.toString() })
    }
}
