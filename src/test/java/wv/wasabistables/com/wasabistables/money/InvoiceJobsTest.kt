package wv.wasabistables.com.wasabistables.money

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.int
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.waitUntil

/** Broodmare invoices: a payment (card and credit) and a payout, from the screen the app opens. */
@RunWith(RobolectricTestRunner::class)
class InvoiceJobsTest {
    private lateinit var store: Store
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        store = TestServer.restart()
        signIn(store, "token-ann")
    }

    /** Opens an invoice known by its id only (as from a link); the screen loads it and the cards. */
    private fun open(id: Int): FragmentActivity {
        val a = Robolectric.buildActivity(EditProfileActivity::class.java, Intent(app, EditProfileActivity::class.java)
            .putExtra("loadFragment", "invoiceDetails").putExtra("invoice", Invoice(id = id))).setup().get()
        waitUntil { a.findViewById<TextView>(R.id.purchaseButtonBuyHorse)?.isEnabled == true }
        return a
    }

    private fun invoice(id: Int) = store.invoices.first { it.int("id") == id }

    @Test
    fun payByCardWithCappedCredit() {
        // Net of invoice 1: -11000 dollars; Ann's share is her percent of it, paid by card.
        val share = 11000.0 * store.memberPercent(1, 6) / 100
        val a = open(1)
        // More credit than Ann holds ($350) is capped to whole dollars of her balance.
        a.findViewById<EditText>(R.id.creditVE).setText("5000")
        a.findViewById<EditText>(R.id.creditVE).onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { a.findViewById<EditText>(R.id.creditVE).text.toString() == "350" }
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Your payment has been successfully processed." }
        assertEquals("paid", invoice(1)["status"])
        assertEquals(0.0, store.member(1)!!.credit, 0.001)
        assertEquals(true, share > 350)
    }

    @Test
    fun payoutAsCreditAddsTheShare() {
        // Net of invoice 2: 32000 - 6000 = 26000; the payout is Ann's share of it, added to her credit.
        val share = Math.round(26000.0 * store.memberPercent(1, 6)) / 100.0
        val a = open(2)
        a.findViewById<EditText>(R.id.firstNameEditTextEditProfile).setText("Ann Owner")
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Your payout has been successfully processed." }
        assertEquals("paid", invoice(2)["status"])
        assertEquals(350 + share, store.member(1)!!.credit, 0.001)
    }
}
