/*
 * Signs in, opens MainActivity, switches its bottom navigation to item 4 and checks the member
 * profile fragment it shows: header text, page tabs, the purchases list, menu actions and the
 * financials totals. openProfile waits for MainTabFragment's view, because it is added after
 * setup, then takes the profile fragment from that fragment's child manager. Expected values are
 * taken from the store where the app derives them, so the tests follow the seed data rather than
 * fixed numbers.
 */
package wv.wasabistables.com.wasabistables.profile

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubserver.Purchase
import stubserver.Store
import stubserver.isoDays
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.presenter.UserPurchaseFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.view.UserProfileMainFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.view.MainTabFragment
import wv.wasabistables.com.wasabistables.waitUntil

/** The profile tab of a signed-in member, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {
    private lateinit var store: Store

    @Before
    fun setUp() {
        store = TestServer.restart()
    }

    private fun openProfile(token: String): UserProfileMainFragment {
        // Signs in before building the activity, so it starts with this member's token.
        signIn(store, token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        lateinit var tabs: MainTabFragment
        // The polled condition also stores the found fragment in tabs, so tabs is set by the time
        // the loop ends.
        waitUntil { activity.supportFragmentManager.fragments.filterIsInstance<MainTabFragment>().firstOrNull()?.also { tabs = it }?.view != null }
        // Item 4 selects the profile tab; the next line's first() throws unless that selection has
        // already added the profile fragment.
        tabs.view!!.findViewById<com.aurelhubert.ahbottomnavigation.AHBottomNavigation>(R.id.bottomNav).currentItem = 4
        return tabs.childFragmentManager.fragments.filterIsInstance<UserProfileMainFragment>().first()
    }

    @Test
    fun memberSeesHeaderPagesAndPurchases() {
        val profile = openProfile("token-ann")
        val root = profile.view!!
        waitUntil { root.findViewById<TextView>(R.id.userFullName).text.toString() == "Ann Owner" }
        // The credit line uses the app's currency formatter, so the expected text matches its
        // formatting.
        waitUntil { root.findViewById<TextView>(R.id.userCredit).text.toString() == "${350.0.getCurrencyText('$')} in credit" }
        // The pages come with the closeouts answer, which may come after the member's
        waitUntil { titles(root.findViewById(R.id.tabsLayout)) == listOf("Purchase History", "Financials", "Invoices", "Closeouts", "About") }
        val list = root.findViewById<RecyclerView>(R.id.recyclerViewUH)
        // Six horse purchases and two group purchases
        waitUntil { list.adapter?.itemCount == 8 }
        // Two overlapping reloads still show each purchase once
        val purchasesPage = profile.childFragmentManager.fragments.filterIsInstance<UserPurchaseFragment>().first()
        // Two loads started back to back; without de-duplication the list would show 16 rows
        // instead of 8.
        purchasesPage.loadHorses()
        purchasesPage.loadHorses()
        // About a second of idling and sleeping lets both responses arrive before the count is
        // read.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(8, list.adapter?.itemCount)
        // Edit profile and settings open their screens
        for ((item, page) in listOf(R.id.action_edit_profile to "editUserProfile", R.id.action_settings to "editUserSettings")) {
            // A RoboMenuItem carries only the id, which is what the fragment dispatches on.
            profile.onOptionsItemSelected(RoboMenuItem(item))
            val next = shadowOf(profile.requireActivity()).nextStartedActivity
            assertEquals(EditProfileActivity::class.java.name, next.component!!.className)
            // The loadFragment extra picks which page EditProfileActivity shows.
            assertEquals(page, next.getStringExtra("loadFragment"))
        }
    }

    @Test
    fun memberWithNoCloseoutsHasNoCloseoutsPageAndSeesGroupOnlyPurchases() {
        // Bob, with no credit and no closeouts, has bought one share of a group and no horse
        store.purchases.add(Purchase(store.newId(), 2, null, 1, 0.0, 1, 324.0, isoDays(-1.0)))
        val root = openProfile("token-bob").view!!
        waitUntil { root.findViewById<TextView>(R.id.userFullName).text.isNotEmpty() }
        // Four tabs: Closeouts is left out for a member with no closeouts.
        waitUntil { titles(root.findViewById(R.id.tabsLayout)) == listOf("Purchase History", "Financials", "Invoices", "About") }
        // The credit line is hidden entirely when the member has no credit.
        assertEquals(View.GONE, root.findViewById<View>(R.id.userCredit).visibility)
        waitUntil { root.findViewById<RecyclerView>(R.id.recyclerViewUH).adapter?.itemCount == 1 }
    }

    @Test
    fun financialsPageSumsTheMembersHorses() {
        val root = openProfile("token-ann").view!!
        val ann = store.member(1)!!
        // Active: neither broodmare (6, 8) nor inactive; a yearling (or one that was) adds 240 a percent to what was paid
        val active = store.memberHorses(ann).filter { (it["available"] as Number).toInt() !in setOf(3, 4, 5, 6, 7, 8, 9, 10, 15) }
        val paid = active.sumOf { h ->
            val id = (h["id"] as Number).toInt()
            // Worked example: a horse the member holds 2% of, with a yearling flag, adds 480 to
            // its memberPaid amount.
            store.memberPaid(1, id) + if ((h["available"] as Number).toInt() in setOf(11, 12) || h["was_yearling"] == true) 240 * store.memberPercent(1, id) else 0.0
        }
        // Waiting on the count first assumes the amount field is filled in the same update, so it
        // is read without a wait.
        waitUntil { root.findViewById<TextView>(R.id.numberOfHorsesValue)?.text.toString() == active.size.toString() }
        assertEquals(paid.getCurrencyText('$'), root.findViewById<TextView>(R.id.actAmountPaidV).text.toString())
        // The inactive count is a literal taken from the seed data.
        assertEquals("2", root.findViewById<TextView>(R.id.inActNumberOfHorsesV).text.toString())
    }

    /**
     * On this screen each tab's custom view is itself a TextView, unlike the text1 child on the
     * profile activities, so the cast fails on any other layout.
     */
    private fun titles(t: TabLayout) = (0 until t.tabCount).map { (t.getTabAt(it)!!.customView as TextView).text.toString() }
}
