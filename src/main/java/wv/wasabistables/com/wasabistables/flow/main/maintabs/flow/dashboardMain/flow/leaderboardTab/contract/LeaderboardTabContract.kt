/*
 * Defines the MVP contract for the leaderboard tab. The presenter fetches leaders for the current
 * year or otherwise and hands six ready-made lists to the view. It also drives the progress
 * indicator and the pull-to-refresh state through the view callbacks.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.contract

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

interface LeaderboardTabContract {
    interface View : BaseMvpView {
        /**
         * The presenter passes each list sorted in descending order by its own metric, with a
         * header item at index 0 when the list is non-empty.
         */
        fun onLeaderboardDataSorted(horseNumberLeaders: ArrayList<User>,
                                    horsePercentageLeaders: ArrayList<User>,
                                    winningLeaders: ArrayList<User>,
                                    purseMoneyLeaders: ArrayList<User>,
                                    memberEffLeaders: ArrayList<User>,
                                    raceMoneyLeaders: ArrayList<User>)
        fun showProgress()
        fun hideProgress()
        fun stopRefreshing()
    }

    interface Presenter : BaseMvpPresenter<View> {
        /**
         * The presenter turns the flag into 1 or 0 for the request and does nothing when no user
         * token is stored.
         */
        fun getLeaders(isCurrentYear: Boolean)
    }
}
