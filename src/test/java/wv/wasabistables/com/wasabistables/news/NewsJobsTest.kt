/*
 * Drives MainActivity, its Intents and the news screens against a stub server that is restarted
 * before each test; only some tests sign in. Helpers walk the whole fragment tree to find the news
 * list fragments, and reach a fragment's presenter by reflection to load pages or change filters
 * directly. Another helper scrolls a list until a row is bound before its text is read or clicked.
 * Date-dependent tests fix the Joda clock, and tearDown returns it to the system clock after every
 * test. Started activities are read from Robolectric shadows as intents rather than launched, so
 * tests check their extras, targets and modes.
 */
package wv.wasabistables.com.wasabistables.news

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import stubserver.Store
import stubserver.int
import stubserver.num
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner
import wv.wasabistables.com.wasabistables.common.extensions.getCachedHorses
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.extensions.saveUserToken
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter.NewsListPresenter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.view.NewsListFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamdetails.StreamDetailsActivity
import wv.wasabistables.com.wasabistables.flow.main.search.activity.SearchActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.common.activity.WebViewActivity
import wv.wasabistables.com.wasabistables.waitUntil
import android.os.Looper
import com.google.android.material.tabs.TabLayout
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.model.NotificationObj
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.view.UserProfileMainFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.signIn
import java.time.Duration

