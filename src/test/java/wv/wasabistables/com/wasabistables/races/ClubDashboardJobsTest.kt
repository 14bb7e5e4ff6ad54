/*
 * Robolectric tests drive the club horses, dashboard and leaderboard screens of MainActivity
 * against the stub server, reading the texts of the rows a RecyclerView has laid out. Each UI test
 * opens a bottom tab through openMainTab, waits with waitUntil for the data to arrive, then clicks
 * filters, rows or a dialog and checks the list, the started intents or the shown values. The
 * Store from TestServer.restart is edited before a screen loads, or before a reload, so that the
 * screen sees the changed data. The last test calls the leaderboard presenter directly, with no
 * server and no laid-out view.
 */
package wv.wasabistables.com.wasabistables.races

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Store
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.extensions.getCachedHorses
import wv.wasabistables.com.wasabistables.common.extensions.loadClubHorses
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.view.GroupHorseActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.view.ClubHorsesFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.view.DashboardTabFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.presenter.LeaderboardTabPresenter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.view.LeaderboardTabFragment
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.signIn
import wv.wasabistables.com.wasabistables.waitUntil

/** Clicks the view under [root] whose text is [text]. */
fun clickText(root: View, text: String): Boolean = when {
    // A match must equal the whole text. The result is performClick's result, which is true only
    // when a click listener ran, so a matching view with no listener reports false.
    root is TextView && root.text.toString() == text -> root.performClick()
    // Depth-first over the children in index order. any stops at the first subtree that reports a
    // click, so at most one listener-backed view is clicked even when several views carry the same
    // text.
    root is ViewGroup -> (0 until root.childCount).any { clickText(root.getChildAt(it), text) }
    else -> false
}

