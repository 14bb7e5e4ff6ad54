/*
 * Fragment that shows the recent races list and implements the contract's View callbacks by
 * toggling views in its inflated layout. onViewCreated wires the RecyclerView and the
 * swipe-to-refresh listener, creates the adapter, gives it the presenter and starts the first
 * load. The presenter then calls back into showProgress, stopRefreshing and onDataLoaded, and
 * results are appended to the adapter. A swipe refresh empties the adapter and loads again, so the
 * list is rebuilt from the response.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.fragment_recent_races.view.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.adapters.RecentRacesAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.contract.RecentRacesContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.presenter.RecentRacesPresenter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class RecentRacesFragment : BaseMvpFragment<RecentRacesContract.View, RecentRacesPresenter>(), RecentRacesContract.View,
        ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    private lateinit var mAdapter: RecentRacesAdapter
    /**
     * Created when the fragment is constructed and bound to this instance, so the presenter can
     * call back into this fragment.
     */
    override var mPresenter: RecentRacesPresenter = RecentRacesPresenter(this)

    companion object {
        var TAG: String = RecentRacesFragment::class.java.simpleName
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recent_races, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().swipeRefreshLayoutRecentRaces?.setOnRefreshListener(this)
        requireView().recyclerViewRecentRaces.setHasFixedSize(true)
        requireView().recyclerViewRecentRaces.layoutManager = LinearLayoutManager(activity)
        // The adapter must exist before loadData runs, because onDataLoaded uses the lateinit
        // mAdapter and would throw if a response arrived before it was assigned.
        mAdapter = RecentRacesAdapter(activity)
        requireView().recyclerViewRecentRaces.adapter = mAdapter
        mAdapter.setPresenter(mPresenter)
        mPresenter.loadData()

    }

    /**
     * Only sets the toolbar title when the page becomes visible. Nothing happens when it is
     * hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            setToolbarTitle("Races")
        }
    }

    override fun onDataLoaded(data: ArrayList<Race>?) {
        // Appends to the adapter, so earlier items stay unless onRefresh or clearRacesList emptied
        // the adapter first.
        mAdapter.addAll(data)
    }

    override fun showProgress() {
        requireView().progressBarRecentRaces?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        requireView().progressBarRecentRaces?.visibility = View.GONE
    }

    override fun showNoRacesView() {
        requireView().noRacesTextViewRecentRaces?.visibility = View.VISIBLE
    }

    override fun hideNoRacesView() {
        requireView().noRacesTextViewRecentRaces?.visibility = View.GONE
    }

    /**
     * Also hides the progress bar, which is how the spinner from showProgress is cleared after
     * each load.
     */
    override fun stopRefreshing() {
        requireView().progressBarRecentRaces?.visibility = View.GONE
        requireView().swipeRefreshLayoutRecentRaces?.let { it.isRefreshing = false }
    }

    override fun clearRacesList() {
        mAdapter.clearData()
    }

    /**
     * Clearing before reloading keeps the appending onDataLoaded from duplicating rows. The list
     * stays empty until the new response arrives.
     */
    override fun onRefresh() {
        mAdapter.clearData()
        mPresenter.loadData()
    }

}
