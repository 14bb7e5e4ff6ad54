/*
 * Hosts a five-page tab screen where a bottom navigation bar drives a swipe-locked ViewPager.
 * onViewCreated hands control to the presenter's setupContent, and the presenter in turn calls
 * back into getFragments, setupViewPager and the other TabContract.View methods. Pages are reached
 * by fixed adapter indexes (2 club horses, 3 dashboard, 4 profile) that match the order
 * getFragments adds them. Tab taps, direct navigation and initial setup all end in onPageSelected,
 * which forwards the position to the presenter.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.view

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem

import kotlinx.android.synthetic.main.fragment_tabs.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.baselayer.activity.BaseActivity
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.main.maintabs.adapter.MainPagerAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.contract.TabContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.view.ClubHorsesFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.view.DashboardMainFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.view.NewsListFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.view.UserProfileMainFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.view.RacesFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.presenter.MainTabPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class MainTabFragment : BaseMvpFragment<TabContract.View, MainTabPresenter>(), TabContract.View,
    ViewPager.OnPageChangeListener {

    companion object {
        var TAG: String = MainTabFragment::class.java.simpleName
    }

    /**
     * Stays null until setupViewPager runs, so every lookup through it below silently does nothing
     * before then.
     */
    private var mAdapter: MainPagerAdapter? = null
    private var prevMenuItem: MenuItem? = null

    override fun clearUserData() {
        // Indexes 4 and 3 depend on the add order in getFragments; if a page moves, these casts
        // fail with ClassCastException instead of returning null.
        val profileFragment = mAdapter?.getItem(4) as UserProfileMainFragment?
        val dashboardFragment = mAdapter?.getItem(3) as DashboardMainFragment?

        profileFragment?.clearViews()
        dashboardFragment?.clearView()
    }

