/*
 * Shows leaderboard users in a swipe-to-refresh RecyclerView, loading them through the presenter
 * for either the current calendar year or all time. onViewCreated first builds the list and the
 * period picker, then setupData clears the adapter and calls getLeaders with the period flag.
 * Results come back through the contract callbacks, and onLeaderboardDataSorted replaces the
 * adapter contents with the six category lists in a fixed order. A swipe and a period choice in
 * the bottom dialog both rerun setupData.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.kcode.bottomlib.BottomDialog

import java.util.Date

import org.joda.time.DateTime

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.adapters.LeaderboardUserAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.contract.LeaderboardTabContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.presenter.LeaderboardTabPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class LeaderboardTabFragment
    : BaseMvpFragment<LeaderboardTabContract.View, LeaderboardTabPresenter>(), LeaderboardTabContract.View,
        SwipeRefreshLayout.OnRefreshListener {

    // true: only the current year, false: all time
    private var mCurrentYear: Boolean = false
    // This is null until setupContent creates it, and every adapter call goes through ?., so calls
    // made before that do nothing.
    private var mLeaderboardAdapter: LeaderboardUserAdapter? = null
    // The presenter is built with this fragment as its view when the fragment is constructed.
    override var mPresenter: LeaderboardTabPresenter = LeaderboardTabPresenter(this)

    override fun showProgress() {
        // The view!! here throws if the callback arrives while the fragment has no view; the same
        // holds for hideProgress and stopRefreshing.
        view!!.findViewById<ProgressBar>(R.id.progressBarLeaderboardTab).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBarLeaderboardTab).visibility = View.GONE
    }

    override fun stopRefreshing() {
        val refresh = view!!.findViewById<SwipeRefreshLayout>(R.id.leaderboardTabSwipeLayout)
        refresh?.isRefreshing = false
    }

    override fun onLeaderboardDataSorted(horseNumberLeaders: ArrayList<User>, horsePercentageLeaders: ArrayList<User>,
                                         winningLeaders: ArrayList<User>, purseMoneyLeaders: ArrayList<User>,
                                         memberEffLeaders: ArrayList<User>, raceMoneyLeaders: ArrayList<User>) {
        // The adapter is cleared first, so each result replaces the previous rows instead of being
        // appended to them.
        mLeaderboardAdapter?.clearData()
        addValues(horseNumberLeaders, horsePercentageLeaders, winningLeaders, purseMoneyLeaders,
                memberEffLeaders, raceMoneyLeaders)
    }

    // The lists are appended as one flat list in this fixed order, and empty lists are skipped.
    // For example, 3 horse-number leaders, no horse-percentage leaders and 2 winning leaders give
    // 5 rows in that order.
    private fun addValues(horseNumberLeaders: ArrayList<User>, horsePercentageLeaders: ArrayList<User>,
                          winningLeaders: ArrayList<User>, purseMoneyLeaders: ArrayList<User>, memberEffLeaders: ArrayList<User>,
                          raceMoneyLeaders: ArrayList<User>) {
        if (!horseNumberLeaders.isEmpty()) mLeaderboardAdapter?.addAll(horseNumberLeaders)
        if (!horsePercentageLeaders.isEmpty()) mLeaderboardAdapter?.addAll(horsePercentageLeaders)
        if (!winningLeaders.isEmpty()) mLeaderboardAdapter?.addAll(winningLeaders)
        if (!purseMoneyLeaders.isEmpty()) mLeaderboardAdapter?.addAll(purseMoneyLeaders)
        if (!memberEffLeaders.isEmpty()) mLeaderboardAdapter?.addAll(memberEffLeaders)
        if (!raceMoneyLeaders.isEmpty()) mLeaderboardAdapter?.addAll(raceMoneyLeaders)
    }

    companion object {
        var TAG: String = LeaderboardTabFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(user: User?): LeaderboardTabFragment = LeaderboardTabFragment().apply {
            arguments = Bundle().apply {
                putParcelable("user", user)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_leaderboard_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setupContent must run before setupData, because it creates the adapter that the clear
        // and the results use.
        super.onViewCreated(view, savedInstanceState)
        setupContent()
        setupData()
    }

    fun setupData() {
        // Clearing here removes the old rows while the new request runs.
        mLeaderboardAdapter?.clearData()
        mPresenter.getLeaders(mCurrentYear)
    }

    private fun setupContent() {
        // The year is read once, when the content is set up, and is used only as the label of the
        // first dialog option.
        val currentYear = DateTime(Date()).year.toString()

        view!!.findViewById<RecyclerView>(R.id.leadersRecyclerViewLeaderboardTab).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.leadersRecyclerViewLeaderboardTab).layoutManager = LinearLayoutManager(activity)
        mLeaderboardAdapter = LeaderboardUserAdapter(activity)
        view!!.findViewById<RecyclerView>(R.id.leadersRecyclerViewLeaderboardTab).adapter = mLeaderboardAdapter
        view!!.findViewById<SwipeRefreshLayout>(R.id.leaderboardTabSwipeLayout).setOnRefreshListener(this)

        // The ?. means that a layout without this button simply gets no period picker.
        view!!.findViewById<FloatingActionButton>(R.id.fab)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Option index 0 is the current year and index 1 is all time, which is the mapping
                // the click handler below relies on.
                val dialog = BottomDialog.newInstance("Please choose period", "Cancel", arrayOf(currentYear, "All Time"))
                dialog.setCancelable(true)
                dialog.show(childFragmentManager, "dialog")
                dialog.setListener(object : BottomDialog.OnClickListener {
                    override fun click(itemIndex: Int) {
                        // Only index 0 selects the current year; any other index selects all time.
                        mCurrentYear = if (itemIndex == 0) {
                            true
                        } else {
                            false
                        }
                        // This reloads right away with the newly chosen period.
                        onRefresh()
                    }
                })
            }

        })
    }

    // The swipe gesture reloads with whichever period was chosen last, which is all time by
    // default.
    override fun onRefresh() {
        setupData()
    }

    // Empties the list without requesting new data.
    fun clearList() {
        mLeaderboardAdapter?.clearData()
    }

}
