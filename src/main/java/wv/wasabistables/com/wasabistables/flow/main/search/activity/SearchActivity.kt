/*
 * Hosts one NewsListFragment in main_container, chosen in onCreate from the launching intent: a
 * "Search" extra opens it in search mode, and otherwise a Constants.MENTION extra opens it in
 * mention mode. The activity also serves as the callback target for its fragments through the
 * toolbar, search and URL listener interfaces. These let fragments recolor and retitle the
 * toolbar, open links, videos and Twitter profiles, or start another SearchActivity. setupToolbar
 * must run after setContentView and before any supportActionBar use. A back stack listener re-runs
 * onResume on whichever fragment is left in the container.
 */
package wv.wasabistables.com.wasabistables.flow.main.search.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.activity_search.*
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.baselayer.activity.BaseActivity
import wv.wasabistables.com.wasabistables.common.activity.WebViewActivity
import wv.wasabistables.com.wasabistables.common.extensions.setStatusBarColor
import wv.wasabistables.com.wasabistables.common.extensions.validateUrl
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.view.NewsListFragment
import wv.wasabistables.com.wasabistables.flow.main.search.interfaces.SearchListener

class SearchActivity : BaseActivity(), ToolbarChangeListener, SearchListener, UrlActionListener {

    /**
     * Mention mode passes true as the second argument, unlike loadSearchFragment. Because
     * addToBackStack is never called, replace swaps out the fragment in main_container without
     * recording a back stack entry.
     */
    private fun loadNewsListFragment(mentionsName: String?) {
        supportFragmentManager.beginTransaction().replace(
            R.id.main_container,
            NewsListFragment.newInstance(mentionsName, true),
            NewsListFragment.TAG
        ).commit()
    }

    /**
     * Search mode. The query may be null when onCreate found neither extra.
     */
    private fun loadSearchFragment(query: String?) {
        supportFragmentManager.beginTransaction().replace(
            R.id.main_container,
            NewsListFragment.newInstance(query),
            NewsListFragment.TAG
        ).commit()

    }

    override fun onColorChanged(color: Int) {
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, color))
    }

    override fun changeTitleColor(color: Int) {
        toolbar?.setTitleTextColor(color)
    }

    /**
     * Opens links in the in-app WebViewActivity, passing the URL through validateUrl under the
     * "url" extra. Any exception thrown while starting it is caught and ignored, so a failed
     * launch leaves the screen unchanged.
     */
    override fun openBrowser(url: String?) {
        try {
            startActivity(
                Intent(this, WebViewActivity::class.java).putExtra(
                    "url",
                    url.validateUrl()
                )
            )
        } catch (ex: Exception) {
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it. Unlike openBrowser, a failure to
     * start the activity here is not caught.
     */
    override fun openVideo(url: String) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
        )
    }

    override fun openTwitterAccount(username: String?) {
        val intent = try {
            // Prefer the Twitter app when it is installed
            applicationContext.packageManager.getPackageInfo("com.twitter.android", 0)
            // FLAG_ACTIVITY_NEW_TASK starts the external app in its own task.
            Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=$username"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } catch (ex: Exception) {
            Intent(this, WebViewActivity::class.java)
                .putExtra("url", "https://mobile.twitter.com/$username".validateUrl())
        }
        startActivity(intent)
    }

    override fun openSearchActivity(keyword: String?) {
        // Starts a fresh SearchActivity, whose onCreate reads this "Search" extra, so each keyword
        // opens its own screen on top of the current one.
        startActivity(Intent(this, SearchActivity::class.java).putExtra("Search", keyword))
    }

    override fun onTitleChanged(title: String) {
        toolbar?.setTitle(title)
    }

    override fun setBackButtonEnabled(state: Boolean) {
        if (state)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        else
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Compares the tag of the fragment currently in main_container rather than the back stack
     * entries. Both loaders use NewsListFragment.TAG, so any NewsListFragment placed here matches
     * that tag.
     */
    override fun isLastOnBackStack(tag: String?): Boolean {
        return supportFragmentManager.findFragmentById(R.id.main_container)?.tag == tag
    }

    /**
     * A subtitle update is dropped unless the caller's tag matches the fragment now on screen, so
     * a fragment that is no longer shown cannot change it.
     */
    override fun changeSubtitle(subTitle: String?, tag: String?) {
        if (supportActionBar != null && isLastOnBackStack(tag))
            supportActionBar!!.setSubtitle(subTitle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setupToolbar()
        setupBackStackListener()
        setStatusBarColor(this,R.color.orange, R.color.orange)
        val searchTerm = intent?.extras?.getString("Search")
        val mentionName = intent?.extras?.getString(Constants.MENTION)

        // A search term wins over a mention name when both extras are present. With neither, the
        // search fragment is loaded with a null query.
        if (searchTerm != null) {
            loadSearchFragment(searchTerm)
        } else if (mentionName != null) {
            loadNewsListFragment(mentionName)
        } else
            loadSearchFragment(searchTerm)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Hides the soft keyboard each time the activity resumes, but only when some view holds focus,
     * because its window token is needed.
     */
    override fun onResume() {
        super.onResume()
        currentFocus?.let { view ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * After every back stack change, calls onResume directly on the fragment now in
     * main_container, so its resume logic runs again outside the normal lifecycle.
     */
    private fun setupBackStackListener() {
        supportFragmentManager.addOnBackStackChangedListener(object :
            FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                supportFragmentManager.findFragmentById(R.id.main_container)?.onResume()
            }
        })
    }

    /**
     * The !! calls rely on setSupportActionBar, just above, having installed the toolbar as the
     * action bar.
     */
    private fun setupToolbar() {
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.orange))
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Left empty, so a fragment asking to hide the action bar has no effect here.
     */
    override fun hideActionBar(hide: Boolean) {}
}
