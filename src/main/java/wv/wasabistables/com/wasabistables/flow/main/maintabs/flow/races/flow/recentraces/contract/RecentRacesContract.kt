/*
 * Contract between the recent-races screen and its presenter: the presenter loads races and drives
 * progress, the empty-state view and the refresh indicator through View.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.contract

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object RecentRacesContract {
    interface View : BaseMvpView {
        /**
         * The presenter only calls this with a non-empty list, and the fragment appends it to the
         * existing items.
         */
        fun onDataLoaded(races: ArrayList<Race>?)
        fun showProgress()
        fun hideProgress()
        fun showNoRacesView()
        fun hideNoRacesView()
        fun stopRefreshing()
        fun clearRacesList()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadData()
    }
}
