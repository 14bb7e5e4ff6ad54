/*
 * Robolectric tests of BuyGroupActivity against the stub server. openBuy signs a seed member in,
 * builds group 1 as that member sees it, and opens the buy screen with it. The tests then change
 * the share count, credit, donation and switches through small helpers that click and run the main
 * looper. After a purchase they check what the store recorded. Purchase needs the terms and
 * agreement switches on, and the presenter's two timed delays must be run out before the result
 * shows.
 */
package wv.wasabistables.com.wasabistables.buy

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.jaredrummler.materialspinner.MaterialSpinner
import org.junit.Assert.assertEquals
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
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.buygroup.BuyGroupActivity
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BuyGroupTest {
    private lateinit var store: Store

    @Before
    fun setUp() {
        // Restarting on the seed data before each test resets the shares, credit and group totals
        // that the other test changes.
        store = TestServer.restart()
    }

    /** The buy screen of group 1 for [email], started as GroupHorseActivity.launchBuyGrouActivity starts it. */
    private fun openBuy(email: String): BuyGroupActivity {
        val m = store.memberByEmail(email)!!
        signIn(store, "token-" + email.substringBefore('@'))
        // The store's JSON for the group is serialized and parsed back into the app's HorseGroup,
        // the way a server response would be parsed. That JSON depends on the member passed in.
        val group = Gson().fromJson(Gson().toJson(store.groupJson(store.group(1)!!, m)), HorseGroup::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), BuyGroupActivity::class.java).putExtra("horse group", group)
        val buy = Robolectric.buildActivity(BuyGroupActivity::class.java, intent).setup().get()
        // The screen counts as loaded once the total price shows and the cards spinner is enabled.
        waitUntil { buy.text(R.id.totalPriceValueTextViewBuyHorse).isNotEmpty() && buy.findViewById<View>(R.id.cardsSpinnerBuyHorse).isEnabled }
        return buy
    }

    private fun BuyGroupActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun BuyGroupActivity.pickShares(index: Int) {
        val spinner = findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse)
        // MaterialSpinner's dropdown leaves out the selected item, so entries after it sit one
        // position lower. For example, with index 0 selected, index 2 is clicked at position 1.
        spinner.listView.performItemClick(null, if (index > spinner.selectedIndex) index - 1 else index, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Terms and agreement on, then Purchase; waits out the presenter's two delays. */
    private fun BuyGroupActivity.agreeAndPurchase() {
        tap(R.id.termsSwitchBuyHorse)
        tap(R.id.agreementSwitchBuyHorse)
        assertEquals(true, findViewById<Button>(R.id.purchaseButtonBuyHorse).isEnabled)
        tap(R.id.purchaseButtonBuyHorse)
        // idleFor advances the looper clock past each delay in turn, 1600 ms and then 1300 ms,
        // instead of sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
    }

    @Test
    fun buyGroupShares() {
        // Ann holds 2 of at most 5 shares and has $350 credit
        val buy = openBuy("ann@example.com")
        // The share choices run from "1" to "5".
        assertEquals((1..5).map { "$it" }, buy.findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse).getItems<String>())
        assertEquals("$250.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        buy.pickShares(2)
        // Index 2 is the entry "3", that is three shares.
        assertEquals("$700.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        // A lone decimal point is no amount: the credit field goes back to 0
        buy.findViewById<EditText>(R.id.creditVE).apply { setText(".") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The credit field falls back to "0" when it holds no number.
        assertEquals("0", buy.text(R.id.creditVE))
        buy.findViewById<EditText>(R.id.creditVE).apply { setText("100") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A credit of 100 lowers the $700 total to $600.
        assertEquals("$600.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        buy.agreeAndPurchase()
        waitUntil { buy.findViewById<View>(R.id.purchaseSuccessfulViewBuyHorse).visibility == View.VISIBLE }
        assertEquals("Group Profile", buy.text(R.id.navigateToProfile))
        // Ann's 2 earlier shares plus the 3 just bought make 5.
        assertEquals(5, store.memberShares(1, 1))
        // The $100 of credit used is taken from her $350, leaving $250.
        assertEquals(250.0, store.member(1)!!.credit, 0.001)
        // The recorded purchase amount equals the $600 total shown on screen.
        assertEquals(600.0, store.purchases.last().amount, 0.0)
    }

    @Test
    fun adminFeeDonationShareLimitAndRefusal() {
        // Ann may add only 3 shares
        var buy = openBuy("ann@example.com")
        // Index 3 is four shares, more than the 3 Ann may still add, so the info text explains the
        // limit and the purchase button is hidden.
        buy.pickShares(3)
        assertTrue(buy.text(R.id.infoOnPercent).contains("maximum of 5 shares of this group offering. Please select share less or equal than 3"))
        assertEquals(View.GONE, buy.findViewById<View>(R.id.purchaseButtonContainerBuyHorse).visibility)

        // Bob's first share carries the $99 admin fee; the donation can be left out
        buy = openBuy("bob@example.com")
        assertEquals("$99.00", buy.text(R.id.adminFeeValueTextViewBuyHorse))
        // The $349 total includes the $99 admin fee.
        assertEquals("$349.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))
        buy.tap(R.id.donationSwitchBuyHorse)
        // Turning the donation switch off takes $25 off the total, from $349 to $324.
        assertEquals("$324.00", buy.text(R.id.totalPriceValueTextViewBuyHorse))

        // Meanwhile the last shares were sold
        store.group(1)!!["total_shares"] = 3.0
        buy.agreeAndPurchase()
        waitUntil { ShadowToast.getTextOfLatestToast()?.toString() == RuntimeEnvironment.getApplication().getString(R.string.horse_sold_out) }
        // The refused purchase leaves Bob, member 2, with no shares of group 1.
        assertEquals(0, store.memberShares(2, 1))
    }
}
