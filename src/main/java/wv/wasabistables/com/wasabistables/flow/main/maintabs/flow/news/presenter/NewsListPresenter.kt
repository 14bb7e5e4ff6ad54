/*
 * Presents the news tab: it loads general feed pages, Twitter search and user timeline results,
 * and winners' videos filtered by horse and year, and it builds locally made posts. Network
 * answers come from BaseApiManager streams or Twitter client callbacks, and parsing is handed to
 * worker objects run with doAsync, which get this presenter and work with its internal helpers and
 * lists. Every view update goes through getMView() with a safe call, so it is skipped whenever
 * that returns null. The filter fields are written before the winners load reads them, and
 * mWinnersCall lets an answer be applied only if no later load has started. setupSearchView wires
 * the search box, whose submit starts loadTwitterSearchData.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import android.app.SearchManager
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Search
import com.twitter.sdk.android.core.models.Tweet
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getCachedHorses
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDate
import wv.wasabistables.com.wasabistables.common.extensions.getTwitterSearchQueryForSearchActivity
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.contract.NewsListContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.image.Image
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo.StandardResolution
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo.VideoIg
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.response.ResponseGeneralFeedNews
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.view.NewsListFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl
import java.util.Date

/**
 * The fragment argument is used only to seed mContext with its activity; the view itself always
 * comes from getMView().
 */
class NewsListPresenter(newsListFragment: NewsListFragment) : BaseMvpPresenterImpl<NewsListContract.View>(), NewsListContract.Presenter {
    override fun loadInviteMembersPage() {
        getMView()?.loadInviteMember()
    }

    /**
     * The fields are stored before filtering because two branches of filterWinnersVideo read mYear
     * rather than their year parameter.
     */
    override fun setParamsOfFilter(year: String, name: String) {
        mYear = year
        mHorseName = name
        filterWinnersVideo(year, name)
    }

    /**
     * "All Horses" and "All Years" are the labels for no filter, and the four combinations map to
     * loadWinnersVideo(horseId, year) with "" for each unfiltered part; for example, a set year
     * with "All Horses" calls loadWinnersVideo("", mYear).
     */
    private fun filterWinnersVideo(year: String, name: String) {
        getMView()?.clearList()
        if (name == "All Horses" && year == "All Years") {
            // With both labels, all filter state and the collected year and name lists are reset
            // before the unfiltered load.
            clearFilterDataForWinnersVideos()
            loadWinnersVideo("", "")
        } else if (name == "All Horses" && year != "All Years") {
            getMView()?.clearList()
            loadWinnersVideo("", mYear)
        } else if (name != "All Horses" && year == "All Years") {
            getMView()?.clearList()
            // resolve the horse id from the cached horses by name
            mHorseId = ""
            // The cache may be null or empty, leaving the id as "". The loop does not stop at a
            // match, so if two cached horses share a name the last one's id is used.
            val horseList = getCachedHorses()
            if (null != horseList && horseList.isNotEmpty()) {
                for (i in horseList.indices) {
                    if (name == horseList[i].name) {
                        mHorseId = horseList[i].id.toString()
                    }
                }
            }
            loadWinnersVideo(mHorseId, "")
        } else {
            // Both a horse and a year are set: the same name lookup, then a load filtered by both.
            mHorseId = ""
            val horseList = getCachedHorses()
            if (null != horseList && horseList.isNotEmpty()) {
                for (i in horseList.indices) {
                    if (name == horseList[i].name) {
                        mHorseId = horseList[i].id.toString()
                    }
                }
            }
            loadWinnersVideo(mHorseId, mYear)
        }
    }

    /**
     * On failure doOnError first resets the view's progress and refresh state, and the same error
     * then reaches GeneralErrorHandler as the subscriber's error callback. On success the response
     * is parsed together with the page it answers.
     */
    fun loadGeneralFeed(page: Int?, perPage: Int?) {
        BaseApiManager.generalFeed(page, perPage)
                .doOnError {
                    getMView()?.showMessage(it.toString())
                    getMView()?.hideProgress()
                    getMView()?.stopRefreshing()
                }.subscribe({
                    parseDataForGeneralFeed(it, page)
                }, GeneralErrorHandler(getMView(), false))
    }

