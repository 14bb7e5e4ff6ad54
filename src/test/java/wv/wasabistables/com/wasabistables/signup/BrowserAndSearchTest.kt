/*
 * Robolectric tests cover the in-app WebViewActivity and the Twitter SearchActivity for keyword
 * and handle searches, with the stub server restarted before each test. The Choreographer is
 * paused, so frames run only when the looper clock moves. frames therefore alternates short real
 * sleeps, which give background work time, with idleFor steps that advance the clock, until a
 * condition holds or 20 seconds pass. rows waits for a tweet count, lays out the list and returns
 * each row's message view. tap finds a ClickableSpan by the text it covers and invokes it. Started
 * activities are read back from the shadow and, for follow-up searches, built from those intents.
 */
package wv.wasabistables.com.wasabistables.signup

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.TestServer
import wv.wasabistables.com.wasabistables.common.activity.WebViewActivity
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.main.search.activity.SearchActivity

/** The in-app browser, the Twitter search and a handle's timeline. */
@RunWith(RobolectricTestRunner::class)
class BrowserAndSearchTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Frames only when the clock moves (see rows)
        ShadowChoreographer.setPaused(true)
        // Restarted after pausing, so no frames run while the server comes up.
        TestServer.restart()
    }

    /** SearchActivity as MainActivity starts it, once its list holds [count] tweets; their texts. */
    private fun search(extra: String, value: String, count: Int): Pair<SearchActivity, List<TextView>> {
        // The extra key and value stand in for MainActivity's own launch, either a keyword or a
        // handle.
        val intent = Intent(app, SearchActivity::class.java).putExtra(extra, value)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        return activity to activity.rows(count)
    }

    /** Runs the main looper with the clock moving (so with frames) until [condition] holds. */
    private fun frames(condition: () -> Boolean) {
        // A wall-clock limit of 20 seconds. After that the condition is reported as failed.
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met")
            // The real sleep lets work off the main thread progress. idleFor then moves the paused
            // clock 50 ms, which runs the posted tasks and frames due by then.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Runs frames until the list holds [count] tweets; their texts. */
    private fun SearchActivity.rows(count: Int): List<TextView> {
        // Assumes the activity has a RecyclerView with this id; rows are counted through its
        // adapter.
        val list = findViewById<RecyclerView>(R.id.newsFeedRecyclerView)
        frames { list.adapter?.itemCount == count }
        // Exact 1080 by 40000 specs give a tall list, so every row is laid out as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 40000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textMessage) }
    }

    /** Taps the link of [text] in the tweet. */
    private fun TextView.tap(text: String) {
        // The text must be a Spanned. The first ClickableSpan whose covered text, trimmed, equals
        // the argument is clicked; first throws when none matches.
        val s = this.text as Spanned
        s.getSpans(0, s.length, ClickableSpan::class.java)
            .first { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).toString().trim() == text }.onClick(this)
    }

    /**
     * Reads the toolbar title, which the browser sets to the page's URL.
     */
    private fun WebViewActivity.title() = findViewById<Toolbar>(R.id.toolbar).title.toString()

    @Test
    fun theBrowserLoadsThePageShowsItsAddressAndProgressAndGoesBack() {
        val url = "https://example.org/events/2"
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("url", url)).setup()
        val activity = controller.get()
        val web = activity.findViewById<WebView>(R.id.webview)
        val progress = activity.findViewById<View>(R.id.progressWebView)
        // setup() must already have loaded the URL from the "url" extra.
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Page callbacks are invoked by hand. The progress view shows between start and finish,
        // and the title follows the started URL.
        shadowOf(web).webViewClient.onPageStarted(web, url, null)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(url, activity.title())
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(View.GONE, progress.visibility)

        // A page that fails to load is tried once more, not again on each failure
        shadowOf(web).webViewClient.onReceivedError(web, -2, "offline", url)
        shadowOf(web).webViewClient.onReceivedError(web, -2, "offline", url)
        assertEquals(1, shadowOf(web).reloadInvocations)

        // A second page, then Back goes back to the first one and leaves the browser open
        web.loadUrl("https://example.org/events/3")
        shadowOf(web).webViewClient.onPageFinished(web, "https://example.org/events/3")
        assertEquals("https://example.org/events/3", activity.title())
        // While the WebView can go back, Back goes back in its history and leaves the activity
        // open.
        shadowOf(web).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        val toasts = ShadowToast.shownToastCount()
        // On the first page, the first Back warns and the second one leaves
        shadowOf(web).setCanGoBack(false)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // A PDF is shown through the documents viewer
        val pdf = Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java).putExtra("url", "https://documents.example/a.pdf")).setup().get()
        // A PDF address is passed to the documents viewer as its url parameter.
        assertEquals("https://docs.google.com/viewer?url=https://documents.example/a.pdf", shadowOf(pdf.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun aKeywordSearchListsItsTweetsNewestFirstAndAHashtagOpensItsOwnSearch() {
        // The "Search" extra carries a keyword. Two tweets match, newest first.
        val (activity, rows) = search("Search", "Saratoga", 2)
        assertEquals(listOf("What a finish! #WasabiThunder wins at Saratoga", "Saratoga results: race 5 to Wasabi Thunder"), rows.map { it.text.toString() })

        // Tapping the hashtag starts a new SearchActivity with the tag as its keyword. That search
        // lists only the one tweet with the tag.
        rows[0].tap("#WasabiThunder")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, next.component?.className)
        assertEquals("#WasabiThunder", next.getStringExtra("Search"))
        val tagged = Robolectric.buildActivity(SearchActivity::class.java, next).setup().get()
        assertEquals(listOf("What a finish! #WasabiThunder wins at Saratoga"), tagged.rows(1).map { it.text.toString() })
    }

    @Test
    fun aHandlesTimelineListsItsTweetsAndItsLinksAndHandlesOpenTheBrowser() {
        // Constants.MENTION carries a handle, which lists that handle's timeline of 3 tweets.
        val (activity, rows) = search(Constants.MENTION, "TrainerTom", 3)
        assertEquals(listOf("Green Dragon worked great this morning #GreenDragon", "Ramen Express ready for Keeneland",
            "Shipping to Churchill Downs today @WasabiStables"), rows.map { it.text.toString() })

        rows[2].tap("@WasabiStables")
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, profile.component?.className)
        // "@WasabiStables" must open the mobile profile address with the handle in lower case.
        assertEquals("https://mobile.twitter.com/wasabistables", profile.getStringExtra("url"))

        val (stables, links) = search(Constants.MENTION, "WasabiStables", 5)
        // links[1] is the second of the handle's 5 tweets, and its link opens the browser on that
        // address.
        links[1].tap("https://example.org/events/2")
        val page = shadowOf(stables).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        assertEquals("https://example.org/events/2", page.getStringExtra("url"))
    }

    @Test
    fun aSearchTypedIntoTheEmptySearchScreenHasHashtagsThatOpenTheirSearch() {
        // As the toolbar's search icon opens it: no keyword
        val intent = Intent(app, SearchActivity::class.java).putExtra("Search", null as String?)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // The menu is inflated only after frames have run.
        frames { menu.findItem(R.id.action_search) != null }
        (menu.findItem(R.id.action_search).actionView as SearchView).setQuery("Saratoga", true)
        // Typing "Saratoga" gives the same 2 tweets as the keyword search.
        activity.rows(2)[0].tap("#WasabiThunder")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, next.component?.className)
        assertEquals("#WasabiThunder", next.getStringExtra("Search"))
    }

    @Test
    fun aQueryTypedInTheSearchBoxIsTrimmedAndReplacesTheResults() {
        val (activity, _) = search("Search", "Saratoga", 2)
        val box = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // Spaces around the query must be trimmed, giving the single Belmont tweet.
        box.setQuery("  Belmont ", true)
        assertEquals(listOf("Belmont card announced for Sunday"), activity.rows(1).map { it.text.toString() })

        box.setQuery("Derby", true)
        // rows(0) waits for the list to empty. The empty view then shows its text with the query
        // in quotes.
        activity.rows(0)
        frames { activity.findViewById<View>(R.id.emptyNewsView).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_results_found) + " for \"Derby\"", activity.findViewById<TextView>(R.id.emptyNewsView).text.toString())
    }
}
