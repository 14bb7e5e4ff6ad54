/*
 * Exercises the three gifts reached from the settings screen (gift card, club membership and horse
 * co-ownership) against a stub server. The server is reset before each test, with the token-ann
 * member signed in. open walks settings, then the gifts menu, then one row, and waits for the gift
 * form's card loading to finish. recipient, credit and send fill and submit that form, and send
 * returns the toast that the answer raised. Checks compare the form's totals with the store's
 * gifts list and member credit, so the client's price and credit rules are matched against what
 * the server recorded.
 */
package wv.wasabistables.com.wasabistables.gifts

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.materialspinner.MaterialSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.text
import wv.wasabistables.com.wasabistables.type
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableHorses
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftbase.view.GiftsFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftcard.view.GiftCardFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.view.GiftMembershipFragment
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.waitUntil

/** The gifts menu from the settings, the three gifts against the stub server, and their rules. */
@RunWith(RobolectricTestRunner::class)
class GiftsJobsTest {
    /**
     * Replaced in setUp, so credit, gifts and available percents changed by one test do not reach
     * the next.
     */
    private lateinit var store: Store
    /**
     * A getter, so it reads the current test's application on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        store = TestServer.restart()
        // Every gift in these tests is made by this member, store id 1, whose credit the
        // assertions check.
        signIn(store, "token-ann")
    }

    /**
     * Fragment changes from a click are committed later; executing pending transactions first lets
     * the lookup see the fragment the last click put in the container.
     */
    private fun shown(a: EditProfileActivity) = a.supportFragmentManager.run {
        executePendingTransactions(); findFragmentById(R.id.edit_profile_container)
    }

    /** Settings → the gifts menu → [row]: the gift screen, its cards loaded. */
    private fun open(row: Int): EditProfileActivity {
        // Starts on the user settings fragment chosen by the loadFragment extra, and reaches the
        // gifts menu from there.
        val a = Robolectric.buildActivity(EditProfileActivity::class.java,
            Intent(app, EditProfileActivity::class.java).putExtra("loadFragment", "editUserSettings")).setup().get()
        a.findViewById<View>(R.id.giftLayout).performClick()
        assertTrue(shown(a) is GiftsFragment)
        a.findViewById<View>(row).performClick()
        // Called only to flush the fragment change, so the gift form's views exist for the wait
        // below.
        shown(a)
        // A missing view reads as null, which is not GONE, so this wait also covers the form not
        // being attached yet.
        waitUntil { a.findViewById<View>(R.id.updatingCardsLayoutBuyHorse)?.visibility == View.GONE }
        return a
    }

    private fun EditProfileActivity.recipient(email: String) {
        type(R.id.firstNameEditTextEditProfile, "Dana")
        type(R.id.lastNameEditTextEditProfile, "Lee")
        type(R.id.emailEditTextEditProfile, email)
    }