    override fun loadRaceHorseMech() {
        // Each loader runs inside doAsync, on a background thread.
        doAsync(RaceHorseMechLoader(this@NewsListPresenter))
    }

    override fun loadBroodmareMech() {
        doAsync(BroodmareMechLoader(this@NewsListPresenter))
    }

    override fun loadBenefitsOfClub() {
        doAsync(BenefitsOfClubLoader(this@NewsListPresenter))
    }

    override fun loadAboutUsPosts() {
        doAsync(AboutUsPostsLoader(this@NewsListPresenter))
    }

    /**
     * The post gets the current time. A video link takes precedence: when both links are given
     * only the video is attached, and when both are empty the post is text only. The image id is
     * the post id with a "j" prefix, so id "7" gives "j7".
     */
    internal fun generatePost(id: String, text: String, imageLink: String, videoLink: String): News {
        val news = News()
        news.id = id
        news.postAuthor = "Acme Turf"
        news.datetime = Date().time
        news.source = "Acme turf"
        news.text = text

        when {
            videoLink.isNotEmpty() -> VideoIg().apply {
                standardResolution = StandardResolution().apply { url = videoLink }
                // The video is flagged as from YouTube whatever host the link points to.
                fromYouTube = true
            }.also { news.videoIg = it }

            imageLink.isNotEmpty() -> ArrayList<Image>().apply {
                val image = Image("j$id", baseUrl = imageLink)
                add(image)
            }.also { news.images = it }

            else -> {
            }
        }

        return news
    }

    /**
     * A fixed invite post with id "1", a fresh timestamp and one image with id "ad"; it is built
     * anew on each call.
     */
    override fun getAdNewsPost(): News {
        val news = News()
        news.id = "1"
        news.postAuthor = "Acme Turf"
        news.authorNickName = null
        news.datetime = Date().time
        news.source = "Acme turf"
        news.text = "Do you have friends that would like our Acme Turf Co-Owner Club?\n "
        news.text += "If any of them sign up, then we will give you $25 in Acme Turf credit."
        ArrayList<Image>().apply {
            val image = Image("ad", baseUrl = "https://preview.ibb.co/dLU2a0/invitebanner.png")
            add(image)
        }.also { news.images = it }
        return news
    }

    /**
     * The empty list is handed to the background task to fill. A null response starts nothing, so
     * this method then leaves the progress and refresh state unchanged.
     */
    private fun parseDataForGeneralFeed(responseGeneralFeedNews: ResponseGeneralFeedNews?, page: Int?) {
        val finalGeneralFeedList = ArrayList<News>()

        if (null != responseGeneralFeedNews) {
            doAsync(ParseGeneralFeedTask(this@NewsListPresenter, responseGeneralFeedNews, finalGeneralFeedList, page))
        }
    }

    /**
     * On a refresh no progress is shown; otherwise a progress indicator is shown first.
     */
    fun loadTwitterSearchData(keyword: String?, isOnRefresh: Boolean) {
        if (!isOnRefresh) {
            getMView()?.showProgress()
        }
        getMView()?.setKeyword(keyword)

        // A logged-in session gets a user client and otherwise a guest client, each registered
        // with TwitterCore; a new OkHttpClient is built for every call.
        val twitterSession = TwitterCore.getInstance().sessionManager.activeSession
        val client = OkHttpClient().newBuilder().build()

        val twitterApiClient = if (null != twitterSession) TwitterApiClient(twitterSession, client).apply { TwitterCore.getInstance().addApiClient(twitterSession, this) }
        else TwitterApiClient(client).apply { TwitterCore.getInstance().addGuestApiClient(this) }

        // Asks for up to 1000 tweets for the keyword, with every other search option left null.
        val search = twitterApiClient.searchService.tweets(keyword, null, null, null, null, 1000, null, null, null, null)

        search.enqueue(object : Callback<Search>() {
            override fun success(result: Result<Search>) {
                Log.d("search", "results count for keyword $keyword = ${result.data.tweets.size}")
                // The results are parsed in the background with sorting turned on.
                parseTwitterSearchData(result.data, true)
            }

            override fun failure(exception: TwitterException) {
                getMView()?.showMessage(exception.toString())
                getMView()?.hideProgress()
                getMView()?.stopRefreshing()
            }
        })
    }

