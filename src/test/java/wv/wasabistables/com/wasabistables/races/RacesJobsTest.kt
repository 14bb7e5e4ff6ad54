/*
 * Shared helpers start MainActivity on a bottom tab, find a nested fragment, and lay out a
 * RecyclerView so its row texts can be read. The races tests use them against the stub server,
 * whose Store is restarted before each test. The Store's seeded races, events and streams supply
 * the expected counts and names. The tests cover the upcoming calendar with its date picker and
 * row actions, recent race rows, and stream details. They also check the two-year request windows,
 * the grouping of today's entries, and the title kept while the races tab is hidden. Activities a
 * click starts are read back from the shadow's started intents and then, where needed, built with
 * those intents.
 */
package wv.wasabistables.com.wasabistables.races

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.google.android.material.tabs.TabLayout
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
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.activity.WebViewActivity
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.services.GeocodeAddressIntentService
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.view.RecentRacesFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model.Stream
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamdetails.StreamDetailsActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.view.StreamTabFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.view.UpcomingRacesFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.view.MapsActivity
import wv.wasabistables.com.wasabistables.waitUntil

/** Starts MainActivity the way the launcher does and selects bottom tab [tab]. */
fun openMainTab(tab: Int): MainActivity {
    // setup() takes the activity through create, start and resume before any view is looked up.
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // currentItem is set only after the bar holds its five items.
    waitUntil { activity.findViewById<AHBottomNavigation>(R.id.bottomNav)?.itemsCount == 5 }
    activity.findViewById<AHBottomNavigation>(R.id.bottomNav).currentItem = tab
    return activity
}

/** The first fragment of type [T] anywhere under this activity. */
inline fun <reified T : Fragment> FragmentActivity.fragment(): T = find(supportFragmentManager.fragments, T::class.java) as T

/**
 * Each fragment is checked before its own child fragments, and the first hit in manager order
 * wins. When nothing matches, the result is null, and the non-null cast in fragment() then throws.
 */
fun find(list: List<Fragment>, type: Class<*>): Fragment? =
        list.firstNotNullOfOrNull { if (type.isInstance(it)) it else find(it.childFragmentManager.fragments, type) }

/** Per laid-out row of [list], the text of the first of [ids] the row has. */
fun rowTexts(list: RecyclerView, vararg ids: Int): List<String> =
        (0 until layOut(list).childCount).map { row -> ids.toList().firstNotNullOf { list.getChildAt(row).findViewById<TextView>(it) }.text.toString() }

/**
 * measure(0, 0) passes unspecified specs. The fixed 1080 by 40000 layout makes a tall viewport, so
 * many rows are laid out as children at once. Each call lays out again, so rows reflect adapter
 * changes made since the last call.
 */
fun layOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 40000) }

/**
 * i counts laid-out children from the first one shown, after a fresh layout.
 */
fun row(list: RecyclerView, i: Int): View = layOut(list).getChildAt(i)

/**
 * Returns the toolbar's current title as plain text.
 */
fun title(activity: FragmentActivity) = activity.findViewById<Toolbar>(R.id.toolbar).title.toString()