    private fun EditProfileActivity.credit(value: String) {
        type(R.id.creditVE, value)
        // Done is sent after typing so the form applies the credit and recomputes its totals.
        findViewById<EditText>(R.id.creditVE).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun EditProfileActivity.send(): String {
        val button = findViewById<View>(R.id.actionMakeGift)
        assertTrue(button.isEnabled)
        button.performClick()
        // Returns on the first toast it sees; callers reset ShadowToast between sends so that an
        // old toast does not end the wait early.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun giftsMenuRefreshesTheUserAndOpensTheThreeGifts() {
        store.member(1)!!.credit = 120.0
        val a = open(R.id.clubMembershipLayout)
        // Opening the gifts menu reloads the user, so the $120 set in the store reaches the local
        // user without a new sign-in.
        waitUntil { getUser().credit == 120.0 }
        // Membership and co-ownership both use GiftMembershipFragment, told apart only by the
        // horseOwnership argument.
        assertFalse((shown(a) as GiftMembershipFragment).requireArguments().getBoolean("horseOwnership"))
        // Back returns to the gifts menu, whose next row is then clicked.
        a.onBackPressed()
        a.findViewById<View>(R.id.clubMemberHorseCoOwnerLayout).performClick()
        assertTrue((shown(a) as GiftMembershipFragment).requireArguments().getBoolean("horseOwnership"))
        a.onBackPressed()
        a.findViewById<View>(R.id.giftCardLayout).performClick()
        assertTrue(shown(a) is GiftCardFragment)
    }

    @Test
    fun giftCardIsSentAndRecorded() {
        val a = open(R.id.giftCardLayout)
        a.recipient("dana@example.org")
        a.type(R.id.giftCardEditText, "50")
        // A gift card costs its face value: $50 typed, $50 due.
        assertEquals("$50.00", a.text(R.id.totalPaymentAmountV))
        assertEquals(app.getString(R.string.gift_success), a.send())
        val gift = store.gifts.single()
        // The stored gift records its type, recipient, amount and the sum paid.
        assertEquals(listOf("card", "dana@example.org", 50.0, 50.0), listOf(gift["type"], gift["email"], gift["amount"], gift["paid"]))
        // After success the form closes back to the gifts menu.
        assertTrue(shown(a) is GiftsFragment)
    }

    @Test
    fun membershipGiftIsSentAndRecorded() {
        store.member(1)!!.credit = 25.0
        // Signs in again so the local user carries the $25 just set, which the credit field is
        // capped against.
        signIn(store, "token-ann")
        val a = open(R.id.clubMembershipLayout)
        a.recipient("dana@example.org")
        assertEquals("$25.00", a.text(R.id.totalPriceValueTextViewBuyHorse))
        a.credit("30")          // more than a balance equal to the $25: a dollar stays on the card
        // The $30 asked is capped at 25 − 1 = 24, leaving $1 due.
        assertEquals("$1.00", a.text(R.id.totalPriceValueTextViewBuyHorse))
        assertEquals(app.getString(R.string.gift_success), a.send())
        val gift = store.gifts.single()
        assertEquals(listOf("membership", "dana@example.org", 1.0), listOf(gift["type"], gift["email"], gift["paid"]))
        // Only the credit used is deducted: 25 − 24 = 1.
        assertEquals(1.0, store.member(1)!!.credit, 1e-9)
        // The gifts menu's refresh of the user lands in this test
        waitUntil { getUser().credit == 1.0 }
    }

    @Test
    fun coOwnershipGiftPicksAHorseAndLowersItsAvailablePercent() {
        val a = open(R.id.clubMemberHorseCoOwnerLayout)
        // Read before the gift, so the drop can be checked against it afterwards.
        val before = store.availablePercent(store.horse(1)!!)
        waitUntil { getAvailableHorses() != null }
        a.findViewById<View>(R.id.selectHorse).performClick()
        // The picker is started for a result, with SELECT_HORSES as its request code.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Constants.SELECT_HORSES, pick.requestCode)

        // The picker is a second EditProfileActivity built from that intent, and its result is
        // handed back by hand below.
        val picker = Robolectric.buildActivity(EditProfileActivity::class.java, pick.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.giftHorseListRV)
        // Measured and laid out in a tall box so that every row is bound as a child and can be
        // found by name.
        list.measure(0, 0); list.layout(0, 0, 1000, 100000)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameHorse).text.toString() }
        // A horse missing from the available list is not offered.
        assertFalse("Green Dragon" in names)
        list.getChildAt(names.indexOf("Wasabi Thunder")).findViewById<View>(R.id.mainLayout).performClick()
        // Tapping a row sets the result and finishes the picker.
        assertTrue(picker.isFinishing)
        // Passes the picker's result code and data to the gift form as the answer to its request.
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        // 0.5% first; 25 membership + 99 fee + 0.5 × (1099 − 99)
        assertEquals("0.5%", a.findViewById<MaterialSpinner>(R.id.percentSpinner).getItems<String>()[0])
        // The percent line shows 0.5 × (1099 − 99) = 500 by itself, apart from the fee and the
        // membership.
        assertEquals("$500.00", a.text(R.id.percentValuePriceTextViewBuyHorse))
        assertEquals("$99.00", a.text(R.id.adminFeeValueTextViewBuyHorse))
        assertEquals("$624.00", a.text(R.id.totalPriceValueTextViewBuyHorse))
        a.recipient("dana@example.org")
        assertEquals(app.getString(R.string.gift_success), a.send())
        val gift = store.gifts.single()
        assertEquals(listOf("coownership", 1, 0.5, 624.0), listOf(gift["type"], gift["horseId"], gift["percent"], gift["paid"]))
        // The server took the gifted 0.5 off the horse's available percent.
        assertEquals(before - 0.5, store.availablePercent(store.horse(1)!!), 1e-9)
        // Back on the gifts menu, the horses are loaded again with the lowered percent.
        waitUntil { getAvailableHorses()!!.single { it.id == 1 }.availablePercent == before - 0.5 }
    }

    @Test
    fun creditIsCappedSoAtLeastADollarIsCharged() {
        val a = open(R.id.giftCardLayout)
        a.recipient("dana@example.org")
        a.type(R.id.giftCardEditText, "30")
        a.credit("40")          // credit covers the amount: all but a dollar
        // 30 − 1 = 29 is used.
        assertEquals("29", a.text(R.id.creditVE))
        assertEquals("$1.00", a.text(R.id.totalPaymentAmountV))
        a.type(R.id.giftCardEditText, "350")
        a.credit("400")         // more than the balance, which equals the amount: still a dollar left
        // Amount and balance are both 350, so 349 is used.
        assertEquals("349", a.text(R.id.creditVE))
        assertEquals("$1.00", a.text(R.id.totalPaymentAmountV))
        a.type(R.id.giftCardEditText, "400")
        a.credit("500")         // more than the member's $350: the balance
        assertEquals("350", a.text(R.id.creditVE))
        // 400 − 350 = 50 due.
        assertEquals("$50.00", a.text(R.id.totalPaymentAmountV))
        a.credit("20")          // less than the amount: all of it
        // 400 − 20 = 380 due; the credit typed last replaces the earlier one.
        assertEquals("$380.00", a.text(R.id.totalPaymentAmountV))
        a.send()
        // 350 − 20 = 330 left, so only the final credit was deducted.
        assertEquals(330.0, store.member(1)!!.credit, 1e-9)
        assertEquals(380.0, store.gifts.single()["paid"])
    }

    @Test
    fun coOwnershipPriceFollowsTheHorsesFeeAndSteps() {
        val a = open(R.id.clubMemberHorseCoOwnerLayout)
        // The fragment is driven directly below instead of through the picker activity.
        val f = shown(a) as GiftMembershipFragment
        waitUntil { getAvailableHorses() != null }
        // Lotus Mare: no admin fee, whole percent steps up to 10
        f.updateSelectedHorseView(getAvailableHorses()!!.single { it.id == 8 })
        // Items run 1.0% through 10.0%.
        assertEquals((1..10).map { "$it.0%" }, a.findViewById<MaterialSpinner>(R.id.percentSpinner).getItems<String>())
        a.findViewById<MaterialSpinner>(R.id.percentSpinner).listView.performItemClick(null, 0, 0) // the list hides the chosen 1.0%
        assertEquals("2.0%", a.text(R.id.percentValueTextViewBuyHorse))
        assertEquals("$0.00", a.text(R.id.adminFeeValueTextViewBuyHorse))
        assertEquals("$925.00", a.text(R.id.totalPriceValueTextViewBuyHorse))
        a.credit("100")
        // With $100 of credit the total is 925 − 100 = 825, which the gift records as paid.
        assertEquals("$825.00", a.text(R.id.totalPriceValueTextViewBuyHorse))
        a.recipient("dana@example.org")
        a.send()
        assertEquals(listOf(8, 2.0, 825.0), store.gifts.single().let { listOf(it["horseId"], it["percent"], it["paid"]) })
        // 350 − 100 = 250 is left after the credit used.
        assertEquals(250.0, store.member(1)!!.credit, 1e-9)
    }

    @Test
    fun giftsAreRefusedForMembersRepeatsAndAmountsOutOfRange() {
        // One form and one recipient are reused across the refusals, so each step depends on the
        // one before it.
        val a = open(R.id.clubMembershipLayout)
        a.recipient("bob@example.com")
        // A recipient who is already a member is refused.
        assertEquals(app.getString(R.string.already_registered_email), a.send())
        // Cleared so that the next send waits for its own answer's toast.
        ShadowToast.reset()
        a.type(R.id.emailEditTextEditProfile, "dana@example.org")
        // Succeeds, leaving one gift to this address in the store.
        a.send()
        ShadowToast.reset()
        a.findViewById<View>(R.id.clubMemberHorseCoOwnerLayout).performClick()
        shown(a)
        waitUntil { a.findViewById<View>(R.id.updatingCardsLayoutBuyHorse)?.visibility == View.GONE }
        val f = shown(a) as GiftMembershipFragment
        waitUntil { getAvailableHorses() != null }
        f.updateSelectedHorseView(getAvailableHorses()!!.single { it.id == 1 })
        // The same address with a capital first letter is still caught as already gifted, even
        // though this is a co-ownership gift and the first was a membership.
        a.recipient("Dana@example.org")
        assertEquals(app.getString(R.string.already_gifted_email), a.send())
        // Only the successful membership gift was stored.
        assertEquals(1, store.gifts.size)

        a.onBackPressed()
        a.findViewById<View>(R.id.giftCardLayout).performClick()
        shown(a)
        waitUntil { a.findViewById<View>(R.id.updatingCardsLayoutBuyHorse)?.visibility == View.GONE }
        a.recipient("erin@example.org")
        // A lone dot, one cent under 25 and one cent over 1000 each show the range error and
        // disable sending.
        for (amount in listOf(".", "24.99", "1000.01")) {
            a.type(R.id.giftCardEditText, amount)
            assertEquals(app.getString(R.string.amount_range_err), a.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.giftCardTextInput).error)
            assertFalse(a.findViewById<View>(R.id.actionMakeGift).isEnabled)
        }
        // 1000 is accepted, so the upper bound is inclusive.
        a.type(R.id.giftCardEditText, "1000")
        assertTrue(a.findViewById<View>(R.id.actionMakeGift).isEnabled)
    }
}