    /**
     * Unlike the search, this always shows progress first; it asks for up to 1000 tweets from the
     * named user's timeline.
     */
    fun loadTwitterTimeLineData(username: String?) {
        getMView()?.showProgress()
        val twitterSession = TwitterCore.getInstance().sessionManager.activeSession
        val client = OkHttpClient().newBuilder().build()

        val twitterApiClient = if (null != twitterSession) TwitterApiClient(twitterSession, client).apply { TwitterCore.getInstance().addApiClient(twitterSession, this) }
        else TwitterApiClient(client).apply { TwitterCore.getInstance().addGuestApiClient(this) }
        val timeLine = twitterApiClient.statusesService.userTimeline(null, username, 1000, null, null, false, null, null, false)
        timeLine.enqueue(object : Callback<List<Tweet>>() {
            override fun success(result: Result<List<Tweet>>) {
                // A null result or null data is passed on as null to the parser.
                parseTwitterTimeLineData(result?.data, true)
            }

            override fun failure(exception: TwitterException) {
                getMView()?.showMessage(exception.toString())
                getMView()?.hideProgress()
                getMView()?.stopRefreshing()
            }
        })
    }

    private fun parseTwitterTimeLineData(data: List<Tweet>?, sort: Boolean) {
        doAsync(TwitterTimeLineParser(this@NewsListPresenter, data, sort))
    }

    /**
     * An empty horse id and year mean an unfiltered load, which also resets the filter state and
     * lists.
     */
    fun loadWinnersVideo(horseId: String, year: String) {
        if (horseId.isEmpty() && year.isEmpty())
            clearFilterDataForWinnersVideos()
        getMView()?.clearList()
        getMView()?.showProgress()
        // If filter A starts call 3 and filter B then starts call 4, an answer for A arriving last
        // compares 3 with 4 and is dropped.
        val call = ++mWinnersCall

        BaseApiManager.winnersVideos(horseId, year)
                .doOnError {
                    getMView()?.showMessage(it.toString())
                    getMView()?.hideProgress()
                    getMView()?.stopRefreshing()
                }.subscribe({
                    // Results are applied only when success is exactly true and no later load was
                    // asked for (an older answer would overwrite a newer filter's).
                    if (it.success == true && call == mWinnersCall) {
                        onDataLoaded(it.races)
                        getMView()?.scrollToFirstItem()
                    }
                }, GeneralErrorHandler(getMView(), false))
    }

    /**
     * Empties the filter values and the lists of videos, horse names and years, so the next load
     * starts from nothing.
     */
    private fun clearFilterDataForWinnersVideos() {
        mYear = ""
        mHorseName = ""
        mHorseId = ""
        mWinnersVideoList.clear()
        mHorseNames.clear()
        mYearList.clear()
    }

    /**
     * Non-empty races are processed by a background worker. For null or an empty list the view
     * shows its empty state, stops refreshing and is told every item has been loaded.
     */
    private fun onDataLoaded(races: ArrayList<Race>?) {
        if (null != races && races.isNotEmpty()) {
            doAsync(DataLoadedWorker(this@NewsListPresenter, races))
        } else {
            getMView()?.showEmptyView()
            getMView()?.stopRefreshing()
            getMView()?.hasLoadedAllItems(true)
        }
    }

