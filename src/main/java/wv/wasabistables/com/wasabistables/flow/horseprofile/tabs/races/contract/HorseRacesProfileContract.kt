/*
 * Declares the view and presenter interfaces for a horse's races tab. The presenter's loadData
 * fetches races for a Horse and drives the view through progress, empty-state, race-list and
 * header callbacks.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.races.contract

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object HorseRacesProfileContract {

    interface View : BaseMvpView {

        fun onDataLoaded(arrayList: ArrayList<Race>)
        /**
         * nextRace and nextTrack are non-null here because the presenter substitutes "n/a" when
         * the horse's values are null or empty.
         */
        fun setupHeaderView(nextRace: String, nextTrack: String, linkForLiveFeedOfNextRace: String?
                            , available: Int?, name: String?, logo: String?)
        fun showEmptyView()
        fun hideEmptyView()
        fun showProgress()
        fun hideProgress()
    }

    interface Presenter : BaseMvpPresenter<View> {

        fun init()
        fun loadData(horse : Horse?)
    }
}
