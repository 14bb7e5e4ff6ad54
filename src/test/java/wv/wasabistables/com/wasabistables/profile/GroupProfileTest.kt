/*
 * Drives GroupHorseActivity under Robolectric against a stub server that each test restarts and
 * then signs in as one member, so store edits made before opening shape what the screen loads.
 * open builds the activity from a HorseGroup that carries only an id, then waits until the tab
 * strip has tabs, because the pages appear only after the group is fetched; titles reads the label
 * of each tab. Tests check the header lines, the tab set of an open and a closed group, the photos
 * page and the purchase button, comparing against values taken from the same store wherever the
 * screen derives them.
 */
package wv.wasabistables.com.wasabistables.profile

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Purchase
import stubserver.Store
import stubserver.isoDays
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.text
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.view.GroupHorseActivity
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.view.PhotosFragment
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.races.fragment
import wv.wasabistables.com.wasabistables.races.row
import wv.wasabistables.com.wasabistables.waitUntil

/** The group profile, opened with the extra MainActivity.openHorsesGroupProfile puts. */
@RunWith(RobolectricTestRunner::class)
class GroupProfileTest {
    /**
     * Reassigned for every test; tests change it directly (photos, total shares, purchases) and
     * the server answers from it.
     */
    private lateinit var store: Store

    @Before
    fun setUp() {
        // The restart comes first so each test starts from fresh data, and signIn is given this
        // new store.
        store = TestServer.restart()
        signIn(store, "token-ann")
    }

    private fun open(id: Int): GroupHorseActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GroupHorseActivity::class.java)
            .putExtra("horse group", HorseGroup(id = id))
        val activity = Robolectric.buildActivity(GroupHorseActivity::class.java, intent).setup().get()
        // Tabs exist only once the group answer has been handled, so header text read before this
        // could still be empty.
        waitUntil { activity.findViewById<TabLayout>(R.id.tabsLayout).tabCount > 0 }
        return activity
    }

    /**
     * Fails with a null error if any tab lacks a custom view or its text1 child.
     */
    private fun GroupHorseActivity.titles(): List<String> = findViewById<TabLayout>(R.id.tabsLayout).let { t ->
        (0 until t.tabCount).map { t.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.text1).text.toString() }
    }

    @Test
    fun memberOpensAvailableGroupAndOneOfItsHorses() {
        val activity = open(1)
        assertEquals("Sushi Syndicate", activity.text(R.id.nameGroup))
        // The expected count comes from the store rather than a literal, so the test follows the
        // seed data.
        assertEquals("${store.availableShares(store.group(1)!!)} Shares Still Available", activity.text(R.id.availableSharesValue))
        assertEquals("You own 2 shares", activity.text(R.id.percentV))
        assertEquals(listOf("Horses", "General Info", "Photos"), activity.titles())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.purchaseContainerHorse).visibility)
        // A horse of the group opens with the member's shares
        activity.openHorseProfile(Horse(id = 18), false)
        // Takes the intent the shadow recorded when openHorseProfile started the next screen.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HorseProfileActivity::class.java.name, next.component!!.className)
        // A default of 0 makes a missing extra fail the comparison instead of throwing.
        assertEquals(2, next.getIntExtra("member shares", 0))
    }

    @Test
    fun groupPhotosStandUnderTheirOwnHorseAndOpenInThePreview() {
        // Set before open so the group's photos request already includes both images.
        store.horse(18)!!["_photos"] = listOf("@/files/photo-18-0.png", "@/files/photo-18-1.png")
        val activity = open(1)
        // Index 2 is the Photos page in this group's tab order.
        activity.findViewById<ViewPager>(R.id.mainViewPager).currentItem = 2
        val list = activity.fragment<PhotosFragment>().requireView().findViewById<RecyclerView>(R.id.foalRv)
        // Five rows are two headers plus three photos: the two set above under the first horse,
        // then one under the other.
        waitUntil { list.adapter?.itemCount == 5 }
        // Each horse's header, then its photos
        assertEquals(listOf("Ramen Express", null, null, "Tofu Flash", null), (0 until 5).map { row(list, it).findViewById<TextView>(R.id.headerView)?.text?.toString() })
        row(list, 2).performClick()
        // Row 2 is the second photo of the first horse, and the preview pager opens at 1, which is
        // its position among that horse's photos and not its list row.
        assertEquals(1, (ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager).currentItem)
    }

    @Test
    fun closedGroupShowsFinancialsToAMemberAndNoPurchase() {
        val activity = open(2)
        assertEquals(listOf("Horses", "General Info", "Financials", "Photos"), activity.titles())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.purchaseContainerHorse).visibility)
        // A closed group hides the club price as well as the purchase controls.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.clubPrice).visibility)
        assertEquals("You own 3 shares", activity.text(R.id.percentV))
    }

    @Test
    fun purchaseButtonGoesWhenTheLastSharesAreSold() {
        // With 5 total shares, the header reports 2 still available, as the wait below expects.
        store.group(1)!!["total_shares"] = 5.0
        // The controller is kept, unlike with open, so the same activity can be paused and resumed
        // later.
        val controller = Robolectric.buildActivity(GroupHorseActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), GroupHorseActivity::class.java).putExtra("horse group", HorseGroup(id = 1))).setup()
        val activity = controller.get()
        waitUntil { activity.text(R.id.availableSharesValue) == "2 Shares Still Available" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.purchaseContainerHorse).visibility)
        // Bob buys the last two shares; back on the profile the group is no longer available
        store.purchases.add(Purchase(store.newId(), 2, null, 1, 0.0, 2, 549.0, isoDays(0.0)))
        // The purchase was written straight into the store, so the screen sees it only if it
        // reloads; the test relies on resume doing that.
        controller.pause().resume()
        // The wait uses the status line, which changes only after the reloaded group has been
        // applied.
        waitUntil { activity.text(R.id.statusGroupHorses) == "Active" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.purchaseContainerHorse).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.availableSharesValue).visibility)
    }
}
