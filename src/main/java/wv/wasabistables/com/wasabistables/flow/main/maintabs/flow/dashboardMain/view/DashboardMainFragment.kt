/*
 * Hosts a dashboard screen with a TabLayout and a ViewPager holding a dashboard tab and a
 * leaderboard tab. onViewCreated passes the "user" argument to the presenter, whose init calls
 * back setupTabs and then setupViewPager. That order matters because the pager adapter takes its
 * page count from the tabs. Tapping a tab moves the pager and recolours the tab text, swiping
 * moves the tab indicator, and each tab change invalidates the options menu. Other callers reach
 * the tab pages through the adapter to refresh or clear them.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.main.maintabs.adapter.MainPagerAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.contract.DashboardMainContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.view.DashboardTabFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.view.LeaderboardTabFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.presenter.DashboardMainPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class DashboardMainFragment : BaseMvpFragment<DashboardMainContract.View, DashboardMainPresenter>(), DashboardMainContract.View,
    ViewPager.OnPageChangeListener {

    /**
     * Built with this fragment so that it can read the tab title strings from its resources.
     */
    override var mPresenter: DashboardMainPresenter = DashboardMainPresenter(this)

    // A new pair of tab fragments is created on every access
    override val fragments: List<Fragment>?
        get() = arrayListOf(DashboardTabFragment(), LeaderboardTabFragment())

    private var mAdapter: MainPagerAdapter? = null

    private var mMenu: Menu? = null

    companion object {
        var TAG: String = DashboardMainFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(user: User?) =
            DashboardMainFragment().apply {
                this.arguments = Bundle().apply {
                    // A null user is still stored under "user", so onViewCreated finds the key and
                    // calls init(null).
                    putParcelable("user", user)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this flag the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called.
        setHasOptionsMenu(true)

        // handle arguments
        this.arguments?.let {
            // Without a "user" key, presenter init is skipped, so no tabs or pager adapter are
            // added by this fragment.
            if (it.containsKey("user"))
                mPresenter.init(it.getParcelable("user"))
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        mMenu = menu
        inflater.inflate(R.menu.menu_dashboard, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After handling home the call still falls through to super, so the returned value is
            // whatever the base class gives.
            android.R.id.home -> activity?.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    fun updateView() {
        // These three helpers look up contentLayoutDashboardMain on each call. requireView throws
        // if the view is not created, and isViewsVisible answers false when the layout is not
        // found.
        requireView().findViewById<LinearLayout>(R.id.contentLayoutDashboardMain)?.let { it.visibility = View.VISIBLE }
    }

    fun isViewsVisible(): Boolean {
        return requireView().findViewById<LinearLayout>(R.id.contentLayoutDashboardMain)?.let { it.visibility == View.VISIBLE }
        ?: false
    }

    fun hideViews() {
        requireView().findViewById<LinearLayout>(R.id.contentLayoutDashboardMain)?.let { it.visibility = View.GONE }
    }

    override fun setupViewPager(fragments: List<Fragment>, loadCount: Int) {
        val manager = childFragmentManager
        // Counts the tabs that setupTabs has already added. With the presenter's two titles the
        // adapter gets a count of 2; if this ran before setupTabs the count would be 0.
        val tabCount = requireView().findViewById<TabLayout>(R.id.htabTabsDashboardMain).tabCount
        mAdapter = MainPagerAdapter(manager, tabCount, fragments)
        requireView().findViewById<ViewPager>(R.id.htabViewpagerDashboardMain).adapter = mAdapter
        // ViewPager treats a limit below 1 as 1, so the 0 passed by the presenter still keeps one
        // neighbouring page loaded.
        requireView().findViewById<ViewPager>(R.id.htabViewpagerDashboardMain).offscreenPageLimit = loadCount
        // Keeps the tab selection in step with swipes; the tab listener in setupTabs does the
        // reverse, moving the pager when a tab is tapped.
        requireView().findViewById<ViewPager>(R.id.htabViewpagerDashboardMain).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(
            R.id.htabTabsDashboardMain)))
    }

    override fun setupTabs(toolbarTitles: ArrayList<String>) {
        addTabsItems(toolbarTitles)

        // A selected or reselected tab gets orange text and an unselected one gets black. Each
        // change invalidates the options menu, so onPrepareOptionsMenu runs again.
        requireView().findViewById<TabLayout>(R.id.htabTabsDashboardMain).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                requireView().findViewById<ViewPager>(R.id.htabViewpagerDashboardMain).currentItem = tab.position
                tab.customView?.findViewById<TextView>(R.id.text1)?.let {
                    it.setTextColor(ContextCompat.getColor(
                        requireActivity(),
                        R.color.orange
                    ))
                }

                activity?.invalidateOptionsMenu()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.text1)?.let {
                    it.setTextColor(ContextCompat.getColor(
                        requireActivity(),
                        R.color.black
                    ))
                }

                activity?.invalidateOptionsMenu()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.text1)?.let {
                    it.setTextColor(ContextCompat.getColor(
                        requireActivity(),
                        R.color.orange
                    ))
                }

                activity?.invalidateOptionsMenu()
            }
        })

        // Needs at least one title, since getTabAt(0)!! throws when there are no tabs. Tab 0 was
        // added already selected before the listener existed, so select() here reaches
        // onTabReselected and recolours its text from mainColor to orange.
        requireView().findViewById<ViewPager>(R.id.htabViewpagerDashboardMain).currentItem = requireView().findViewById<TabLayout>(
            R.id.htabTabsDashboardMain).getTabAt(0)!!.position
        requireView().findViewById<TabLayout>(R.id.htabTabsDashboardMain).getTabAt(0)!!.text = toolbarTitles[0]
        requireView().findViewById<TabLayout>(R.id.htabTabsDashboardMain).getTabAt(0)?.select()

        requireView().findViewById<ViewPager>(R.id.htabViewpagerDashboardMain).addOnPageChangeListener(this)
    }

    private fun addTabsItems(toolbarTitles: ArrayList<String>) {
        for (i in toolbarTitles.indices) {
            if (i == 0) {
                // Only the first tab is added selected and coloured mainColor; the others are
                // black and unselected. Each title is written into the new tab by looking it up at
                // index i, which only matches while the TabLayout started out empty.
                val tab = LayoutInflater.from(requireContext()).inflate(R.layout.item_tab_dashboard, null) as TextView
                tab.findViewById<TextView>(R.id.text1)?.let {
                    it.setTextColor(ContextCompat.getColor(
                        requireActivity(),
                        R.color.mainColor
                    ))
                }
                requireView().findViewById<TabLayout>(R.id.htabTabsDashboardMain).addTab(requireView().findViewById<TabLayout>(
                    R.id.htabTabsDashboardMain).newTab().setCustomView(tab), true)
                requireView().findViewById<TabLayout>(R.id.htabTabsDashboardMain).getTabAt(i)?.customView?.findViewById<TextView>(
                    R.id.text1
                )?.let {
                    it.text = toolbarTitles[i]
                }
            } else {
                val tab = LayoutInflater.from(requireActivity()).inflate(R.layout.item_tab_dashboard, null) as TextView
                tab.findViewById<TextView>(R.id.text1)?.let {
                    it.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.black
                    ))
                }
                requireView().findViewById<TabLayout>(R.id.htabTabsDashboardMain).addTab(requireView().findViewById<TabLayout>(
                    R.id.htabTabsDashboardMain).newTab().setCustomView(tab), false)
                requireView().findViewById<TabLayout>(R.id.htabTabsDashboardMain).getTabAt(i)?.customView?.findViewById<TextView>(
                    R.id.text1
                )?.let {
                    it.text = toolbarTitles[i]
                }
            }
        }
    }

    /**
     * These callbacks are required by OnPageChangeListener, which setupTabs registers. Syncing
     * tabs on swipe is handled by TabLayoutOnPageChangeListener instead.
     */
    override fun onPageScrollStateChanged(state: Int) {
        // Do nothing
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Do nothing
    }

    override fun onPageSelected(position: Int) {
        // Do nothing
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Stores the current menu again each time it is invalidated, such as on every tab change.
        mMenu = menu
        updateMenuItems()
        super.onPrepareOptionsMenu(menu)
    }

    private fun updateMenuItems() {
    }

    fun getDashboardTabFragment(): DashboardTabFragment? {
        // Returns null until setupViewPager has created the adapter. The nullable cast still
        // throws if the item at that index is of another type.
        return mAdapter?.getItem(0) as DashboardTabFragment?
    }

    fun getLeaderBoardFragment(): LeaderboardTabFragment? {
        return mAdapter?.getItem(1) as LeaderboardTabFragment?
    }

    fun updateData() {
        // Both calls are skipped quietly before the pager is set up, because the getters return
        // null then.
        getDashboardTabFragment()?.initPresenter()
        getLeaderBoardFragment()?.setupData()
    }

    fun clearView() {
        // As in updateData, nothing is cleared while the adapter does not exist yet.
        getDashboardTabFragment()?.clearHorsesList()
        getLeaderBoardFragment()?.clearList()
    }
}