    /**
     * Adds every year as given, repeats included; only horse names below are de-duplicated.
     */
    internal fun addToYearArrayRaceDate(year: String) {
        mYearList.add(year)
    }

    /**
     * contains is a linear scan, so each added name costs time proportional to the names already
     * held.
     */
    internal fun addToFilterArrayHorseName(horseName: String) {
        if (!mHorseNames.contains(horseName)) {
            mHorseNames.add(horseName)
        }
    }

    internal fun getPlaceHolderLink(): String {
        return "http://media.example/wp-content/themes/LiveTheme_21/images/video-placeholder.jpg"
    }

    /**
     * Here the post's id is the horse id, and the id argument only forms the image id. The date
     * string is converted by getFormattedDate and wrapped in Date to get epoch milliseconds. The
     * same rule as above applies: video over image, else text only.
     */
    internal fun generatePost(id: String, text: String, imageLink: String, videoLink: String, postAuthor: String, postDate: String,
                              horseId: String, postAuthorLogo: String): News {
        val news = News()
        news.id = horseId
        news.postAuthor = postAuthor
        news.postAuthorLogo = postAuthorLogo
        news.datetime = Date(getFormattedDate(postDate)).time
        news.source = "Acme turf"
        news.text = text

        when {
            videoLink.isNotEmpty() -> VideoIg().apply {
                standardResolution = StandardResolution().apply { url = videoLink }
                fromYouTube = true
            }.also { news.videoIg = it }

            imageLink.isNotEmpty() -> ArrayList<Image>().apply {
                val image = Image("j$id", baseUrl = imageLink)
                add(image)
            }.also { news.images = it }

            else -> {
            }
        }

        return news
    }

    private fun parseTwitterSearchData(data: Search?, sort: Boolean) {
        doAsync(ParseTwitterSearchDataCallback(this@NewsListPresenter, data, sort))
    }

    /**
     * A null keyword hides progress, and an empty or null keyword hides the empty view. The
     * keyword is kept in mKeyword for comparison on submit.
     */
    fun setupSearchView(searchItem: MenuItem?, keyword: String?) {
        if (keyword == null) getMView()?.hideProgress()
        // This needs an attached view with a context, since the non-null cast throws otherwise.
        val searchManager = getMView()?.getContext()?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        mKeyword = keyword
        if (mKeyword.isNullOrEmpty()) {
            getMView()?.hideEmptyView()
        }

        // lets setup the searchView
        if (searchItem != null) {
            // The menu item's action view must be a SearchView, and getMView() must be a
            // NewsListFragment, whose activity supplies the searchable info.
            mSearchView = searchItem.actionView as SearchView
            mSearchView?.setIconifiedByDefault(false)
            mSearchView!!.isIconified = true
            val fragment: NewsListFragment = getMView() as NewsListFragment
            mSearchView?.setSearchableInfo(searchManager.getSearchableInfo(fragment.activity?.componentName))
            mSearchView?.setBackgroundResource(R.drawable.rounded_border_searchview)
            mSearchView?.setPadding(2, 0, 26, 0)
            mSearchView?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            mSearchView?.queryHint = "Search"

            val searchEditText = mSearchView!!.findViewById<EditText>(R.id.search_src_text)
            // Colours are applied only while mContext is non-null.
            mContext?.let { searchEditText.setHintTextColor(ContextCompat.getColor(it, R.color.white_smoke)) }
            mContext?.let { searchEditText.setTextColor(ContextCompat.getColor(it, R.color.white)) }
            val searchPlate = mSearchView?.findViewById<View>(R.id.search_plate)
            mContext?.let { searchPlate?.setBackgroundColor(ContextCompat.getColor(it, R.color.transparent)) }

            // The same text field as searchEditText, here cast to SearchAutoComplete for focusing.
            val theTextArea = mSearchView?.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete

            // An empty keyword focuses the field for typing; otherwise the field is prefilled
            // without submitting.
            if (mKeyword.isNullOrEmpty()) {
                theTextArea.requestFocus()
            } else {
                mSearchView?.setQuery(mKeyword, false)
            }

            val closeButton = mSearchView!!.findViewById<ImageView>(R.id.search_close_btn)
            // mKeyword is left unchanged here, so submitting the same keyword again afterwards is
            // skipped by the check in onQueryTextSubmit.
            closeButton.setOnClickListener {
                // Clear query
                mSearchView?.setQuery("", false)
                mSearchView?.clearFocus()
                getMView()?.clearList()
            }
            queryTextListener = object : SearchView.OnQueryTextListener {
                // Each edit passes the text to the view, and clearing the text also clears the
                // list; no search is started while typing.
                override fun onQueryTextChange(newText: String?): Boolean {
                    if (newText.isNullOrEmpty()) getMView()?.clearList()
                    getMView()?.setKeyword(newText)

                    return true
                }

                // The keyboard is hidden on every submit, and returning true marks the submit as
                // handled by this listener.
                override fun onQueryTextSubmit(query: String): Boolean {
                    hideInputMethod()
                    // Resubmitting the current keyword does nothing more. A new one clears the
                    // list, is converted by getTwitterSearchQueryForSearchActivity and searched
                    // with progress shown.
                    if (mKeyword != query) {
                        getMView()?.clearList()
                        mKeyword = query
                        getMView()?.hideEmptyView()
                        getMView()?.setEmptyListMessageWithKeyword(query)
                        loadTwitterSearchData(getTwitterSearchQueryForSearchActivity(mKeyword), false)
                        mSearchView?.clearFocus()
                    }
                    return true
                }
            }

            mSearchView?.setOnQueryTextListener(queryTextListener)
        }
    }

