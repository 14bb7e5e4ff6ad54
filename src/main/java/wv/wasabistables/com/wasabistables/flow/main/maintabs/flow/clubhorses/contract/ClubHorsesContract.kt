/*
 * Defines the two-way contract for the club-horses list. The presenter loads pages of horses for
 * an availability status. The view answers with progress, list, empty-state and paging callbacks,
 * and it opens horse or group profiles.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.contract

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.HorseViewModel
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object ClubHorsesContract{

    interface View :
        BaseMvpView {

        fun showProgress()

        fun hideProgress()

        fun onDataLoaded(data: ArrayList<HorseViewModel>)

        fun onExHorsesLoaded(data: ArrayList<HorseViewModel>)

        fun showNoHorsesView()

        fun hideNoHorsesView()

        fun showNoFiltersView()

        fun hideNoFiltersView()

        fun openHorseProfile(horse: Horse)

        fun openHorseGroupProfile(group: HorseGroup)

        fun clearList()

        fun hasLoadedAllItems(loadedAll : Boolean)

        fun stopRefreshing()
    }

    interface Presenter : BaseMvpPresenter<View>{

        fun loadClubHorses(page: Int, perPage: Int, status: String)

        /**
         * The presenter owns the selected availability ids. These four methods read or replace
         * them in the forms a dialog, a list and a request need.
         */
        fun getAvailabilityArrayForDialog(): Array<Int>

        fun getAvailabilityList(): ArrayList<Int>

        fun getAvailabilityStringForRequest(): String

        fun setAvailabilityList(availabilityArray: ArrayList<Int>)

    }

}
