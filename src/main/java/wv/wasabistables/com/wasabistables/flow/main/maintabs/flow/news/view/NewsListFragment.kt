/*
 * Shows a list of News items in a RecyclerView, and the arguments bundle chooses what fills it: no
 * arguments gives the paged general feed, a "Search" key gives Twitter search results, a mention
 * key gives a Twitter timeline, and five boolean flags pick other post lists that have their own
 * presenter calls. The fragment is the passive view of NewsListPresenter. It asks the presenter to
 * load, and the presenter calls back into methods such as onNewsListLoaded, updatePage,
 * hasLoadedAllItems and stopRefreshing to change the list and the spinners. onViewCreated builds
 * the adapter and starts the first load, onRefresh clears the list and reloads the same mode, and
 * a scroll listener asks for further pages of the general feed. Navigation requests go to the host
 * activity through interfaces it must implement.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.stfalcon.frescoimageviewer.ImageViewer

import org.joda.time.DateTime

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner
import wv.wasabistables.com.wasabistables.common.extensions.getTwitterSearchQueryForSearchActivity
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.listeners.HidingScrollListener
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter.NewsAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.contract.NewsListContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter.NewsListPresenter
import wv.wasabistables.com.wasabistables.flow.main.search.activity.SearchActivity
import wv.wasabistables.com.wasabistables.flow.main.search.interfaces.SearchListener
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so that a pull on the list calls onRefresh, and
 * ImageViewer.OnDismissListener so that closing the photo viewer calls onDismiss.
 */
