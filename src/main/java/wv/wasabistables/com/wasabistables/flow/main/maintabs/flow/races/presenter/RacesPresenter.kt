package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.presenter

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.contract.RacesContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.view.RacesFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class RacesPresenter(private val racesFragment: RacesFragment) :
    BaseMvpPresenterImpl<RacesContract.View>(), RacesContract.Presenter {

    /**
     * One title per page of RacesFragment.getFragments, in the same order.
     */
    private fun getToolbarTitles(): ArrayList<String> {
        return arrayListOf(
            racesFragment.resources.getString(R.string.title_upcoming_races),
            racesFragment.resources.getString(R.string.title_recent_races),
            racesFragment.resources.getString(R.string.title_hall_of_winners),
            racesFragment.resources.getString(R.string.title_streams)
        )
    }

    /**
     * Tabs are added before the pager because setupViewPager sizes its adapter from the tab count.
     * All four pages are kept alive, as RacesFragment reaches into pages 0 and 2 at any time.
     */
    override fun init() {
        mView?.setupTabs(getToolbarTitles())
        mView?.let { it.setupViewPager(it.getFragments(), 3) }
    }
}
