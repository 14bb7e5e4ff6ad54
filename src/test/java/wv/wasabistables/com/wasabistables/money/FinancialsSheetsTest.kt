/*
 * Checks the profile's financials page and the settlement sheets against the stub server, which is
 * restarted and signed in before each test. The financials test moves the profile pager to its
 * second page and clicks expand buttons. It measures which expandable layouts have a height after
 * the animations have run. Settlement sheets are built directly from EditProfileActivity with a
 * horse or group parcel taken from the dashboard answer. Their totals are compared as formatted
 * currency text.
 */
package wv.wasabistables.com.wasabistables.money

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.response.DashboardResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.waitUntil
import java.time.Duration

/** Financials (profile page) and settlement sheets (opened from the dashboard). */
@RunWith(RobolectricTestRunner::class)
class FinancialsSheetsTest {
    private lateinit var store: Store
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        store = TestServer.restart()
        signIn(store, "token-ann")
    }

    @Test
    fun financialsRowsExpandOneAtATime() {
        val root = openProfile().second.view!!
        // Page index 1 of the pager is the financials page.
        root.findViewById<ViewPager>(R.id.mainViewPager).currentItem = 1
        val rv = root.findViewById<RecyclerView>(R.id.activeHorsesRV)
        // Waiting for the holder at position 1 ensures the rows are laid out before anything is
        // clicked.
        waitUntil { rv.adapter?.itemCount == 3 && rv.findViewHolderForAdapterPosition(1) != null }
        fun item(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        fun click(i: Int): List<Boolean> {
            item(i).findViewById<View>(R.id.expandButton).performClick()
            // Idling the main looper for a second lets the expand and collapse animations finish
            // before heights are measured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // A row counts as open when its expandable layout has a height above 0. Clicking an
            // open row again closes it and leaves none open.
            return (0 until 3).map { item(it).findViewById<View>(R.id.expandableLayout).height > 0 }
        }
        assertEquals(listOf(true, false, false), click(0))
        assertEquals(listOf(false, true, false), click(1))
        assertEquals(listOf(false, false, false), click(1))
        // The other sections: one broodmare, two inactive horses
        assertEquals("1", root.findViewById<TextView>(R.id.broodmareNumberOfHorsesV).text.toString())
        assertEquals(2, root.findViewById<RecyclerView>(R.id.inActHorsesRV).adapter?.itemCount)
    }

    private fun sheet(extra: String, key: String, value: android.os.Parcelable): View {
        val a = Robolectric.buildActivity(EditProfileActivity::class.java, Intent(app, EditProfileActivity::class.java)
            .putExtra("loadFragment", extra).putExtra(key, value)).setup().get()
        // Waiting for the net proceeds field means the sheet's layout is in place. Returning the
        // container limits later lookups to the sheet.
        waitUntil { a.findViewById<View>(R.id.netProceedsValue) != null }
        return a.findViewById(R.id.edit_profile_container)
    }

    @Test
    fun settlementSheetsSumAHorseAndAGroup() {
        val dashboard = fetch("user/dashboard", DashboardResponse::class.java)
        // A racing horse: revenue = purse + prepaid training, expenses = the six racing costs
        val h = sheet("ssUserDetails", "horse", dashboard.horses!!.first { it.id == 1 })
        fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
        // Net proceeds is revenue minus expenses: 15500 - 6450 = 9050.
        assertEquals(listOf("$15,500.00", "$6,450.00", "$9,050.00", "$2,099.00"),
            listOf(R.id.revenueTotalValue, R.id.expenseTotalValue, R.id.netProceedsValue, R.id.clubMemberAmountValue).map { text(h, it) })
        // The returned-amount row is hidden for a racing horse but carries a value for the closed
        // group below.
        assertEquals(View.GONE, h.findViewById<View>(R.id.amountReturnedLayout).visibility)
        // A closed group: 3 of 50 shares at $150 plus the $99 fee; its horse sold for 30000 and netted 18550
        val g = sheet("ssUserDetailsGroup", "horse group", dashboard.horseGroups!!.first { it.id == 2 })
        assertEquals(listOf("$549.00", "$30,000.00", "$2,913.00"),
            listOf(R.id.clubMemberAmountValue, R.id.costHorseValue, R.id.amountReturnedValue).map { text(g, it) })
    }
}