class NewsListFragment : BaseMvpFragment<NewsListContract.View, NewsListPresenter>(),
        NewsListContract.View, SwipeRefreshLayout.OnRefreshListener, ImageViewer.OnDismissListener {


    /**
     * Created by one of the setup methods called from onViewCreated. It stays null when no mode
     * matches, and every use goes through ?., so those calls then do nothing.
     */
    private var adapter: NewsAdapter? = null
    /**
     * Set only by the presenter through hasLoadedAllItems. While it is true, onLoadMore requests
     * no further general-feed page.
     */
    private var allDataLoaded: Boolean = false
    /**
     * Search keyword, taken from the "Search" argument in setupSearch or replaced by the presenter
     * through setKeyword. onRefresh searches with this value, not with the argument.
     */
    private var mKeyword: String? = null
    private var mSearchItem: MenuItem? = null
    /**
     * Assigned in onViewCreated before any HidingScrollListener is built. Each listener is
     * constructed with it, so no listener may be created earlier.
     */
    private lateinit var manager: LinearLayoutManager
    /**
     * Passed unchanged as the second argument of every loadGeneralFeed call.
     */
    private val amount = 1500
    /**
     * Next general-feed page to request. onRefresh resets it to 1, each non-null result in
     * onNewsListLoaded adds 1, and the presenter can set it directly with updatePage. Example: a
     * refresh requests page 1, its result raises the counter to 2, and the next onLoadMore
     * requests page 2.
     */
    private var mLastFetchedPage = 1
    private var twitterMaxId = ""

    /**
     * Built when the fragment object is constructed, with this fragment as the presenter's view.
     */
    override var mPresenter = NewsListPresenter(this)

    /**
     * The host activity must implement FragmentListener; otherwise the cast throws. The same rule
     * holds for the UrlActionListener and SearchListener casts below.
     */
    override fun loadInviteMember() {
        (activity as FragmentListener).openInvitePeopleFragment(false)
    }

    /**
     * requireView throws if it is called before onCreateView or after the view is destroyed. This
     * is true of every requireView call in this class.
     */
    override fun scrollToFirstItem() {
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView)?.scrollToPosition(0)
    }

    override fun updateMaxId(id: String?) {
        // A null id is stored as the text "null", because toString on a null reference returns
        // that text.
        this.twitterMaxId = id.toString()
    }

    /**
     * Locks the screen back to portrait when the photo viewer closes, which undoes the unlock made
     * in openPhotoPreview.
     */
    override fun onDismiss() {
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    override fun stopPagination() {
    }

    override fun hasLoadedAllItems(b: Boolean) {
        this.allDataLoaded = b
    }

    override fun updatePage(page: Int) {
        mLastFetchedPage = page
    }

    override fun clearList() {
        adapter?.clearData()
    }

    override fun openPhotoPreview(list: List<String>,pos :Int) {
        // Orientation is unlocked while the viewer is open. The fragment registers itself as the
        // dismiss listener so that onDismiss restores portrait. pos is the index in list of the
        // first image shown.
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        ImageViewer.Builder(activity, list).setStartPosition(pos).setOnDismissListener(this).show()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the hall-of-winners mode reacts here. When the page stops being visible to the
        // user, its list is cleared and reloaded through onRefresh.
        if (this.arguments != null) {

            if (!isVisibleToUser && arguments?.containsKey("Hall of winners") == true && arguments!!.getBoolean("Hall of winners")) {
                onRefresh()
            }
        }
    }

    /**
     * Appends a single item. Unlike onNewsListLoaded, it neither clears the list nor moves the
     * page counter.
     */
    override fun addElement(news: News) {
        adapter?.addItem(news)
    }

    override fun mixNews() {
        adapter?.mixViews()
    }

    override fun openUrl(sourceUrl: String?) {
        (activity as UrlActionListener).openBrowser(sourceUrl)
    }

    override fun openTwitterAccount(username: String?) {
        (activity as UrlActionListener).openTwitterAccount(username)
    }

    override fun openSearch(keyword: String?) {
        (activity as SearchListener).openSearchActivity(keyword)

    }

    override fun stopRefreshing() {
        // Ends both loading indicators together: the progress bar and the pull-to-refresh spinner.
        requireView().findViewById<ProgressBar>(R.id.newsProgressBar).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false

    }

    override fun showEmptyView() {
        requireView().findViewById<TextView>(R.id.emptyNewsView)?.visibility = View.VISIBLE
    }

    override fun hideEmptyView() {
        requireView().findViewById<TextView>(R.id.emptyNewsView)?.visibility = View.GONE
    }

    override fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.newsProgressBar).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.newsProgressBar).visibility = View.GONE
    }

    override fun setEmptyListMessageWithKeyword(keyword: String) {
        // Example: the keyword mare gives the no_results_found text followed by for "mare".
        requireView().findViewById<TextView>(R.id.emptyNewsView)?.text = "${activity?.resources?.getString(R.string.no_results_found)} for \"$keyword\""
    }

    override fun setKeyword(keyword: String?) {
        this.mKeyword = keyword
    }

    override fun onResume() {
        super.onResume()
        // Sets the toolbar title for some modes, checked in this order: About us, mention,
        // benefits, racehorse mechanics, broodmare mechanics. The first match sets its title and
        // returns. The general feed, search and hall of winners get no title from here.
        hideKeyboard()
        if (this.arguments != null) {
            if (arguments?.containsKey("About us") == true) {
                if (this.arguments != null && this.arguments!!.getBoolean("About us")) {
                    val string = getString(R.string.about_us)
                    setToolbarTitle(string)
                    return
                }
            }
            if (this.arguments?.containsKey(Constants.MENTION) == true) {
                // Example: the mention "jockey" with MENTION_MODE true gives the title "@jockey".
                // A null mention returns without setting any title.
                if (this.arguments != null && this.arguments!!.getBoolean(Constants.MENTION_MODE)) {
                    val string = this.arguments?.getString(Constants.MENTION) ?: return
                    setToolbarTitle("@$string")
                    return
                }
            }
            if (arguments?.containsKey("benefits") == true) {
                if (this.arguments != null && this.arguments!!.getBoolean("benefits")) {
                    val string = getString(R.string.benefits_of_the_club)
                    setToolbarTitle(string)
                    return
                }
            }
            if (arguments?.containsKey("racehorsemechanics") == true) {
                if (this.arguments != null && this.arguments!!.getBoolean("racehorsemechanics")) {
                    val string = getString(R.string.racehorse_mechanics)
                    setToolbarTitle(string)
                    return
                }
            }
            if (arguments?.containsKey("broodmaremechanics") == true) {
                if (this.arguments != null && this.arguments!!.getBoolean("broodmaremechanics")) {
                    val string = getString(R.string.broodmare_mechanics)
                    setToolbarTitle(string)
                    return
                }
            }

        }
    }

    /**
     * Empties the list, resets the page counter to 1 and requests the first data again for the
     * current mode. The mode is chosen in this order: no arguments, then any mention key
     * (MENTION_MODE is not checked here), then the Search key, then the first true flag among the
     * remaining flags.
     */
    override fun onRefresh() {
        // Any exception in the branches below ends in the catch block, which logs it and hides
        // both indicators.
        try {
            hideKeyboard()
            adapter?.clearData()
            mLastFetchedPage = 1
            if (this.arguments == null) {
                // General feed: page 1 is requested and a fresh paging listener is built on the
                // shared layout manager.
                mPresenter.loadGeneralFeed(mLastFetchedPage, amount)
                val listener = object : HidingScrollListener(manager) {
                    override fun onLoadMore() {
                        // No paging happens until the first page has reached the adapter. A null
                        // adapter does not return here, because null is not equal to 0.
                        if (adapter?.itemCount == 0)
                            return
                        // Skipped while a pull-to-refresh is running or after the presenter has
                        // reported the end of the data. mLastFetchedPage already points to the
                        // next page at this point.
                        if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing && !allDataLoaded)
                            mPresenter.loadGeneralFeed(mLastFetchedPage, amount)
                    }

                    override fun onShow() {
                    }

                    override fun onHide() {
                    }

                    override fun onMoved(distance: Int) {
                    }
                }
                // The new listener replaces the one added before, so one scroll asks for one page.
                requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).clearOnScrollListeners()
                requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).addOnScrollListener(listener)
            } else if (this.arguments?.containsKey(Constants.MENTION) == true) {
                adapter?.clearData()
                // An empty or missing mention loads nothing and only ends the indicators that the
                // pull started.
                if (this.arguments?.getString(Constants.MENTION).isNullOrEmpty().not()) {
                    mPresenter.loadTwitterTimeLineData(this.arguments?.getString(Constants.MENTION))
                } else {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                    stopRefreshing()
                    hideProgress()
                }
            } else if (this.arguments?.containsKey("Search") == true) {
                adapter?.clearData()

                // Uses mKeyword, so a keyword changed through setKeyword is searched instead of
                // the original argument. An empty keyword only ends the indicators.
                if (mKeyword != null && mKeyword?.isEmpty()?.not() == true) {
                    mPresenter.loadTwitterSearchData(mKeyword?.getTwitterSearchQueryForSearchActivity(), true)
                } else {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing = false
                    stopRefreshing()
                    hideProgress()
                }
            } else {
                // A bundle from the five-flag newInstance holds all five keys, so each containsKey
                // below is true and getBoolean picks the mode. The first true flag starts its load
                // and returns.
                if (this.arguments?.containsKey("About us") == true) {
                    if (this.arguments != null && this.arguments!!.getBoolean("About us")) {
                        adapter?.clearData()
                        mPresenter.loadAboutUsPosts()
                        return
                    }
                }
                if (this.arguments?.containsKey("Hall of winners")!!) {
                    if (this.arguments != null && this.arguments!!.getBoolean("Hall of winners")) {
                        adapter?.clearData()
                        mPresenter.loadWinnersVideo("", "")
                        return
                    }
                }
                if (this.arguments?.containsKey("benefits")!!) {
                    if (this.arguments != null && this.arguments!!.getBoolean("benefits")) {
                        adapter?.clearData()
                        mPresenter.loadBenefitsOfClub()
                        return
                    }
                }
                if (this.arguments?.containsKey("racehorsemechanics")!!) {
                    if (this.arguments != null && this.arguments!!.getBoolean("racehorsemechanics")) {
                        adapter?.clearData()
                        mPresenter.loadRaceHorseMech()
                        return
                    }
                }
                if (this.arguments?.containsKey("broodmaremechanics")!!) {
                    if (this.arguments != null && this.arguments!!.getBoolean("broodmaremechanics")) {
                        adapter?.clearData()
                        mPresenter.loadBroodmareMech()
                        return
                    }
                }
            }
        } catch (er: Exception) {
            Log.e(TAG, "Refresh failed", er)
            // view?. is used instead of requireView, so the cleanup does not throw when the view
            // is gone.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.isRefreshing = false
            view?.findViewById<ProgressBar>(R.id.newsProgressBar)?.visibility = View.GONE
        }

    }

    /**
     * Non-null data replaces the list in every mode driven by arguments. In the general feed it is
     * appended, so successive pages build one list. Null data empties the list. Each non-null
     * result raises mLastFetchedPage by one in every mode, although only the general feed reads
     * it.
     */
    override fun onNewsListLoaded(data: ArrayList<News>?) {
        if (data != null) {
            if (arguments != null) {
                adapter?.clearData()
            }
            if (this.arguments == null) {
                checkAds(data)
            }
            mLastFetchedPage++
            adapter?.addAll(data)
        } else {
            adapter?.clearData()
        }
    }

    // On the 10th of the month the ad post goes on top of an empty general feed
    private fun checkAds(data: ArrayList<News>) {
        if (DateTime.now()?.dayOfMonth == 10) {
            // With a null adapter the test null == 0 is false, so no ad is inserted.
            if (adapter?.itemCount == 0) {
                // Inserted into data before addAll runs, so it lands at index 0 of the adapter.
                data.add(0, mPresenter.getAdNewsPost())
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)?.setOnRefreshListener(this)
        manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).setOnTouchListener(object : View.OnTouchListener {
            // Any touch on the list hides the keyboard. Returning false leaves the event to the
            // RecyclerView, so scrolling and clicks still work.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                hideKeyboard()
                return false
            }
        })
        if (arguments != null) {
            // The first matching branch picks the mode and its setup method. A mention bundle with
            // MENTION_MODE false, or a flag bundle with every flag false, matches no branch, so no
            // adapter is attached and nothing loads.
            when {
                arguments?.containsKey("Search") == true -> setupSearch()
                this.arguments?.containsKey(Constants.MENTION) == true && this.arguments != null && this.arguments!!.getBoolean(Constants.MENTION_MODE) -> setupTwitterTimeLine()
                this.arguments?.containsKey("About us") == true && this.arguments != null && this.arguments!!.getBoolean("About us") -> setupAboutUs()
                this.arguments?.containsKey("Hall of winners") == true && this.arguments != null && this.arguments!!.getBoolean("Hall of winners") -> setupHallOfWinners()
                this.arguments?.containsKey("benefits") == true && this.arguments != null && this.arguments!!.getBoolean("benefits") -> setupBenefits()
                this.arguments?.containsKey("racehorsemechanics") == true && this.arguments != null && this.arguments!!.getBoolean("racehorsemechanics") -> setupRaceHorseMechanics()
                this.arguments?.containsKey("broodmaremechanics") == true && this.arguments != null && this.arguments!!.getBoolean("broodmaremechanics") -> setupBroodmareMechanics()
            }
        } else {
            setupGeneralFeed()
        }
    }

    /**
     * Each of the flag modes is set up the same way: the options menu is turned off, a new adapter
     * is wired to the presenter and attached, and then the mode's first load starts.
     */
    private fun setupRaceHorseMechanics() {
        setHasOptionsMenu(false)
        adapter = NewsAdapter(activity)
        adapter?.setPresenter(mPresenter)
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter = adapter
        mPresenter.loadRaceHorseMech()
    }


    private fun setupBroodmareMechanics() {
        setHasOptionsMenu(false)
        adapter = NewsAdapter(activity)
        adapter?.setPresenter(mPresenter)
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter = adapter
        mPresenter.loadBroodmareMech()
    }


    private fun setupBenefits() {
        setHasOptionsMenu(false)
        adapter = NewsAdapter(activity)
        adapter?.setPresenter(mPresenter)
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter = adapter
        mPresenter.loadBenefitsOfClub()
    }

    private fun setupTwitterTimeLine() {
        setHasOptionsMenu(false)
        // The empty view gets the no_results_found text before any data arrives.
        requireView().findViewById<TextView>(R.id.emptyNewsView)?.text = activity?.resources?.getText(R.string.no_results_found)
        adapter = NewsAdapter(activity)
        adapter?.clearData()
        adapter?.setPresenter(mPresenter)
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter = adapter
        mPresenter.loadTwitterTimeLineData(arguments?.getString(Constants.MENTION)?.toString())
    }

    private fun setupHallOfWinners() {
        setHasOptionsMenu(false)
        adapter = NewsAdapter(activity)
        adapter?.clearData()
        adapter?.setContentType("Hall of winners")
        adapter?.setPresenter(mPresenter)
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter = adapter
        // Loads through onRefresh instead of calling the presenter directly, so the first load and
        // later reloads take the same hall-of-winners branch.
        onRefresh()
    }

    private fun setupAboutUs() {
        setHasOptionsMenu(false)
        adapter = NewsAdapter(activity)
        adapter?.setPresenter(mPresenter)
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter = adapter
        mPresenter.loadAboutUsPosts()
    }

    private fun setupGeneralFeed() {
        setHasOptionsMenu(true)
        adapter = NewsAdapter(activity)
        adapter?.setPresenter(mPresenter)
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter = adapter
        mPresenter.loadGeneralFeed(mLastFetchedPage, amount)
        // The same paging listener as in onRefresh. This one is added without clearing the old
        // listeners, and a later onRefresh clears it before adding its own.
        val listener = object : HidingScrollListener(manager) {
            override fun onLoadMore() {
                if (adapter?.itemCount == 0)
                    return
                if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing && !allDataLoaded)
                    mPresenter.loadGeneralFeed(mLastFetchedPage, amount)
            }

            override fun onShow() {
            }

            override fun onHide() {
            }

            override fun onMoved(distance: Int) {
            }
        }
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).addOnScrollListener(listener)
    }


    override fun openHorseProfile(horse: Horse) {
        (activity as FragmentListener).openHorseProfile(horse, false)
    }


    private fun setupSearch() {
        // Turns the options menu on so that onCreateOptionsMenu can set up the search field, and
        // gives the activity to the presenter before any search starts.
        setHasOptionsMenu(true)
        mKeyword = arguments?.getString("Search")
        requireView().findViewById<TextView>(R.id.emptyNewsView)?.text = activity?.resources?.getText(R.string.no_results_found)
        adapter = NewsAdapter(activity)
        mPresenter.setContext(activity)
        requireView().findViewById<RecyclerView>(R.id.newsFeedRecyclerView).adapter = adapter
        adapter?.setPresenter(mPresenter)
        // A keyword given with the screen is searched at once.
        if (mKeyword != null && mKeyword?.isEmpty()!!.not()) {
            mPresenter.loadTwitterSearchData(mKeyword?.getTwitterSearchQueryForSearchActivity(), false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inside MainActivity only a search icon is added. Inside SearchActivity the full search
        // menu is inflated and, when a Search argument exists, the presenter fills the search view
        // with the starting keyword. Any other host gets no items from here.
        when {
            activity is MainActivity -> {
                inflater.inflate(R.menu.menu_search_icon, menu)

            }
            activity is SearchActivity -> {
                inflater.inflate(R.menu.menu_search, menu)
                mSearchItem = menu.findItem(R.id.action_search)
                if (this.arguments != null) {
                    if (arguments?.containsKey("Search") == true) {
                        val string = this.arguments?.getString("Search")
                        if (activity is SearchActivity) {
                            mPresenter.setupSearchView(mSearchItem, string)

                        }
                    }
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Acts only in MainActivity, where it opens the search screen with no keyword. In
            // SearchActivity nothing happens here.
            R.id.action_search -> if (activity is MainActivity) {
                (activity as SearchListener).openSearchActivity(null)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * Shows a filter dialog with year and horse-name spinners filled from the presenter's lists,
     * preselecting the presenter's current year and horse when they are set. Done passes both
     * selected entries to setParamsOfFilter and closes the dialog. Cancelling never calls
     * setParamsOfFilter.
     */
    fun showDialog() {
        val yearAdapter = ArrayAdapter(activity as Context, android.R.layout.simple_spinner_item, mPresenter.mYearList)
        val horseAdapter = ArrayAdapter(activity as Context, android.R.layout.simple_spinner_item, mPresenter.mHorseNames)

        val dialog = Dialog(activity as Context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_hall_of_winners)
        dialog.setCancelable(true)

        val spinnerYear = dialog.findViewById<MaterialSpinner>(R.id.yearSpinner)
        val spinnerHorse = dialog.findViewById<MaterialSpinner>(R.id.horseNameSpinner)
        val doneButton = dialog.findViewById<Button>(R.id.doneButton)


        spinnerYear.setAdapter(yearAdapter)
        spinnerHorse.setAdapter(horseAdapter)

        // indexOf returns -1 for a value that is missing from the list. Any exception from setting
        // the index is swallowed and the preselection is skipped.
        if (isNullOrEmptyOrEqualsNull(mPresenter.mYear).not()) {
            try {
                spinnerYear.selectedIndex = mPresenter.mYearList.indexOf(mPresenter.mYear)

            } catch (e: Exception) {

            }
        }
        if (isNullOrEmptyOrEqualsNull(mPresenter.mHorseName).not()) {
            try {
                spinnerHorse.selectedIndex = mPresenter.mHorseNames.indexOf(mPresenter.mHorseName)

            } catch (e: Exception) {

            }
        }

        doneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The lists are read at the spinners' current indexes when the button is clicked,
                // not when the dialog opens.
                mPresenter.setParamsOfFilter(mPresenter.mYearList.get(spinnerYear.selectedIndex).toString(),
                        mPresenter.mHorseNames.get(spinnerHorse.selectedIndex).toString())
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    companion object {
        /**
         * Search mode. The key is stored even for a null keyword, and Bundle.containsKey still
         * reports it, so the fragment opens in search mode without an initial search.
         */
        @JvmStatic
        fun newInstance(keyword: String?): NewsListFragment {
            val fragment = NewsListFragment()
            val args = Bundle()
            args.putString("Search", keyword)
            fragment.arguments = args
            return fragment
        }

        /**
         * Timeline mode applies in onViewCreated only when loadTimeLine is true. onRefresh reloads
         * the timeline whenever the mention key is present.
         */
        @JvmStatic
        fun newInstance(mention: String?, loadTimeLine: Boolean): NewsListFragment {
            val fragment = NewsListFragment()
            val args = Bundle()
            args.putString(Constants.MENTION, mention)
            args.putBoolean(Constants.MENTION_MODE, loadTimeLine)
            fragment.arguments = args
            return fragment
        }


        /**
         * All five flags are always stored. When several are true, the first in the order About
         * us, Hall of winners, benefits, racehorse mechanics, broodmare mechanics decides the
         * mode.
         */
        @JvmStatic
        fun newInstance(loadAboutUs: Boolean, loadHallOfWinners: Boolean, loadBenefits: Boolean, loadRaceHorseMechanics: Boolean, loadBroodmareMechanics: Boolean): NewsListFragment {
            val fragment = NewsListFragment()
            val args = Bundle()
            args.putBoolean("About us", loadAboutUs)
            args.putBoolean("Hall of winners", loadHallOfWinners)
            args.putBoolean("benefits", loadBenefits)
            args.putBoolean("racehorsemechanics", loadRaceHorseMechanics)
            args.putBoolean("broodmaremechanics", loadBroodmareMechanics)
            fragment.arguments = args
            return fragment
        }


        /**
         * Log tag used by onRefresh, set to the simple class name.
         */
        var TAG: String = NewsListFragment::class.java.simpleName
    }

}