/** The main screen, its Intents, the news feed and the hall of winners, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class NewsJobsTest {
    private lateinit var store: Store
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // No sign-in here: tests that need a member sign in themselves.
        store = TestServer.restart()
    }

    @After
    fun tearDown() = DateTimeUtils.setCurrentMillisSystem()

    /**
     * Built with setup, so the activity is created, started and resumed before it is returned.
     */
    private fun main(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * The general feed is the news list fragment without arguments; the hall of winners and the
     * settings lists carry arguments.
     */
    private fun feed(a: Activity): RecyclerView = allFragments(a).first { it is NewsListFragment && it.arguments == null }
        .requireView().findViewById(R.id.newsFeedRecyclerView)

    /**
     * Collects every fragment depth first, across the activity's manager and the child managers of
     * all added fragments.
     */
    private fun allFragments(a: Activity): List<Fragment> {
        val out = ArrayList<Fragment>()
        // Only added fragments are descended into, because childFragmentManager throws for a
        // fragment that is not attached.
        fun walk(list: List<Fragment>) = list.forEach { out.add(it); if (it.isAdded) walkChild(it, out) }
        walk((a as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments)
        return out
    }

    private fun walkChild(f: Fragment, out: ArrayList<Fragment>) {
        f.childFragmentManager.fragments.forEach { out.add(it); if (it.isAdded) walkChild(it, out) }
    }

    /**
     * The presenter is read through its getter by reflection, with access forced, so tests can
     * call its loading and filter methods directly.
     */
    private fun presenter(f: NewsListFragment) = NewsListFragment::class.java.getDeclaredMethod("getMPresenter")
        .apply { isAccessible = true }.invoke(f) as NewsListPresenter

    private fun textAt(rv: RecyclerView, pos: Int): TextView {
        // Scrolling first gets the row bound, since findViewHolderForAdapterPosition returns null
        // for positions that are not laid out.
        rv.scrollToPosition(pos)
        waitUntil { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(R.id.textMessage)
    }

    private fun clickSpan(tv: TextView, word: String) {
        val text = tv.text as Spanned
        // Picks the first clickable span whose covered text contains [word] and calls its onClick
        // directly, as a tap on that link would.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).contains(word) }.onClick(tv)
    }

    @Test
    fun mainScreenTabsSearchAndSignIn() {
        val controller = main()
        val a = controller.get()
        val nav = a.findViewById<AHBottomNavigation>(R.id.bottomNav)
        assertEquals(5, nav.itemsCount)
        nav.setCurrentItem(2)
        assertEquals("Club Horses", a.findViewById<Toolbar>(R.id.toolbar).title)
        // Tab 2 opens without a sign-in prompt, so nothing is started.
        assertNull(shadowOf(a).nextStartedActivity)
        nav.setCurrentItem(3)
        assertEquals("Dashboard", a.findViewById<Toolbar>(R.id.toolbar).title)
        // While signed out, tab 3 starts the sign-in screen in sign-in mode. That intent is kept
        // so it can be answered later.
        val login = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("mode_sign_in", login.getStringExtra("loginMode"))
        // Still signed out, another tab and then the dashboard again asks for sign-in again
        nav.setCurrentItem(2)
        nav.setCurrentItem(3)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The search action starts the search screen.
        a.onOptionsItemSelected(RoboMenuItem(R.id.action_search))
        assertEquals(SearchActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // Signed in: the result of the sign-in screen refreshes the titles with the member's name.
        val user = User(firstName = "Ann", lastName = "Owner")
        // The token and user are saved before the result is delivered, so the refresh finds a
        // signed-in member.
        saveUserToken("token-ann")
        saveUser(user)
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, Intent().putExtra("user", user))
        // Pausing and resuming runs the resume path; after it the toolbar shows the saved user's
        // full name.
        controller.pause().resume()
        assertEquals("Ann Owner", a.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun notificationExtrasAndAppLinks() {
        val controller = main(Intent(app, MainActivity::class.java).putExtra("horse", "2"))
        val a = controller.get()
        // A horse extra of "2" opens the horse profile with a horse of id 2.
        val horse = shadowOf(a).nextStartedActivity
        assertEquals(HorseProfileActivity::class.java.name, horse.component!!.className)
        assertEquals(2, horse.getParcelableExtra<Horse>("horse")!!.id)
        // The horse-name links below are opened only once the cached horses exist.
        waitUntil { getCachedHorses() != null }

        fun open(link: String): Intent? {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            // The manifest's filters send the link to MainActivity.
            val targets = app.packageManager.queryIntentActivities(Intent(intent).addCategory(Intent.CATEGORY_BROWSABLE), 0)
            assertTrue(link, targets.any { it.activityInfo.name == MainActivity::class.java.name })
            controller.newIntent(intent)
            return shadowOf(a).nextStartedActivity
        }
        // An invoice link carries the invoice id in its path and becomes an invoiceDetails intent.
        val invoice = open("https://www.company.example/broodmare-invoice/7")!!
        assertEquals("invoiceDetails", invoice.getStringExtra("loadFragment"))
        assertEquals(7, invoice.getParcelableExtra<Invoice>("invoice")!!.id)
        // A link with an rc parameter opens sign-up mode and passes rc along as a string.
        val signUp = open("https://www.company.example/?rc=15")!!
        assertEquals(LoginActivity::class.java.name, signUp.component!!.className)
        assertEquals("mode_sign_up", signUp.getStringExtra("loginMode"))
        assertEquals("15", signUp.getStringExtra("rc"))
        val horseLink = open("https://www.company.example/horses/green-dragon")!!
        assertEquals(2, horseLink.getParcelableExtra<Horse>("horse")!!.id)
        // A horse name that matches no horse opens the in-app web view.
        val other = open("https://www.company.example/horses/no-such-horse")!!
        assertEquals(WebViewActivity::class.java.name, other.component!!.className)
        // A replay link opens the stream details screen.
        assertEquals(StreamDetailsActivity::class.java.name,
            open("https://www.hollywoodpnrc.com/racing/video-and-replay")!!.component!!.className)
    }

    @Test
    fun memberNotificationsAndAccountLinks() {
        signIn(store, "token-ann")
        // Each notification opens its screen once MainActivity starts with its extras.
        fun notified(extras: Intent.() -> Unit): Intent {
            val a = main(Intent(app, MainActivity::class.java).apply(extras)).get()
            waitUntil { shadowOf(a).peekNextStartedActivity() != null }
            return shadowOf(a).nextStartedActivity
        }
        // An invoice extra of "7" becomes an invoice parcel with id 7.
        assertEquals(7, notified { putExtra("invoice", "7") }.getParcelableExtra<Invoice>("invoice")!!.id)
        val horseCloseout = notified { putExtra("closeout", "1").putExtra("type", "horseCloseout") }
        assertEquals("closeoutDetails", horseCloseout.getStringExtra("loadFragment"))
        // A horse closeout extra is resolved to the full closeout item, including its horse.
        assertEquals("Soy Sauce", horseCloseout.getParcelableExtra<HorsesItem>("closeout")!!.horse!!.name)
        assertEquals("Bento Box Partners", notified { putExtra("closeout", "3").putExtra("type", "horseGroupCloseout") }
            .getParcelableExtra<HorsesItem>("closeout")!!.horseGroup!!.name)
        // A custom notification passes its NotificationObj on to the screen it opens.
        val custom = notified { putExtra("openCustomNotifView", true).putExtra("notifObj", NotificationObj("Race day", "Go!")) }
        assertEquals("openCustomNotifView", custom.getStringExtra("loadFragment"))
        assertEquals("Race day", custom.getParcelableExtra<NotificationObj>("notifObj")!!.title)

        // The member's links, to a running main screen
        val controller = main()
        val a = controller.get()
        // A closeout link naming a group by its encoded name resolves to that group's closeout, id
        // 3.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/closeout/Bento%20Box%20Partners")))
        waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(3, shadowOf(a).nextStartedActivity.getParcelableExtra<HorsesItem>("closeout")!!.id)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/settlement-sheet?horse_id=2")))
        // A settlement-sheet link sets the SHOW_SS flag on the started intent.
        assertTrue(shadowOf(a).nextStartedActivity.getBooleanExtra(Constants.SHOW_SS, false))
        // The broodmare invoices link opens the profile tab on its invoices page.
        val tabs = allFragments(a).first { it is UserProfileMainFragment }.requireView().findViewById<TabLayout>(R.id.tabsLayout)
        // The profile's tab layout must have all five tabs before the invoices link is sent.
        waitUntil { tabs.tabCount == 5 }
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/broodmare-invoices")))
        // Idling the main looper for 1.3 seconds lets the switch to the profile tab and its
        // invoices page take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
        // Bottom tab 4 is the profile tab.
        assertEquals(4, a.findViewById<AHBottomNavigation>(R.id.bottomNav).currentItem)
        assertEquals("Invoices", (tabs.getTabAt(tabs.selectedTabPosition)!!.customView as TextView).text.toString())
    }

    @Test
    fun newsFeedNewestFirstWithCardActions() {
        // With this day the invite card is left out, so the item count equals the number of stored
        // posts.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 12, 11, 12, 0).millis)
        val a = main().get()
        val rv = feed(a)
        waitUntil { rv.adapter!!.itemCount == store.posts.size }
        val first = textAt(rv, 0)
        assertTrue(first.text.toString().startsWith("Big win today"))
        // A link span passes its URL to the started screen in the url extra.
        clickSpan(first, "https://example.org/results")
        assertEquals("https://example.org/results", shadowOf(a).nextStartedActivity.getStringExtra("url"))
        clickSpan(first, "#WasabiThunder")
        // A hashtag span opens search with the tag, including the hash sign.
        assertEquals("#WasabiThunder", shadowOf(a).nextStartedActivity.getStringExtra("Search"))
        // A mention in a Twitter post opens that handle's timeline.
        clickSpan(textAt(rv, 4), "@TrainerTom")
        // The handle arrives in lower case.
        assertEquals("trainertom", shadowOf(a).nextStartedActivity.getStringExtra("mention"))
        // An image opens full screen.
        textAt(rv, 2)
        rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<ImageView>(R.id.singleImageView).performClick()
        // The full-screen image appears as a dialog.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun inviteCardOnlyOnTheTenth() {
        // On this day the feed leads with an invite card, one item more than the stored posts.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 12, 10, 12, 0).millis)
        val a = main().get()
        val rv = feed(a)
        waitUntil { rv.adapter!!.itemCount == store.posts.size + 1 }
        assertTrue(textAt(rv, 0).text.toString().startsWith("Do you have friends"))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.singleImageView).performClick()
        // The invite card's image starts the invite screen.
        assertEquals("invitePeople", shadowOf(a).nextStartedActivity.getStringExtra("loadFragment"))
    }

    @Test
    fun feedPagesAndItsEnd() {
        // Not the 10th, when an invite card would lead the feed
        DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 12, 11, 12, 0).millis)
        val a = main().get()
        val rv = feed(a)
        // The fragment is kept so the test can call its presenter and its refresh.
        val fragment = allFragments(a).first { it is NewsListFragment && it.arguments == null } as NewsListFragment
        waitUntil { rv.adapter!!.itemCount == store.posts.size }
        // Page 2 of 4 appends the 5th to 8th newest posts; a page past the end appends nothing.
        presenter(fragment).loadGeneralFeed(2, 4)
        // The first load already listed every post, so page 2 of size 4 adds four items on top of
        // that count.
        waitUntil { rv.adapter!!.itemCount == store.posts.size + 4 }
        // The first appended item sits right after the initial items.
        assertTrue(textAt(rv, store.posts.size).text.toString().startsWith("Green Dragon breezed"))
        presenter(fragment).loadGeneralFeed(2, 1500)
        // A page past the end adds nothing, so there is no condition to wait for. The loop gives
        // the request time to finish before the count is checked.
        repeat(20) { waitUntil { true }; Thread.sleep(20) }
        assertEquals(store.posts.size + 4, rv.adapter!!.itemCount)
        // The empty view stays hidden while the list has items.
        assertEquals(View.GONE, a.findViewById<TextView>(R.id.emptyNewsView).visibility)
        // Pull to refresh starts again from page 1.
        fragment.onRefresh()
        // Refresh replaces the list with the first load, dropping the four appended items.
        waitUntil { rv.adapter!!.itemCount == store.posts.size }
    }

    @Test
    fun emptyFeedShowsItsView() {
        // Posts are cleared before the activity starts, so the first answer is already empty.
        store.posts.clear()
        val a = main().get()
        waitUntil { feed(a).rootView.findViewById<TextView>(R.id.emptyNewsView).visibility == View.VISIBLE }
    }

    @Test
    fun hallOfWinnersFilteredByHorseAndYear() {
        val a = main().get()
        // The fragment is looked up anew on each call rather than held.
        val winners = { allFragments(a).first { it is NewsListFragment && it.arguments?.getBoolean("Hall of winners") == true } as NewsListFragment }
        waitUntil { winners().isAdded && winners().view != null }
        val rv = winners().requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView)
        // Expected winners: past races finished first that have a video.
        val all = store.pastRaces().filter { it.num("finish") == 1.0 && it["videoUrl"] != null }
        waitUntil { rv.adapter!!.itemCount == all.size && getCachedHorses() != null }
        // The filter takes its horse names from the club horses kept when the first answer came:
        // reload once they are kept (the two answers may come in either order)
        presenter(winners()).setParamsOfFilter("All Years", "All Horses")
        waitUntil { rv.adapter!!.itemCount == all.size && presenter(winners()).mHorseNames.contains("Green Dragon") }
        // showDialog opens the filter dialog. The spinner index is the horse's position in the
        // presenter's list of names.
        winners().showDialog()
        val dialog = ShadowDialog.getLatestDialog()
        val horses = dialog.findViewById<MaterialSpinner>(R.id.horseNameSpinner)
        horses.selectedIndex = presenter(winners()).mHorseNames.indexOf("Green Dragon")
        dialog.findViewById<Button>(R.id.doneButton).performClick()
        // After Done, only the races with horse id 2 remain.
        waitUntil { rv.adapter!!.itemCount == all.count { it.int("horseId") == 2 } }
        // A year with none of these races leaves the list empty and shows the empty view.
        presenter(winners()).setParamsOfFilter("2018", "All Horses")
        waitUntil { winners().requireView().findViewById<TextView>(R.id.emptyNewsView).visibility == View.VISIBLE }
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun benefitsAndMechanicsFromSettings() {
        // Only a token is saved before settings is opened; no user is stored.
        saveUserToken("token-ann")
        val a = Robolectric.buildActivity(EditProfileActivity::class.java,
            Intent(app, EditProfileActivity::class.java).putExtra("loadFragment", "editUserSettings")).setup().get()
        waitUntil { a.findViewById<RelativeLayout>(R.id.benefitsView) != null }
        a.findViewById<RelativeLayout>(R.id.benefitsView).performClick()
        // Benefits opens a news list with six items.
        waitUntil { allFragments(a).any { it is NewsListFragment && it.view != null && it.requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter?.itemCount == 6 } }
        // Back returns to settings before the next row is clicked.
        a.onBackPressed()
        waitUntil { a.findViewById<RelativeLayout>(R.id.raceMechanics) != null }
        a.findViewById<RelativeLayout>(R.id.raceMechanics).performClick()
        // Race mechanics opens a news list with two items.
        waitUntil { allFragments(a).any { it is NewsListFragment && it.view != null && it.requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter?.itemCount == 2 } }
        a.onBackPressed()
        waitUntil { a.findViewById<RelativeLayout>(R.id.broodmareMechanics) != null }
        a.findViewById<RelativeLayout>(R.id.broodmareMechanics).performClick()
        // The broodmare mechanics list is told apart by its broodmaremechanics argument.
        waitUntil { allFragments(a).any { it is NewsListFragment && it.arguments?.getBoolean("broodmaremechanics") == true && it.view != null && it.requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter?.itemCount == 2 } }
        // The action bar title switches to the broodmare mechanics string.
        assertEquals(a.getString(R.string.broodmare_mechanics), a.supportActionBar!!.title)
    }
}