/** Club horses, the member's dashboard and the leaderboard, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ClubDashboardJobsTest {
    /**
     * Set fresh in setUp. Tests write into its maps, for example a horse's name or a race's date,
     * to change what the screens receive.
     */
    private lateinit var store: Store

    /**
     * Runs before each test, so each test works on the Store from its own restart rather than on
     * one edited by an earlier test.
     */
    @Before
    fun setUp() {
        store = TestServer.restart()
    }

    /**
     * A row shows the first of these ids it contains: a section header, a horse name or a group
     * name. This lets headers, horses and groups be compared as one flat list of names.
     */
    private fun names(list: RecyclerView) = rowTexts(list, R.id.headerTitleLeaderboardItem, R.id.nameHorse, R.id.nameGroup)

    @Test
    fun clubHorsesFiltersSectionsProfilesAndCache() {
        // Bottom tab 2 hosts ClubHorsesFragment.
        val activity = openMainTab(2)
        val club = activity.fragment<ClubHorsesFragment>()
        val root = club.requireView()
        val list = root.findViewById<RecyclerView>(R.id.horsesRecyclerViewCH)
        // Available (1, 8, 11, 13): the racing section with the group for sale, then the breeding one
        val available = listOf("Racing Opportunities", "Sushi Syndicate", "Wasabi Thunder", "Little Tempura", "Last Call",
                "Sold Out Sam", "Ramen Express", "Tofu Flash", "Breeding Opportunities", "Lotus Mare", "Tiny Edamame")
        // The Available filter is the list shown on opening. The filter loop below ends on
        // Available and expects this same list again.
        waitUntil { names(list) == available }
        // Row 0 is the "Racing Opportunities" header, row 1 the group "Sushi Syndicate" and row 2
        // the horse "Wasabi Thunder", which must open HorseProfileActivity with horse id 1.
        row(list, 2).findViewById<View>(R.id.mainLayout).performClick()
        val horse = shadowOf(activity).nextStartedActivity
        // Pairing the class name with the parcel id checks both values in a single assertion.
        assertEquals(HorseProfileActivity::class.java.name to 1, horse.component!!.className to horse.getParcelableExtra<Horse>("horse")!!.id)
        // Row 1 is the group, which must open GroupHorseActivity with HorseGroup id 1 under the
        // "horse group" extra.
        row(list, 1).findViewById<View>(R.id.mainLayout).performClick()
        val group = shadowOf(activity).nextStartedActivity
        assertEquals(GroupHorseActivity::class.java.name to 1, group.component!!.className to group.getParcelableExtra<HorseGroup>("horse group")!!.id)

        // Each filter label is clicked in turn, and the list must become exactly its horses, with
        // headers where the filter has sections. Available comes last, so switching back restores
        // the first list.
        for ((label, shown) in listOf(
                R.id.activeFilterLabel to listOf("Green Dragon", "Nori Roll"),
                R.id.homeBredsFilterLabel to listOf("Little Tempura", "Tiny Edamame"),
                R.id.nonActiveFilterLabel to listOf("Bento Box Partners", "Racing Opportunities", "Wasabi Pea"),
                R.id.breedingFilterLabel to listOf("Sakura Queen", "Sprout"),
                R.id.stallionsFilterLabel to listOf("Shogun Sire"),
                R.id.availableFilterLabel to available)) {
            root.findViewById<View>(label).performClick()
            // This waits rather than asserting at once, unlike the dashboard filters below.
            waitUntil { names(list) == shown }
        }

        // The main screen keeps every club horse for the other screens
        store.horses[0]["name"] = "Wasabi Storm"
        // The first stored horse is renamed before the reload. The cache must then hold all 20
        // club horses, with the new name at index 0, which shows the reload replaced the cached
        // list.
        loadClubHorses()
        waitUntil { getCachedHorses()?.size == 20 && getCachedHorses()!![0].name == "Wasabi Storm" }
    }

    /**
     * Signs in as Ann, so the dashboard shows her groups and horses.
     */
    @Test
    fun dashboardStatsListAndFilterLabels() {
        signIn(store, "token-ann")
        val activity = openMainTab(3)
        val dashboard = activity.fragment<DashboardTabFragment>()
        val root = dashboard.requireView()
        val list = root.findViewById<RecyclerView>(R.id.horsesRecyclerViewDashboardTab)
        // Ann's groups, then her horses by id; stats from her horses' races
        waitUntil { names(list).size == 8 }
        assertEquals(listOf("Sushi Syndicate", "Bento Box Partners", "Wasabi Thunder", "Green Dragon", "Soy Sauce",
                "Miso Happy", "Sakura Queen", "Little Tempura"), names(list))
        // 6 horses matches the 8 rows minus the 2 group rows. 9 starts, 4 wins and 8 in the money
        // come from her horses' races, in that order of views.
        assertEquals(listOf("6", "9", "4", "8"), listOf(R.id.numberOfHorsesValue, R.id.startsView, R.id.winsValue,
                R.id.timesInMoneyValue).map { root.findViewById<TextView>(it).text.toString() })

        // Here each filter is asserted right after the click, so the dashboard must filter its
        // already-loaded list in place.
        for ((label, shown) in listOf(
                R.id.activeFilterLabel to listOf("Sushi Syndicate", "Wasabi Thunder", "Green Dragon", "Little Tempura"),
                R.id.breedingFilterLabel to listOf("Sakura Queen"),
                R.id.inactiveFilterLabel to listOf("Bento Box Partners", "Soy Sauce", "Miso Happy"))) {
            // Inactive is clicked last, so the row click below acts on the inactive list.
            root.findViewById<View>(label).performClick()
            assertEquals(shown, names(list))
        }
        // After the Inactive filter, row 1 is "Soy Sauce", which must open the horse profile for
        // id 3.
        row(list, 1).findViewById<View>(R.id.itemHorse).performClick()
        assertEquals(3, shadowOf(activity).nextStartedActivity.getParcelableExtra<Horse>("horse")!!.id)
    }

    @Test
    fun leaderboardSectionsHeadersOrderAndPeriod() {
        // The dates are rewritten before the tab opens, so the leaderboard's first load already
        // sees them. Races 9 and 11 go to June 1 of last year, and every other past race goes to
        // midnight UTC today.
        signIn(store, "token-ann")
        // Two of the wins (races 9 and 11) were last year, the other races this year
        val year = java.time.LocalDate.now().year
        store.pastRaces().forEach { it["date"] = if (it["id"] in listOf(9L, 11L)) "${year - 1}-06-01T12:00:00Z" else "${java.time.LocalDate.now()}T00:00:00Z" }
        val activity = openMainTab(3)
        val leaderboard = activity.fragment<LeaderboardTabFragment>()
        val list = leaderboard.requireView().findViewById<RecyclerView>(R.id.leadersRecyclerViewLeaderboardTab)
        fun shown() = rowTexts(list, R.id.headerTitleLeaderboardItem, R.id.nameLeaderboardItem)
        // 18 rows means 6 sections, each with one header and two members.
        waitUntil { shown().size == 18 }
        val sections = listOf("Most horses:", "Highest ownership percentage:", "Most wins:", "Most purse money:", "Member efficiency", "Races in the money")
        // Each section: its header, then the members ranked; Carl is the more efficient (4 wins of 8 against 4 of 9)
        assertEquals(sections.flatMap { listOf(it) + if (it == "Member efficiency") listOf("Carl Rider", "Ann Owner") else listOf("Ann Owner", "Carl Rider") }, shown())
        // Row 6 is the "Most wins:" header (after 3 rows each for two sections), so row 7 is its
        // first member, Ann.
        val ann = row(list, 7)
        assertEquals(listOf("1", "4 wins"), listOf(R.id.positionLeaderboardItem, R.id.valueLeaderboardItem).map { ann.findViewById<TextView>(it).text.toString() })
        // Ann's share of her horses' purses: 2% and 3% of the races of horses 1 and 2, 1% of horse 11's
        assertEquals(4520.0.getCurrencyText('$'), row(list, 10).findViewById<TextView>(R.id.valueLeaderboardItem).text.toString())

        // This year only: the period dialog reloads the board
        leaderboard.requireView().findViewById<View>(R.id.fab).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "$year")
        // The board reloads with this year only, so Ann's 4 wins drop to 2 once races 9 and 11 are
        // left out.
        waitUntil { shown().size == 18 && row(list, 7).findViewById<TextView>(R.id.valueLeaderboardItem).text == "2 wins" }
    }

    @Test
    fun leaderboardRanksByEachSectionsKeyAndMarksHeaders() {
        // The values are chosen so that ranking by each key, highest first, gives a different
        // order. For example, horses 1, 2 and 3 rank C, B, A, and wins 1, 3 and 2 rank B, C, A.
        val a = User(firstName = "A", numberOfHorses_2 = 1, percentage_2 = 9.0, numberOfWins = 1, money = 5.0, efficiency = 10.0, racesInTheMoney = 3)
        val b = User(firstName = "B", numberOfHorses_2 = 2, percentage_2 = 1.0, numberOfWins = 3, money = 1.0, efficiency = 50.0, racesInTheMoney = 1)
        val c = User(firstName = "C", numberOfHorses_2 = 3, percentage_2 = 5.0, numberOfWins = 2, money = 9.0, efficiency = 30.0, racesInTheMoney = 2)
        // The fragment is never attached; only prepareListOfLeaders and the title properties are
        // used.
        with(LeaderboardTabPresenter(LeaderboardTabFragment())) {
            for ((title, order) in listOf(horseNumberLeadersTitle to "CBA", horsePercentageLeadersTitle to "ACB", winningLeadersTitle to "BCA",
                    purseMoneyLeadersTitle to "CAB", memberEffTitle to "BCA", racesMoneyTitle to "ACB")) {
                val ranked = prepareListOfLeaders(arrayListOf(a, b, c), title)
                // A header row (a copy of the leader), then the members ranked by the section's key
                assertEquals(title, order[0] + order, ranked.joinToString("") { it.firstName!! })
                // Only the first row is flagged as a header, and positions count from 0 at the
                // header, so the members hold 1 to 3.
                assertEquals(listOf(true, false, false, false), ranked.map { it.isDummyUserForHeader })
                assertEquals(listOf(0, 1, 2, 3), ranked.map { it.positionInLeaderboard })
                assertEquals(List(4) { title }, ranked.map { it.headerTitle })
            }
            // A null list yields no rows at all, not even a header.
            assertEquals(0, prepareListOfLeaders(null, memberEffTitle).size)
        }
    }
}
