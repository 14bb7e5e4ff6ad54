/*
 * Exercises the broodmare invoice list and details screens against the stub server, which is
 * restarted and signed in before each test. Details are opened with an invoice that carries only
 * its id. Each test waits until the submit button is enabled with the expected label, which shows
 * the screen has loaded the invoice and chosen payment or payout. After submitting, tests wait for
 * the success toast and then read the invoice record and the member's credit from the store. The
 * credit field is exercised by setting text, firing the Done action and waiting for the value the
 * screen writes back.
 */
package wv.wasabistables.com.wasabistables.money

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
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
import org.robolectric.Shadows.shadowOf
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import stubserver.int
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.extensions.getCheckData
import wv.wasabistables.com.wasabistables.common.extensions.getZelleData
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.waitUntil

/** Broodmare invoices: the list, payments (card with credit, check, Zelle) and payouts (credit, check). */
@RunWith(RobolectricTestRunner::class)
class InvoiceJobsTest {
    private lateinit var store: Store
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        store = TestServer.restart()
        signIn(store, "token-ann")
    }

    /**
     * Opens an invoice known by its id only (as from a link); the screen loads it and the cards, and
     * offers [action]: a payment when the net is negative, else a payout.
     */
    private fun open(id: Int, action: String) =
        show(Intent(app, EditProfileActivity::class.java).putExtra("loadFragment", "invoiceDetails").putExtra("invoice", Invoice(id = id)), action)

    private fun show(intent: Intent, action: String): FragmentActivity {
        val a = Robolectric.buildActivity(EditProfileActivity::class.java, intent).setup().get()
        // The label is compared as well as the enabled state, so a screen that offers a payout
        // where a payment is expected never satisfies the wait.
        waitUntil { a.findViewById<TextView>(R.id.purchaseButtonBuyHorse)?.let { it.isEnabled && it.text.toString() == action } == true }
        return a
    }

    /**
     * Raw store record of invoice [id], read after the screen's request.
     */
    private fun invoice(id: Int) = store.invoices.first { it.int("id") == id }

    @Test
    fun payByCardWithCappedCredit() {
        // Net of invoice 1: -11000 dollars; Ann's share is her percent of it, paid by card.
        val share = 11000.0 * store.memberPercent(1, 6) / 100
        val a = open(1, "Pay invoice")
        // A lone decimal point is no amount: the field goes back to 0.
        a.findViewById<EditText>(R.id.creditVE).setText(".")
        // The test fires Done after each setText so the screen processes the field.
        a.findViewById<EditText>(R.id.creditVE).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("0", a.findViewById<EditText>(R.id.creditVE).text.toString())
        // More credit than Ann holds ($350) is capped to whole dollars of her balance.
        a.findViewById<EditText>(R.id.creditVE).setText("5000")
        a.findViewById<EditText>(R.id.creditVE).onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { a.findViewById<EditText>(R.id.creditVE).text.toString() == "350" }
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Your payment has been successfully processed." }
        assertEquals("paid", invoice(1)["status"])
        // The whole 350 balance is spent, leaving 0.
        assertEquals(0.0, store.member(1)!!.credit, 0.001)
        // The share is above 350, so the cap seen earlier came from the balance and not from the
        // amount owed.
        assertEquals(true, share > 350)
    }

    @Test
    fun payoutAsCreditAddsTheShare() {
        // Net of invoice 2: 32000 - 6000 = 26000; the payout is Ann's share of it, added to her credit.
        val share = Math.round(26000.0 * store.memberPercent(1, 6)) / 100.0
        val a = open(2, "Receive payout")
        // A payee name is filled in before the payout is requested.
        a.findViewById<EditText>(R.id.firstNameEditTextEditProfile).setText("Ann Owner")
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Your payout has been successfully processed." }
        assertEquals("paid", invoice(2)["status"])
        // Credit after the payout is the starting 350 plus the rounded share.
        assertEquals(350 + share, store.member(1)!!.credit, 0.001)
    }

    @Test
    fun listShowsHorseQuarterShareAndStatusAndARowOpensIt() {
        val (main, profile) = openProfile()
        val rv = profile.view!!.findViewById<RecyclerView>(R.id.invoicesRV)
        // Three invoices, one row each, with no header rows.
        waitUntil { rv.adapter?.itemCount == 3 }
        // Newest first: invoice 1 (Ann owes her 10% of -11000), 2 (her share of +26000), 3 (paid)
        val rows = (0 until 3).map { row(rv, it) }
        fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
        fun color(v: View) = v.findViewById<TextView>(R.id.amount).currentTextColor
        // The stored quarter is a numeric string from 1 to 4, mapped to an ordinal: quarter "2" of
        // year Y reads "2nd Quarter Y".
        val quarter = invoice(1).let { listOf("1st", "2nd", "3rd", "4th")[(it["quarter"] as String).toInt() - 1] + " Quarter " + it["year"] }
        assertEquals(listOf("Sakura Queen", quarter, "-$1,100.00"), listOf(R.id.nameHorse, R.id.date, R.id.amount).map { text(rows[0], it) })
        assertEquals(true, text(rows[0], R.id.invoiceStatus).startsWith("Due "))
        assertEquals(listOf("$2,600.00", "Paid"), listOf(text(rows[1], R.id.amount), text(rows[2], R.id.invoiceStatus)))
        // Owed rows are red, payout rows green and paid rows grey.
        assertEquals(listOf(R.color.red, R.color.green, R.color.grey).map { app.getColor(it) }, rows.map { color(it) })
        rows[0].findViewById<View>(R.id.itemInvoice).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals("invoiceDetails", next.getStringExtra("loadFragment"))
        assertEquals(1, next.getParcelableExtra<Invoice>("invoice")!!.id)
        // The details screen opened with the listed invoice shows its statement and Ann's share
        val d = show(next, "Pay invoice")
        // A net of -11000 with a 10% share gives the 1100 due.
        assertEquals(listOf("-$11,000.00", "$1,100.00"), listOf(R.id.netTotalV, R.id.totalPaymentAmountV).map { text(d.window.decorView, it) })
    }

    @Test
    fun payByZelleAfterCopyingTheInstructionsSpendsNoCredit() {
        val a = open(1, "Pay invoice")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The check instructions are copied first, then the Zelle ones. Each copy replaces the
        // clipboard, so each is checked right after it is made.
        a.findViewById<View>(R.id.sendCheckLabel).performClick()
        a.findViewById<View>(R.id.iconCopyCheck).performClick()
        assertEquals(getCheckData(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        a.findViewById<View>(R.id.zelleMoneyLabel).performClick()
        a.findViewById<View>(R.id.iconCopyZelle).performClick()
        assertEquals(getZelleData(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast())
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Your payment has been successfully processed." }
        // Paying by Zelle records zelleSent and leaves the credit at its starting 350.
        assertEquals("zelleSent", invoice(1)["status"])
        assertEquals(350.0, store.member(1)!!.credit, 0.001)
    }

    @Test
    fun payoutByCheckSendsTheAddressAndKeepsTheCredit() {
        val a = open(2, "Receive payout")
        a.findViewById<View>(R.id.checkFilterLabel).performClick()
        // Choosing check shows the address form. Its prefilled name and address are what the store
        // receives.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.addressLayout).visibility)
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Your payout has been successfully processed." }
        val inv = invoice(2)
        assertEquals(listOf("checkSent", "Ann Owner", "1 Paddock Lane", "KY"), listOf(inv["status"], inv["_checkName"], inv["_address"], inv["_state"]))
        assertEquals(350.0, store.member(1)!!.credit, 0.001)
    }

    @Test
    fun creditCoveringTheWholeShareLeavesADollarOnTheCard() {
        // A balance equal to the $1100 owed, with more asked for, is capped at $1099 too
        store.member(1)!!.credit = 1100.0
        // The stored credit is changed first, then the member signs in again before the screen is
        // opened.
        signIn(store, "token-ann")
        val b = open(1, "Pay invoice")
        b.findViewById<EditText>(R.id.creditVE).setText("2000")
        b.findViewById<EditText>(R.id.creditVE).onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { b.findViewById<EditText>(R.id.creditVE).text.toString() == "1099" }
        assertEquals("$1.00", b.findViewById<TextView>(R.id.totalPaymentAmountV).text.toString())
        // With more credit than the $1100 owed, the credit applied is capped at $1099
        store.member(1)!!.credit = 5000.0
        signIn(store, "token-ann")
        val a = open(1, "Pay invoice")
        a.findViewById<EditText>(R.id.creditVE).setText("2000")
        a.findViewById<EditText>(R.id.creditVE).onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { a.findViewById<EditText>(R.id.creditVE).text.toString() == "1099" }
        assertEquals("$1.00", a.findViewById<TextView>(R.id.totalPaymentAmountV).text.toString())
        a.findViewById<TextView>(R.id.purchaseButtonBuyHorse).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Your payment has been successfully processed." }
        // Only the 1099 applied is taken from the 5000 balance, leaving 3901.
        assertEquals(5000.0 - 1099, store.member(1)!!.credit, 0.001)
    }
}
