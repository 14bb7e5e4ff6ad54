/*
 * Exercises the saved-cards pages of EditProfileActivity against the server from
 * TestServer.restart(), after signIn(store, "token-ann"). open() starts the activity on the cards
 * list, and top() returns whichever fragment now fills the container. rows() forces a layout of
 * the list so that its row views exist before their text is read. Each test acts through the
 * views, waits with waitUntil for the server's reply, and then checks both member 1's card records
 * in the Store and what the list shows. The list is expected to start with two cards: a Visa
 * ending 4242 and a MasterCard ending 4444.
 */
package wv.wasabistables.com.wasabistables.user

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import com.stripe.android.view.CardInputWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.extensions.saveUserToken
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardedit.view.CardEditFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.view.CardsListFragment
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.waitUntil

/** Saved cards: the list, add through the Stripe stand-in, edit, default and delete, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CardsJobsTest {
    private lateinit var store: Store
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Re-read from the Store on every use; the !! fails the test when member 1 is missing.
     */
    private val ann get() = store.member(1)!!

    @Before
    fun setUp() {
        store = TestServer.restart()
        // Runs after the restart because it needs the new Store.
        signIn(store, "token-ann")
    }

    /**
     * The "userCards" value of the loadFragment extra makes the activity open on the cards list.
     */
    private fun open(): EditProfileActivity = Robolectric.buildActivity(EditProfileActivity::class.java,
        Intent(app, EditProfileActivity::class.java).putExtra("loadFragment", "userCards")).setup().get()

    private fun top(a: EditProfileActivity): Fragment = a.supportFragmentManager.run {
        // Runs pending transactions first, so a fragment just pushed by a click is the one
        // returned. The !! fails the test when the container is empty.
        executePendingTransactions(); findFragmentById(R.id.edit_profile_container)!!
    }

    /**
     * Searches all fragments by type rather than taking the top one, so the list can still be read
     * while the edit page covers it.
     */
    private fun list(a: EditProfileActivity) = a.supportFragmentManager.fragments.first { it is CardsListFragment }
        .requireView().findViewById<RecyclerView>(R.id.recyclerViewCardsList)

    private fun rows(a: EditProfileActivity): List<String> {
        val rv = list(a)
        // Without a measure and layout the RecyclerView has no child views. A 10000-pixel height
        // leaves room for every row, and each row reads as, for example, "Visa " plus the ending
        // text formatted with 4242.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 10000)
        return (0 until rv.childCount).map { i -> rv.getChildAt(i).run {
            findViewById<TextView>(R.id.cardTypeCardItem).text.toString() + " " + findViewById<TextView>(R.id.cardNumberCardItem).text } }
    }

    private fun waitForToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun addCard(a: EditProfileActivity, number: String, month: Int, year: Int) {
        val f = top(a).requireView()
        // The new-card form is opened only when it is hidden, so a second call reuses the form
        // left open by the first.
        if (f.findViewById<View>(R.id.newCardLayoutCardsList).visibility != View.VISIBLE)
            f.findViewById<View>(R.id.addNewCardLayoutCardsList).performClick()
        f.findViewById<CardInputWidget>(R.id.cardInputWidgetCardsList).apply {
            setCardNumber(number); setExpiryDate(month, year); setCvcCode("123")
        }
        val add = f.findViewById<Button>(R.id.addCardButtonCardsList)
        // An enabled button shows the widget accepted the number, expiry and CVC.
        assertTrue(add.isEnabled)
        add.performClick()
    }

    @Test
    fun listThenAddACardAndRefuseItTwice() {
        val a = open()
        waitUntil { list(a).adapter?.itemCount == 2 }
        val ending = app.getString(R.string.card_ending_last_four)
        // The Visa is listed before the MasterCard.
        assertEquals(listOf("Visa " + String.format(ending, "4242"), "MasterCard " + String.format(ending, "4444")), rows(a))

        addCard(a, "5555555555554444", 8, 2031)
        // The Store is checked before the list, because the list reloads only after the server has
        // saved the card.
        waitUntil { ann.cards.size == 3 }
        waitUntil { list(a).adapter?.itemCount == 3 }
        // The new card carries the member's first name, though no name was typed for it, and is
        // not made the default.
        assertEquals("Ann", ann.cards.last().firstName)
        assertFalse(ann.cards.last().isDefault)

        // The same number a second time is refused, and the count stays at 3.
        addCard(a, "5555555555554444", 8, 2031)
        waitForToast(app.getString(R.string.card_already_in_use))
        assertEquals(3, ann.cards.size)
    }

    private fun openEdit(a: EditProfileActivity, row: Int): View {
        waitUntil { list(a).adapter?.itemCount == 2 }
        // Lays the list out so that getChildAt(row) returns a view; row 1 is the MasterCard.
        rows(a)
        list(a).getChildAt(row).findViewById<View>(R.id.cardLayoutCardItem).performClick()
        val edit = top(a)
        assertTrue(edit is CardEditFragment)
        return edit.requireView()
    }

    private fun typeCard(v: View, month: String, year: String) {
        // All four fields are set on every call, so each save uses only the values passed in here.
        v.findViewById<EditText>(R.id.firstNameEditText).setText("Ann")
        v.findViewById<EditText>(R.id.lastNameEditText).setText("Owner")
        v.findViewById<EditText>(R.id.expMonthEditText).setText(month)
        v.findViewById<EditText>(R.id.expYearEditText).setText(year)
    }

    @Test
    fun editACardWithItsMonthAndYearChecks() {
        val a = open()
        val v = openEdit(a, 1)
        // Waits until the edit page has been filled from the card ending 4444.
        waitUntil { v.findViewById<TextView>(R.id.cardNumberCardItem).text.contains("4444") }
        val save = v.findViewById<View>(R.id.actionSave)
        // The form starts from the card (08/2029, Ann Owner), ready to save.
        assertEquals(listOf("Ann", "Owner", "08", "29"), listOf(R.id.firstNameEditText, R.id.lastNameEditText,
            R.id.expMonthEditText, R.id.expYearEditText).map { v.findViewById<EditText>(it).text.toString() })
        assertTrue(save.isEnabled)
        // A one-digit month disables Save and sets please_enter_exp_month on the month field.
        typeCard(v, "7", "31")
        assertFalse(save.isEnabled)
        assertEquals(app.getString(R.string.please_enter_exp_month), v.findViewById<EditText>(R.id.expMonthEditText).error)

        // "13" passes the field check but is refused on save with month_not_valid; "20" is then
        // refused with year_not_valid.
        typeCard(v, "13", "31")
        save.performClick()
        waitForToast(app.getString(R.string.month_not_valid))
        typeCard(v, "07", "20")
        save.performClick()
        waitForToast(app.getString(R.string.year_not_valid))
        // Neither refused save changed the stored expiry year, which is still 2029.
        assertEquals(2029, ann.cards[1].expYear)

        // "07" and "31" are stored as month 7 and year 2031, and the page then returns to the
        // list.
        typeCard(v, "07", "31")
        save.performClick()
        waitForToast("Card updated")
        assertEquals(7, ann.cards[1].expMonth)
        assertEquals(2031, ann.cards[1].expYear)
        waitUntil { top(a) is CardsListFragment }
    }

    @Test
    fun setDefaultThenDeleteAndAnUnknownCardRefused() {
        val a = open()
        var v = openEdit(a, 1)
        waitUntil { v.findViewById<TextView>(R.id.cardNumberCardItem).text.contains("4444") }
        // Setting isChecked in code, with no tap, is enough to send the default change.
        v.findViewById<SwitchButton>(R.id.defaultSwitchCardItem).isChecked = true
        waitUntil { ann.cards.first { it.id == "card_2" }.isDefault }
        // The list underneath is reloaded with the new default first.
        waitUntil { rows(a).firstOrNull()?.startsWith("MasterCard") == true }
        // Only one card is default, so card_1 loses the flag when card_2 gets it.
        assertFalse(ann.cards.first { it.id == "card_1" }.isDefault)

        v.findViewById<View>(R.id.deleteCardAction).performClick()
        waitUntil { ann.cards.none { it.id == "card_2" } }
        // Once card_2 is deleted, the card that remains is the default again.
        assertTrue(ann.cards.single().isDefault)
        waitUntil { top(a) is CardsListFragment && list(a).adapter?.itemCount == 1 }

        // A card removed meanwhile elsewhere: the server no longer knows it.
        v = run { rows(a); list(a).getChildAt(0).findViewById<View>(R.id.cardLayoutCardItem).performClick(); top(a).requireView() }
        waitUntil { v.findViewById<TextView>(R.id.cardNumberCardItem).text.contains("4242") }
        // Emptying the Store's list means the server no longer knows the card the page is showing.
        ann.cards.clear()
        v.findViewById<View>(R.id.deleteCardAction).performClick()
        waitForToast(app.getString(R.string.cannot_find_user_card))
    }
}
