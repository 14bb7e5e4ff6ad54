/*
 * Shows a tabbed pager of race screens and changes the toolbar menu to suit whichever tab is
 * selected. Once the view exists, onViewCreated calls mPresenter.init(). setupTabs and
 * setupViewPager both look up htabTabsRaces and htabViewpagerRaces with !!, so they need the
 * inflated layout. Every tab selection change invalidates the options menu, so
 * onPrepareOptionsMenu then picks the visible items from the selected tab position. Menu actions
 * reach child fragments through mAdapter by index, and those indexes must match the order in
 * getFragments: 0 is UpcomingRacesFragment and 2 is NewsListFragment.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.view

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.main.maintabs.activity.MainActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.adapter.MainPagerAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.view.NewsListFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.contract.RacesContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.view.RecentRacesFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.view.StreamTabFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.view.UpcomingRacesFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.presenter.RacesPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class RacesFragment : BaseMvpFragment<RacesContract.View, RacesPresenter>(), RacesContract.View,
        ViewPager.OnPageChangeListener {

    /**
     * Passing this lets the presenter call back into the view methods of RacesContract.View.
     */
    override var mPresenter: RacesPresenter = RacesPresenter(this)

    /**
     * Kept so that calIconEvent can switch calendar icons outside the menu callbacks; both menu
     * callbacks refresh it each time.
     */
    private var mMenu: Menu? = null
    /**
     * Stays null until setupViewPager runs, so earlier lookups cast null and skip their action.
     */
    private var mAdapter: MainPagerAdapter? = null

    companion object {
        var TAG: String = RacesFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_races, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this flag the fragment's menu callbacks are not invoked, and the tab-based items
        // never appear.
        setHasOptionsMenu(true)
        mPresenter.init()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        mMenu = menu
        inflater.inflate(R.menu.menu_info, menu)
        // Item 0 is the first entry of menu_info; mutate() gives this icon its own drawable state,
        // so the white tint is not shared with other users of the same drawable.
        val icon = menu.getItem(0).icon
        icon.mutate()
        activity?.applicationContext?.let { icon.setColorFilter(ContextCompat.getColor(it, R.color.white), PorterDuff.Mode.SRC_IN) }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        mMenu = menu
        // This is where we do the showing and hiding!!
        updateMenuItems(menu)
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Tab 2 shows only the winners-video filter. Tab 0 shows the date picker plus one of the two
     * calendar icons. Any other position, such as 1 or 3, hides all four items. On tab 0 with
     * calVisibility true, calendar_hide is shown and calendar_show is hidden.
     */
    private fun updateMenuItems(menu: Menu) {
        if (view?.findViewById<TabLayout>(R.id.htabTabsRaces)?.selectedTabPosition == 2){
            showOption(menu, R.id.filterWinnersVideos)
            hideOption(menu, R.id.calendar_hide)
            hideOption(menu, R.id.calendar_show)
            hideOption(menu, R.id.date_pick_action)
        } else if (view?.findViewById<TabLayout>(R.id.htabTabsRaces)?.selectedTabPosition == 0){
            // If the adapter does not exist yet, the calendar icons keep whatever visibility they
            // already had.
            var fragment = mAdapter?.getItem(0) as UpcomingRacesFragment?
            if (fragment != null) {
                if (fragment.calVisibility){
                    hideOption(menu, R.id.calendar_show)
                    showOption(menu, R.id.calendar_hide)
                }else{
                    hideOption(menu, R.id.calendar_hide)
                    showOption(menu, R.id.calendar_show)
                }
            }
            hideOption(menu, R.id.filterWinnersVideos)
            showOption(menu, R.id.date_pick_action)
        } else {
            hideOption(menu, R.id.calendar_hide)
            hideOption(menu, R.id.calendar_show)
            hideOption(menu, R.id.date_pick_action)
            hideOption(menu, R.id.filterWinnersVideos)
        }
        mMenu = menu
    }

    /**
     * findItem returns null for ids that menu_info does not define, and the safe call then does
     * nothing.
     */
    private fun hideOption(menu: Menu, id: Int) {
        val item = menu.findItem(id)
        item?.isVisible = false
    }

    private fun showOption(menu: Menu, id: Int) {
        val item = menu.findItem(id)
        item?.isVisible = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            // calendar_hide and calendar_show both pass the current calVisibility, so one toggle
            // routine handles either icon.
            R.id.calendar_hide -> {
                var fragment = mAdapter?.getItem(0) as UpcomingRacesFragment?
                if (fragment != null) {
                    calIconEvent(fragment.calVisibility)
                }
            }
            R.id.calendar_show -> {
                var fragment = mAdapter?.getItem(0) as UpcomingRacesFragment?
                if (fragment != null) {
                    calIconEvent(fragment.calVisibility)
                }
            }
            R.id.date_pick_action -> {
                var fragment = mAdapter?.getItem(0) as UpcomingRacesFragment?
                if (fragment != null) {
                    fragment.showDateSelection()
                }
            }
            R.id.filterWinnersVideos -> {
                // Index 2 is the NewsListFragment created in getFragments with the flags false,
                // true, false, false, false.
                var fragment = mAdapter?.getItem(2) as NewsListFragment?
                if (fragment != null) {
                    fragment.showDialog()
                }
            }
            // The cast assumes the host activity is MainActivity.
            R.id.info -> (activity as MainActivity).onEditUserSettingsFragmentSelected()

        }

        // The base result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    /**
     * state is the calendar's visibility before the toggle. For example, true means the calendar
     * was open: it is hidden, and calendar_show becomes the visible icon. Invalidating the menu
     * afterwards makes onPrepareOptionsMenu recompute the icons from the fragment's new
     * calVisibility.
     */
    private fun calIconEvent(state: Boolean) {
        if (state) {
            mMenu?.let { hideOption(it, R.id.calendar_hide) }
            mMenu?.let { showOption(it, R.id.calendar_show) }
            var fragment = mAdapter?.getItem(0) as UpcomingRacesFragment?
            if (fragment != null) {
                fragment.hideCalendar()
            }
        } else {
            mMenu?.let { hideOption(it, R.id.calendar_show) }
            mMenu?.let { showOption(it, R.id.calendar_hide) }
            var fragment = mAdapter?.getItem(0) as UpcomingRacesFragment?
            if (fragment != null) {
                fragment.showCalendar()
            }
        }
        activity?.invalidateOptionsMenu()
    }

    /**
     * The list order sets the page index for each fragment. The index lookups in this class depend
     * on positions 0 and 2.
     */
    override fun getFragments(): List<Fragment> = arrayListOf(

            UpcomingRacesFragment(),
            RecentRacesFragment(),
            NewsListFragment.newInstance(false, true, false,
                    false, false),
            StreamTabFragment()

    )

    override fun onDataLoaded() {

    }

    override fun updatePage(page: Int) {

    }

    /**
     * Each time this fragment stops being visible to the user, the news page at index 2 is told to
     * refresh.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            var fragment = mAdapter?.getItem(2) as NewsListFragment?
            if (fragment != null) {
                fragment.onRefresh()
            }
        }
    }

    /**
     * The page count comes from the tab count at call time, so the tabs should already exist. That
     * keeps pages and tabs equal in number.
     */
    override fun setupViewPager(fragments: List<Fragment>, loadCount: Int) {
        val fm = childFragmentManager

        mAdapter = MainPagerAdapter(fm, view?.findViewById<TabLayout>(R.id.htabTabsRaces)?.tabCount!!,
                fragments)

        view?.findViewById<ViewPager>(R.id.htabViewpagerRaces)!!.adapter = mAdapter
        // loadCount is used as the number of off-screen pages the pager keeps alive.
        view?.findViewById<ViewPager>(R.id.htabViewpagerRaces)!!.offscreenPageLimit = loadCount
        // This listener keeps the tab selection in step when the user swipes. onTabSelected in
        // setupTabs drives the opposite direction.
        view?.findViewById<ViewPager>(R.id.htabViewpagerRaces)!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(view?.findViewById<TabLayout>(R.id.htabTabsRaces)))
    }

    override fun setupTabs(toolbarTitles: ArrayList<String>) {
        // One custom tab view is inflated per title. Only the first tab is added as selected and
        // gets mainColor text; the rest start black.
        for (i in 0 until toolbarTitles.size) {
            if (i == 0) {
                // The inflated root is itself the TextView, and findViewById also matches the root
                // when its id is text1.
                val tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_races, null) as TextView

                tabView?.findViewById<TextView>(R.id.text1)?.let {
                    it.setTextColor(ContextCompat.getColor(activity!!, R.color.mainColor))
                }
                view?.findViewById<TabLayout>(R.id.htabTabsRaces)!!.addTab(view?.findViewById<TabLayout>(R.id.htabTabsRaces)!!.newTab().setCustomView(tabView), true)
                view?.findViewById<TabLayout>(R.id.htabTabsRaces)!!.getTabAt(i)?.customView?.findViewById<TextView>(R.id.text1)?.text = toolbarTitles[i]

            } else {
                val tabView = LayoutInflater.from(activity!!).inflate(R.layout.item_tab_races, null) as TextView
                tabView?.findViewById<TextView>(R.id.text1)?.let {
                    it.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                }
                view?.findViewById<TabLayout>(R.id.htabTabsRaces)!!.addTab(view?.findViewById<TabLayout>(R.id.htabTabsRaces)!!.newTab().setCustomView(tabView), false)
                view?.findViewById<TabLayout>(R.id.htabTabsRaces)!!.getTabAt(i)?.customView?.findViewById<TextView>(R.id.text1)?.text = toolbarTitles[i]
            }
        }

        // Selecting or reselecting a tab colors it orange and unselecting colors it black. All
        // three callbacks invalidate the menu so the toolbar items follow the tab.
        view?.findViewById<TabLayout>(R.id.htabTabsRaces)!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

                tab.customView?.findViewById<TextView>(R.id.text1)?.setTextColor(ContextCompat.getColor(activity!!, R.color.orange))
                activity?.invalidateOptionsMenu()

            }


            override fun onTabSelected(tab: TabLayout.Tab) {
                // Moves the pager to match a tab chosen by tapping.
                view?.findViewById<ViewPager>(R.id.htabViewpagerRaces)!!.currentItem = tab.position
                tab.customView?.findViewById<TextView>(R.id.text1)?.let { it.setTextColor(ContextCompat.getColor(activity!!, R.color.orange)) }
                activity?.invalidateOptionsMenu()

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.text1)?.let { it.setTextColor(ContextCompat.getColor(activity!!, R.color.black)) }
                activity?.invalidateOptionsMenu()

            }

        })

        // getTabAt(0) has position 0, so the pager starts on the first page. An empty
        // toolbarTitles list fails here at the !!.
        view?.findViewById<ViewPager>(R.id.htabViewpagerRaces)!!.currentItem = view?.findViewById<TabLayout>(R.id.htabTabsRaces)!!.getTabAt(0)!!.position
        view?.findViewById<TabLayout>(R.id.htabTabsRaces)!!.getTabAt(0)!!.text = toolbarTitles[0]
        view?.findViewById<TabLayout>(R.id.htabTabsRaces)!!.getTabAt(0)?.select()

        // This fragment registers as a page listener, but its three page callbacks are empty. Tab
        // syncing comes from the TabLayoutOnPageChangeListener added in setupViewPager.
        view?.findViewById<ViewPager>(R.id.htabViewpagerRaces)!!.addOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }
}
