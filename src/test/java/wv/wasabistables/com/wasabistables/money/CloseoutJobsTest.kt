package wv.wasabistables.com.wasabistables.money

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.int
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.ClosoutsResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.waitUntil
import java.net.URL

/** Closeouts: choosing the payout of an available one, from the screen the app opens for a row. */
@RunWith(RobolectricTestRunner::class)
class CloseoutJobsTest {
    private lateinit var store: Store
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        store = TestServer.restart()
        signIn(store, "token-ann")
    }

    /** The closeouts as the list screen receives them. */
    private fun closeouts(): ClosoutsResponse {
        val c = URL(System.getProperty("wvstables.api.url") + "user/closeouts").openConnection()
        c.setRequestProperty("authtoken", "token-ann")
        return Gson().fromJson(c.getInputStream().reader().readText(), ClosoutsResponse::class.java)
    }

    private fun open(item: HorsesItem): FragmentActivity {
        val a = Robolectric.buildActivity(EditProfileActivity::class.java, Intent(app, EditProfileActivity::class.java)
            .putExtra("loadFragment", "closeoutDetails").putExtra("closeout", item)).setup().get()
        waitUntil { a.findViewById<TextView>(R.id.purchaseButtonBuyHorse) != null }
        return a
    }

    private fun closeout(id: Int) = store.closeouts.first { it.int("id") == id }

    @Test
    fun creditPayoutAddsShareAndBonus() {
        val item = closeouts().closeouts!!.horse!!.first { it?.id == 1 }!!
        val a = open(item)
        a.findViewById<TextView>(R.id.creditFilterLabel).performClick()
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("paid", closeout(1)["status"])
        assertEquals("credit", closeout(1)["payout_option"])
        // The credit is the member's share of the sale plus the $50 bonus (5000 cents).
        assertEquals(350 + (closeout(1)["payout_amount"] as Double), store.member(1)!!.credit, 0.001)
        assertEquals(50.0, (closeout(1)["payout_amount"] as Double) - shareOf(item), 0.01)
        // Listed again, it is complete.
        assertEquals("paid", closeouts().closeouts!!.horse!!.first { it?.id == 1 }!!.status)
    }

    /** The member's share as the screen computes it: (sold price + revenues - expenses) x percent. */
    private fun shareOf(item: HorsesItem): Double {
        val h = item.horse!!
        return Math.round(((h.soldPrice?.toDouble() ?: 0.0) + h.getTotalRevenues() - h.getTotalExpenses()) * h.memberPercentage) / 100.0
    }

    @Test
    fun submitWithNoOptionIsNotSent() {
        val item = closeouts().closeouts!!.horseGroup!!.first { it?.id == 3 }!!
        val a = open(item)
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.please_select_payout_option), ShadowToast.getTextOfLatestToast())
        assertEquals("available", closeout(3)["status"])
    }
}
