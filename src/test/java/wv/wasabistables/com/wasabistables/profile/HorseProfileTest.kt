/*
 * Drives HorseProfileActivity under Robolectric against the stub server, restarted before each
 * test; sign-in happens inside each test, so anything opened before it runs as a guest. open
 * passes a Horse holding only an id plus the SHOW_SS flag, then waits for tabs, which appear once
 * the horse has been fetched. The tests check the tabs each horse gets, the header lines shown to
 * a guest, to a member and for a horse of a group, the jump SHOW_SS makes to the financials page,
 * sharing, and how the full-screen logo viewer handles orientation.
 */
package wv.wasabistables.com.wasabistables.profile

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.text
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.waitUntil
import java.time.Duration

/** The horse profile, opened with the extras MainActivity.openHorseProfile puts. */
@RunWith(RobolectricTestRunner::class)
class HorseProfileTest {
    private lateinit var store: Store

    @Before
    fun setUp() {
        // No signIn here, so tests that open before calling it see the screen as a guest.
        store = TestServer.restart()
    }

    /**
     * showSS defaults to false, which leaves the pager on its first page.
     */
    private fun open(id: Int, showSS: Boolean = false): HorseProfileActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), HorseProfileActivity::class.java)
            .putExtra("horse", Horse(id = id)).putExtra(Constants.SHOW_SS, showSS)
        val activity = Robolectric.buildActivity(HorseProfileActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<TabLayout>(R.id.tabsLayout).tabCount > 0 }
        return activity
    }

    private fun HorseProfileActivity.titles(): List<String> = findViewById<TabLayout>(R.id.tabsLayout).let { t ->
        (0 until t.tabCount).map { t.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.text1).text.toString() }
    }

    /**
     * Looks only inside the pager's views and yields 0 when the page or its adapter is not there
     * yet, so waitUntil can poll it without failing on null.
     */
    private fun HorseProfileActivity.photoCount(list: Int) =
        findViewById<ViewPager>(R.id.mainViewPager).findViewById<RecyclerView>(list)?.adapter?.itemCount ?: 0

    @Test
    fun memberOpensRacingHorseAndLandsOnFinancials() {
        signIn(store, "token-ann")
        val activity = open(2, showSS = true)
        assertEquals("Green Dragon", activity.text(R.id.horseName))
        assertEquals("Racing", activity.text(R.id.statusHorse))
        assertEquals("You are a member of 3.0%", activity.text(R.id.percentV))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.purchaseContainerHorse).visibility)
        assertEquals(listOf("General Info", "Races", "Financials", "Photos"), activity.titles())
        // Advances the main looper's clock so the posted page switch has run before currentItem is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Index 2 is Financials in the four tabs asserted above.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.mainViewPager).currentItem)
        // The races page lists the horse's past races; the photos page its photos
        val races = store.pastRaces().count { it["horseId"] == 2L || (it["horseId"] as? Number)?.toInt() == 2 }
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvHorseRaces).adapter?.itemCount == races }
        waitUntil { activity.photoCount(R.id.recyclerPhotos) > 0 }
        // Share tells of the horse as loaded, though the link carried only its id
        shadowOf(activity).clickMenuItem(R.id.action_share)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The text holds the name from the loaded horse, although the intent's Horse carried only
        // the id 2.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Green Dragon"))
    }

    @Test
    fun tabsPerStatusMatchThePagesThatAreRefreshed() {
        signIn(store, "token-ann")
        // Available yearling and broodmare: details instead of races, and no financials page even for a member
        open(11).let {
            assertEquals(listOf("General Info", "Details", "Photos"), it.titles())
            waitUntil { it.photoCount(R.id.recyclerPhotos) > 0 }
        }
        open(6).let {
            assertEquals(listOf("General Info", "Details", "Photos"), it.titles())
            // a broodmare's foal photos come in sections: a header, then its photos
            waitUntil { it.photoCount(R.id.foalRv) > 1 }
        }
        // Any other status: financials second for a member, and showSS jumps to it
        open(3, showSS = true).let {
            assertEquals(listOf("General Info", "Financials", "Photos"), it.titles())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Index 1 is Financials here, the second of three tabs.
            assertEquals(1, it.findViewById<ViewPager>(R.id.mainViewPager).currentItem)
        }
    }

    @Test
    fun headerLinesPerStatusAndMembership() {
        // A guest sees what is left of an available broodmare, but no price
        open(8).let {
            assertEquals("${store.availablePercent(store.horse(8)!!)}% Still Available", it.text(R.id.availablePercentValue))
            assertEquals(View.GONE, it.findViewById<View>(R.id.clubPrice).visibility)
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.purchaseContainerHorse).visibility)
        }
        // Signing in mid-test affects only the activities opened after it.
        signIn(store, "token-ann")
        open(1).let {
            // Uses the app's own currency formatter so the expected text matches its formatting.
            assertEquals("Club price is ${1099.0.getCurrencyText('$')} for 1%", it.text(R.id.clubPrice))
            assertEquals("You are a member of 2.0%", it.text(R.id.percentV))
        }
        // A horse of a group shows the member's shares of the group; its button only explains
        open(18).let {
            assertEquals("You own 2 shares as part of Sushi Syndicate", it.text(R.id.percentV))
            assertEquals(View.GONE, it.findViewById<View>(R.id.availablePercentValue).visibility)
            assertEquals(View.GONE, it.findViewById<View>(R.id.clubPrice).visibility)
            // For a horse of a group the purchase button only shows a toast and opens nothing.
            it.findViewById<View>(R.id.purchaseHorse).performClick()
            assertEquals("This horse is a part of group offering Sushi Syndicate.", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun logoOpensFullScreenAndClosingRestoresPortrait() {
        val activity = open(2)
        activity.findViewById<View>(R.id.horseProfileImage).performClick()
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        // While the viewer is showing, the requested orientation is unspecified; after dismissal
        // it returns to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        viewer.dismiss()
        // Idles the looper so the dismiss handling has run before the orientation is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }
}