//    Presenter
    public override var mPresenter: MainTabPresenter = MainTabPresenter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_tabs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter.setupContent()
    }

    /**
     * The add order here fixes the indexes used throughout the class, e.g. getItem(3) is the
     * dashboard built with this user.
     */
    override fun getFragments(user: User?): List<Fragment> {
        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(NewsListFragment())
        fragments.add(RacesFragment())
        fragments.add(ClubHorsesFragment())
        fragments.add(DashboardMainFragment.newInstance(user))
        fragments.add(UserProfileMainFragment())
        // The host activity must implement ToolbarChangeListener, or this cast throws.
        mPresenter.setListener(activity as ToolbarChangeListener)
        return fragments
    }

    override fun changeValueOfCloseoutListPresenter(showCloseOutsTab: Boolean) {
        // Flags whether the profile presenter should show the closeouts tab; this is a no-op if
        // the adapter or page isn't ready.
        val profileFragment = mAdapter?.getItem(4) as UserProfileMainFragment?
        profileFragment?.mPresenter?.showCloseOutsTab = showCloseOutsTab
    }

    override fun setupViewPager(fragments: List<Fragment>, pageLimit: Int) {

        val item1 = AHBottomNavigationItem(
            R.string.title_news,
            R.drawable.ic_feed_grey,
            R.color.background_material_light
        )
        val item2 = AHBottomNavigationItem(
            R.string.title_races,
            R.drawable.ic_races_blue,
            R.color.background_material_light
        )
        val item3 = AHBottomNavigationItem(
            R.string.title_club_horses,
            R.drawable.ic_horse_black,
            R.color.background_material_light
        )
        val item4 = AHBottomNavigationItem(
            R.string.title_dashboard,
            R.drawable.ic_dashboard_grey,
            R.color.background_material_light
        )
        val item5 = AHBottomNavigationItem(
            R.string.title_profile,
            R.drawable.ic_profile_blue,
            R.color.background_material_light
        )

        bottomNav.addItem(item1)
        bottomNav.addItem(item2)
        bottomNav.addItem(item3)
        bottomNav.addItem(item4)
        bottomNav.addItem(item5)

        // The first colour is for the active tab and the second for inactive ones; they apply only
        // because colored mode is switched on next.
        bottomNav.setColoredModeColors(Color.parseColor("#EF5800"), Color.parseColor("#BDBDBD"))
        bottomNav.isColored = true
        bottomNav.currentItem = 0
        bottomNav.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                // Reselecting the current tab returns true without moving the pager or notifying
                // the presenter.
                if (!wasSelected) {
                    bottomNav.enableItemAtPosition(position)
                    mainPager.currentItem = position
                    // The pager listener added below also reports real page changes, so the
                    // presenter may get the same position more than once and must tolerate
                    // repeats.
                    onPageSelected(position)
                }
                return true
            }
        })

        mainPager.isSwipeLocked = true

        mAdapter = MainPagerAdapter(childFragmentManager, fragments.size, fragments)

        mainPager.adapter = mAdapter
        // Setting the limit to the page count (5 here) keeps every page attached, so views of
        // hidden tabs are not torn down between switches.
        mainPager.offscreenPageLimit = fragments.size
        mainPager.addOnPageChangeListener(this)

        // Setting the adapter does not fire onPageSelected for the first page, so the presenter is
        // told about page 0 explicitly.
        onPageSelected(0)
    }

    override fun setTabSelection(position: Int) {
        mainPager.currentItem = position
    }

    override fun enableViewsForUser(state: Boolean) {
        // Every exception is swallowed, including the deliberate NullPointerExceptions, so an
        // unknown dashboard state also skips the profile update.
        try {
            val dashboardFragment = mAdapter?.getItem(3) as DashboardMainFragment?
            val accountFragment = mAdapter?.getItem(4) as UserProfileMainFragment?
            if (state) {
                // A null visibility, from a missing page or unknown view state, aborts the whole
                // update. False triggers updateView, and true leaves the page as it is.
                if (dashboardFragment?.isViewsVisible() == null)
                    throw NullPointerException()
                else if (!dashboardFragment.isViewsVisible()!!) {
                    dashboardFragment.updateView()
                }
                if (accountFragment?.isViewsVisible() == null)
                    throw NullPointerException()
                else if (!accountFragment.isViewsVisible()!!) {
                    accountFragment.updateView()
                }
            } else {
                // Hiding needs no visibility check: a missing page is simply skipped.
                dashboardFragment?.hideViews()
                accountFragment?.hideViews()
            }
        } catch (e: Exception) { }
    }

    override fun updateUserData(user: User) {
        // Pushes the new user to the profile view but only asks the dashboard to refresh itself,
        // without passing the user.
        val profileFragment = mAdapter?.getItem(4) as UserProfileMainFragment?
        val dashboardFragment = mAdapter?.getItem(3) as DashboardMainFragment?
        profileFragment?.updateUserView(user)
        dashboardFragment?.updateData()
    }

    override fun onPageSelected(position: Int) {
        mPresenter.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Hides the back button, then restores the last title the presenter recorded, but only when it
     * is non-empty. The activity must be a BaseActivity.
     */
    override fun onResume() {
        super.onResume()
        showBackButton(false)
        if (!TextUtils.isEmpty(mPresenter.mLastToolbarTitle)) {
            val supportActionBar = (activity as BaseActivity).supportActionBar
            supportActionBar?.title = mPresenter.mLastToolbarTitle
        }
        // On each resume the profile page is given the user returned by getUser.
        val fragment = mAdapter?.getItem(4) as UserProfileMainFragment?
        fragment?.onProfileDataLoaded(getUser())
    }

    fun getDashboardMainFragment(): DashboardMainFragment? = mAdapter?.getItem(3) as DashboardMainFragment?
    fun getClubHorsesFragment(): ClubHorsesFragment? = mAdapter?.getItem(2) as ClubHorsesFragment?

    fun navigateToClubHorsesFragment() {
        // Bar, pager and presenter are all updated together, because setting the bar's currentItem
        // here is not relied on to move the pager.
        bottomNav.currentItem = 2
        mainPager.currentItem = 2
        onPageSelected(2)
    }

    fun navigateToUserProfileFragment() {
        bottomNav.currentItem = 4
        mainPager.currentItem = 4
        // The invoice selection runs after the switch to the profile page.
        onPageSelected(4)
        (mAdapter?.getItem(4) as UserProfileMainFragment?)?.selectBroodmareInvoices()
    }
}
