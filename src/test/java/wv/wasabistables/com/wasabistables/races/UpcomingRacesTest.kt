package wv.wasabistables.com.wasabistables.races

import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.joda.time.DateTime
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
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.services.GeocodeAddressIntentService
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.view.UpcomingRacesFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.view.MapsActivity
import wv.wasabistables.com.wasabistables.waitUntil
import java.util.Date

/** Starts MainActivity and switches the bottom pager to [tab]. */
fun openMainTab(tab: Int): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
    waitUntil { activity.findViewById<ViewPager>(R.id.mainPager)?.adapter != null }
    activity.findViewById<ViewPager>(R.id.mainPager).currentItem = tab
    return activity
}

/** The first fragment of type [T] anywhere under [activity]. */
inline fun <reified T : Fragment> FragmentActivity.fragment(): T? = T::class.java.cast(findFragment(supportFragmentManager.fragments, T::class.java))

fun findFragment(list: List<Fragment>, type: Class<*>): Fragment? =
        list.firstNotNullOfOrNull { if (type.isInstance(it)) it else findFragment(it.childFragmentManager.fragments, type) }

/** The texts of view [id] in the laid-out rows of [list]. */
fun rowTexts(list: RecyclerView, id: Int): List<String> {
    list.measure(0, 0); list.layout(0, 0, 1080, 20000)
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
}

@RunWith(RobolectricTestRunner::class)
class UpcomingRacesTest {

    @Before
    fun setUp() {
        TestServer.restart()
    }

    @Test
    fun calendarListsDaysFutureEntriesAndRowLocation() {
        val activity = openMainTab(1)
        val upcoming = activity.fragment<UpcomingRacesFragment>()!!
        // 13 past races and 1 past event, then 5 upcoming races and 2 upcoming events.
        waitUntil { upcoming.getMFullList().size == 21 }
        val list = upcoming.view!!.findViewById<RecyclerView>(R.id.recyclerViewUpcomingRaces)
        // Nothing runs today: the screen opens on today's empty list.
        assertEquals(View.VISIBLE, upcoming.view!!.findViewById<View>(R.id.noRacesTextViewUpcomingRaces).visibility)

        upcoming.onDayClick(DateTime().plusDays(3).toDate())
        assertEquals(listOf("Wasabi Thunder"), rowTexts(list, R.id.nameUpcomingRace))

        shadowOf(activity).clickMenuItem(R.id.calendar_hide)
        assertEquals(listOf("Wasabi Thunder", "Green Dragon", "Ramen Express", "Little Tempura", "Tofu Flash",
                "Farm tour", "Members' party"), rowTexts(list, R.id.nameUpcomingRace))

        // The track asks the geocoder; nothing is found here, so the code's message shows.
        list.getChildAt(0).findViewById<View>(R.id.trackUpcomingRace).performClick()
        val service = shadowOf(activity).nextStartedService
        assertEquals(GeocodeAddressIntentService::class.java.name, service.component!!.className)
        assertEquals("Keeneland", service.getStringExtra(Constants.LOCATION_NAME_DATA_EXTRA))
        GeocodeAddressIntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java).apply { isAccessible = true }
                .invoke(Robolectric.buildIntentService(GeocodeAddressIntentService::class.java, service).create().get(), service)
        waitUntil { ShadowToast.getTextOfLatestToast() == "We cannot find this location." }

        // A found address opens the map on it.
        val receiver = service.getParcelableExtra<android.os.ResultReceiver>(Constants.RECEIVER)!!
        val address = Address(java.util.Locale.US).apply { latitude = 38.05; longitude = -84.6 }
        receiver.send(Constants.SUCCESS_RESULT, Bundle().apply { putParcelable(Constants.RESULT_ADDRESS, address) })
        waitUntil { shadowOf(activity).peekNextStartedActivity()?.component?.className == MapsActivity::class.java.name }
        val maps = Robolectric.buildActivity(MapsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertTrue(maps.intent.getDoubleExtra(Constants.lat, 0.0) == 38.05)
    }
}
