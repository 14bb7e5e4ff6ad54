/*
 * Presenter for a five-page tab view that builds the toolbar title for each page and sends the
 * selected page's title to a ToolbarChangeListener. When page 3 or 4 is selected and
 * getUserToken() is null or empty, it asks the host activity to open login. setupContent must run
 * before onPageSelected, because it binds mFragmentListener and fills the cached titles.
 * mLastUserPosition records which gated page asked for login. validateUser uses it to return to
 * that page once a user arrives, and onPageSelected uses it to avoid asking twice for the same
 * page.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.presenter

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.common.extensions.getFullName
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.main.maintabs.contract.TabContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.interfaces.TabsFragmentListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.view.MainTabFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class MainTabPresenter(private val mainTabFragment: MainTabFragment) :
    BaseMvpPresenterImpl<TabContract.View>(),
    TabContract.Presenter {
    /**
     * Bound in setupContent by casting the host activity; the activity must implement
     * TabsFragmentListener.
     */
    private lateinit var mFragmentListener: TabsFragmentListener
    private var toolbarListener: ToolbarChangeListener? = null
    private var mNewsTitle: String = ""
    private var mRacesTitle: String = ""
    private var mClubHorsesTitle: String = ""
    private var mDashboardTitle: String = ""
    private var mProfileTitle: String = ""
    internal var mLastToolbarTitle: String = ""
    private var mUser: User? = getUser()
    /**
     * -1 means no login request is pending; otherwise it is 3 or 4, the page selected without a
     * token.
     */
    private var mLastUserPosition = -1
    companion object {
        var TAG: String = MainTabPresenter::class.java.simpleName;
    }

    override fun setListener(toolbarListener: ToolbarChangeListener) {
        this.toolbarListener = toolbarListener
    }

    /**
     * Also caches each title in its field so onPageSelected can map positions to titles; neither
     * caller here uses the returned list.
     */
    fun getToolbarTitles(): ArrayList<String> {
        var titles: ArrayList<String> = ArrayList()
        mNewsTitle = mainTabFragment.context?.resources?.getString(R.string.title_news).toString()
        titles.add(mNewsTitle)
        mRacesTitle = mainTabFragment.context?.resources?.getString(R.string.title_races).toString()
        titles.add(mRacesTitle)
        mClubHorsesTitle =
            mainTabFragment.context?.resources?.getString(R.string.title_club_horses).toString()
        titles.add(mClubHorsesTitle)
        // Pages 3 and 4 show getFullName(getUser()) when a token is present, otherwise the generic
        // string resource.
        mDashboardTitle =
            if (!getUserToken().isNullOrEmpty()) getFullName(getUser()).toString() else mainTabFragment.context?.resources?.getString(
                R.string.title_dashboard
            ).toString()
        titles.add(mDashboardTitle)
        mProfileTitle =
            if (!getUserToken().isNullOrEmpty()) getFullName(getUser()).toString() else mainTabFragment.context?.resources?.getString(
                R.string.title_profile
            ).toString()
        titles.add(mProfileTitle)
        return titles
    }

    override fun setupContent() {
        mFragmentListener = mainTabFragment.activity as TabsFragmentListener
        getToolbarTitles()

        // setupViewPager runs only when a view is attached and getFragments returns non-null.
        getMView()?.getFragments(mUser)
            ?.let { getMView()?.setupViewPager(it, 4) }
    }

    /**
     * A position outside 0..4 keeps mLastToolbarTitle, so the previous title is sent again.
     */
    fun onPageSelected(position: Int) {
        when (position) {
            0 -> mLastToolbarTitle = mNewsTitle
            1 -> mLastToolbarTitle = mRacesTitle
            2 -> mLastToolbarTitle = mClubHorsesTitle
            3 -> mLastToolbarTitle = mDashboardTitle
            4 -> mLastToolbarTitle = mProfileTitle
        }

        toolbarListener?.onTitleChanged(mLastToolbarTitle)

        // Trace without a token: select 3 sends a login request and stores 3; select 3 again sends
        // none; select 4 sends one and stores 4; select 1 resets to -1.
        if (position > 2) {
            if (getUserToken().isNullOrEmpty()) {
                if (mLastUserPosition != position)
                    // If the fragment has no activity, no login request is made, yet the position
                    // is still stored below.
                    mainTabFragment.activity?.runOnUiThread {
                        mFragmentListener.onLoginActivitySelected(mUser, Constants.LIGHT_THEME)
                    }
                mLastUserPosition = position
            } else {
                mLastUserPosition = -1
                getMView()?.enableViewsForUser(true)
            }
        } else
            mLastUserPosition = -1
    }

    /**
     * Null users are ignored. Otherwise titles are rebuilt, the pending gated page is reselected,
     * and views are enabled only if a token is now present.
     */
    fun validateUser(user: User?) {
        if (user != null) {
            mUser = user
            getToolbarTitles()
            if (mLastUserPosition != -1)
                getMView()?.setTabSelection(mLastUserPosition)
            if (!getUserToken().isNullOrEmpty()) getMView()?.enableViewsForUser(true)
            else getMView()?.enableViewsForUser(false)
        }
    }

    /**
     * Unlike validateUser, this leaves mUser and the titles unchanged and only forwards a non-null
     * user.
     */
    fun updateUser(user: User?) {
        if (user != null) {
            getMView()?.updateUserData(user)
        }
    }

    fun clearUserData() {
        getMView()?.clearUserData()
    }
}