/** The races tab: upcoming (calendar), recent races and streams, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class RacesJobsTest {
    // Set fresh in setUp. Tests add or remove seeded races and events before opening the tab.
    private lateinit var store: Store

    @Before
    fun setUp() {
        store = TestServer.restart()
    }

    /** The local time of seeded race [id] (dates in seed.json are relative to now). */
    private fun raceDate(id: Int) = DateTime(store.races.first { it["id"] == id.toLong() }["date"])

    @Test
    fun upcomingCalendarDayListPickerAndRowActions() {
        val activity = openMainTab(1)
        val upcoming = activity.fragment<UpcomingRacesFragment>()
        val root = upcoming.requireView()
        // 13 past races and 1 past event, 5 upcoming races and 2 upcoming events
        waitUntil { upcoming.getMFullList().size == 21 }
        val list = root.findViewById<RecyclerView>(R.id.recyclerViewUpcomingRaces)
        // Nothing runs today: the screen opens on today's empty list; the races have dots
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.noRacesTextViewUpcomingRaces).visibility)
        val calendar = root.findViewById<CompactCalendarView>(R.id.calView)
        // Both an upcoming race (14) and a past race (5) put one event dot on their day.
        assertEquals(1, calendar.getEvents(raceDate(14).toDate()).size)
        assertEquals(1, calendar.getEvents(raceDate(5).toDate()).size)

        // onDayClick is called directly with the day of race 14 rather than tapping the calendar
        // view.
        upcoming.onDayClick(raceDate(14).toDate())
        assertEquals(listOf("Wasabi Thunder"), rowTexts(list, R.id.nameUpcomingRace))
        assertEquals("Keeneland", rowTexts(list, R.id.trackUpcomingRace)[0])

        // The date picker: a day picked and Done shows that day's races on the calendar
        shadowOf(activity).clickMenuItem(R.id.date_pick_action)
        // The picker is a dialog fragment added under the tag "dateTimePick". Its view exists only
        // once that transaction has run.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("dateTimePick")?.view != null }
        val picker = activity.supportFragmentManager.findFragmentByTag("dateTimePick") as CalendarDatePickerDialogFragment
        val day = raceDate(15)
        // Joda months are 1-based and the picker takes 0-based months, hence the - 1.
        picker.onDayOfMonthSelected(day.year, day.monthOfYear - 1, day.dayOfMonth)
        picker.requireView().findViewById<View>(R.id.done_button).performClick()
        waitUntil { rowTexts(list, R.id.nameUpcomingRace) == listOf("Green Dragon") }
        // After Done, the toolbar title becomes the picked day's month in "MMM yyyy" form.
        assertEquals(day.toString("MMM yyyy", java.util.Locale.US), title(activity))

        // Calendar hidden: every entry from today on, races then events
        shadowOf(activity).clickMenuItem(R.id.calendar_hide)
        // With the calendar hidden, the list holds the 5 upcoming races, then the 2 upcoming
        // events.
        assertEquals(View.GONE, root.findViewById<View>(R.id.calContent).visibility)
        assertEquals(listOf("Wasabi Thunder", "Green Dragon", "Ramen Express", "Little Tempura", "Tofu Flash",
                "Farm tour", "Members' party"), rowTexts(list, R.id.nameUpcomingRace))

        // The stream icon opens the race's live feed in the in-app browser
        row(list, 0).findViewById<View>(R.id.streamUpcomingRace).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://example.org/live/14", web.getStringExtra("url"))

        // The track asks the geocoder; it finds nothing here, so the code's message shows
        row(list, 0).findViewById<View>(R.id.trackUpcomingRace).performClick()
        // The track click only records a service start. The recorded intent is then run by hand
        // through buildIntentService, with flags 0 and start id 1.
        val lookup = shadowOf(activity).nextStartedService
        assertEquals(GeocodeAddressIntentService::class.java.name, lookup.component!!.className)
        assertEquals("Keeneland", lookup.getStringExtra(Constants.LOCATION_NAME_DATA_EXTRA))
        Robolectric.buildIntentService(GeocodeAddressIntentService::class.java, lookup).create().startCommand(0, 1)
        waitUntil { ShadowToast.getTextOfLatestToast() == "We cannot find this location." }

        // A found address opens the map on it
        val receiver = lookup.getParcelableExtra<android.os.ResultReceiver>(Constants.RECEIVER)!!
        val address = android.location.Address(java.util.Locale.US).apply { latitude = 38.05; longitude = -84.6 }
        receiver.send(Constants.SUCCESS_RESULT, android.os.Bundle().apply { putParcelable(Constants.RESULT_ADDRESS, address) })
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(MapsActivity::class.java.name, map.component!!.className)
        // Building MapsActivity from the started intent checks that it can start with those
        // extras.
        Robolectric.buildActivity(MapsActivity::class.java, map).setup()
        assertEquals(-84.6, map.getDoubleExtra(Constants.long, 0.0), 0.0)
    }

    @Test
    fun recentRacesRowsOpenHorseChartAndVideo() {
        val activity = openMainTab(1)
        val recent = activity.fragment<RecentRacesFragment>()
        val list = recent.requireView().findViewById<RecyclerView>(R.id.recyclerViewRecentRaces)
        // 13 rows, one per seeded past race.
        waitUntil { list.adapter?.itemCount == 13 }
        // Newest first: date, horse, track, type and finish
        assertEquals(listOf("Wasabi Thunder", "Green Dragon", "Ramen Express"), rowTexts(list, R.id.horsesTextViewRecentRace).take(3))
        val first = row(list, 0)
        // The date comes from race 1, the newest, formatted as day name, month, day and year.
        assertEquals(raceDate(1).toString("EEE, MMM d, yyyy", java.util.Locale.US), first.findViewById<TextView>(R.id.dateTextViewRecentRace).text)
        assertEquals(listOf("Belmont Park", "Type: Allowance", "1"), listOf(R.id.trackTextViewRecentRace,
                R.id.typeTextViewRecentRace, R.id.finishTextViewRecentRace).map { first.findViewById<TextView>(it).text.toString() })

        first.performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(HorseProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(1, profile.getParcelableExtra<Horse>("horse")!!.id)
        first.findViewById<View>(R.id.chartLayoutRecentRace).performClick()
        // The chart's start is read from the application's shadow rather than the activity's.
        assertEquals("https://example.org/charts/1.pdf", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
        first.findViewById<View>(R.id.videoImageViewRecentRace).performClick()
        val video = shadowOf(activity).nextStartedActivity
        // The video must open as an ACTION_VIEW intent on the watch URL for race 1's video id.
        assertEquals(Intent.ACTION_VIEW to "https://www.youtube.com/watch?v=vid00001", video.action to video.dataString)

        // Race 2 has no video: its grey icon says so
        row(list, 1).findViewById<View>(R.id.videoImageViewRecentRace).performClick()
        // Race 2 has no video, so its icon shows this string as a toast.
        assertEquals(activity.getString(R.string.sorry_video_is_not_available_for_this_race), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun streamsListOpensStreamDetails() {
        val activity = openMainTab(1)
        val streams = activity.fragment<StreamTabFragment>()
        val list = streams.requireView().findViewById<RecyclerView>(R.id.streamsRV)
        // There is no waitUntil here, so the stream rows must be in place as soon as the tab is
        // opened.
        assertEquals(10, rowTexts(list, R.id.nameStream).size)
        assertEquals("Oaklawn, AR", rowTexts(list, R.id.nameStream)[0])
        row(list, 0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(StreamDetailsActivity::class.java.name, next.component!!.className)
        val details = Robolectric.buildActivity(StreamDetailsActivity::class.java, next).setup().get()
        assertEquals("Oaklawn, AR", details.supportActionBar!!.title)
        // A stream played in the app is loaded as built HTML, which must contain its embed URL.
        val page = shadowOf(details.findViewById<WebView>(R.id.streamWebView)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("https://www.youtube.com/embed/Akj3d93NAKk"))
        // A stream not played in the app shows its page
        val delaware = next.getParcelableExtra<Stream>(Constants.STREAM)!!.copy(name = "Delaware Park, DE", url = "http://www.delawarepark.com/", playInApp = false)
        val other = Robolectric.buildActivity(StreamDetailsActivity::class.java, Intent(activity, StreamDetailsActivity::class.java)
                .putExtra(Constants.STREAM, delaware)).setup().get()
        assertEquals("http://www.delawarepark.com/", shadowOf(other.findViewById<WebView>(R.id.streamWebView)).lastLoadedUrl)
    }

    @Test
    fun upcomingWindowsAndDayGrouping() {
        // Races beyond the two-year windows are not asked for; an event early today is today's and still to come
        for (days in listOf(-800.0, 800.0)) store.races.add(mutableMapOf("id" to 90L + days.toLong(), "horseId" to 2L,
                "_days" to days, "date" to stubserver.isoDays(days), "track" to "Aqueduct"))
        // _days is -0.001, slightly in the past, while startDate is 00:05 today. The event must
        // still count as today's and as still to come.
        store.events.add(mutableMapOf("_days" to -0.001, "title" to "Breakfast today", "location" to "Saratoga",
                "startDate" to DateTime().withTimeAtStartOfDay().plusMinutes(5).toString()))
        val upcoming = openMainTab(1).fragment<UpcomingRacesFragment>()
        val list = upcoming.requireView().findViewById<RecyclerView>(R.id.recyclerViewUpcomingRaces)
        waitUntil { upcoming.getMFullList().size == 22 }
        // With the calendar on today, the added event is the only row shown.
        assertEquals(listOf("Breakfast today"), rowTexts(list, R.id.nameUpcomingRace))
        upcoming.hideCalendar()
        assertEquals(listOf("Breakfast today", "Wasabi Thunder"), rowTexts(list, R.id.nameUpcomingRace).take(2))
        // 8 rows = the 7 seeded upcoming entries + the event from earlier today.
        assertEquals(8, list.adapter!!.itemCount)
    }

    @Test
    fun pastEventsAreListedWithoutPastRaces() {
        // Removes every race with a negative _days, meaning every past race.
        store.races.removeIf { (it["_days"] as Number).toDouble() < 0 }
        val upcoming = openMainTab(1).fragment<UpcomingRacesFragment>()
        // The past event, then 5 upcoming races and 2 upcoming events
        waitUntil { upcoming.getMFullList().size == 8 }
    }

    @Test
    fun racesTabTitleStaysUntilRacesAreShown() {
        // Tab 0 is news. The races tab's fragment still exists and loads its entries while hidden.
        val activity = openMainTab(0)
        val upcoming = activity.fragment<UpcomingRacesFragment>()
        waitUntil { upcoming.getMFullList().size == 21 }
        // The hidden races tab loaded its calendar but the news tab keeps its title
        assertEquals(activity.getString(R.string.title_news), title(activity))
    }
}