    /**
     * Has the same preconditions as the search setup: a view with a context that is a
     * NewsListFragment. If nothing has focus the token is null.
     */
    private fun hideInputMethod() {
        val inputManager = getMView()?.getContext()?.getSystemService(
                Context.INPUT_METHOD_SERVICE) as InputMethodManager

        val fragment: NewsListFragment = getMView() as NewsListFragment
        val v = fragment.activity?.currentFocus

        inputManager.hideSoftInputFromWindow(v?.windowToken, 0)
    }

    fun openUrl(sourceUrl: String?) {
        getMView()?.openUrl(sourceUrl)
    }

    fun openTwitterAccount(username: String?) {
        getMView()?.openTwitterAccount(username)
    }

    fun openSearch(keyword: String?) {
        getMView()?.openSearch(keyword)
    }

    fun loadPhotoPreview(list: List<String>, position: Int) {
        getMView()?.openPhotoPreview(list, position)
    }

    fun setContext(context: FragmentActivity?) {
        mContext = context
    }

    /**
     * A non-numeric id makes toInt throw; a null id gives a horse with a null id.
     */
    fun openHorseProfile(id: String?) {
        val horse = Horse()
        horse.id = id?.toInt()
        getMView()?.openHorseProfile(horse)
    }

    /**
     * Read from the fragment when the presenter is created, and may be null if it is not yet
     * attached; setContext replaces it.
     */
    private var mContext: FragmentActivity? = newsListFragment.activity
    private var mSearchView: SearchView? = null
    private var mKeyword: String? = null
    private var queryTextListener: SearchView.OnQueryTextListener? = null
    /**
     * The current winners filter, with "" meaning unfiltered; all three are reset by
     * clearFilterDataForWinnersVideos.
     */
    var mYear: String = ""
    var mHorseName: String = ""
    var mHorseId: String = ""
    internal var mWinnersVideoList: ArrayList<News> = ArrayList()
    /** Counts the winners loads, so that only the latest one's answer is shown. */
    private var mWinnersCall = 0
    /**
     * Filled through addToYearArrayRaceDate and addToFilterArrayHorseName, and emptied on each
     * unfiltered load.
     */
    var mYearList: ArrayList<String> = ArrayList()
    var mHorseNames: ArrayList<String> = ArrayList()
}
