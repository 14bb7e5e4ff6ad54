/*
 * Declares the MVP contract for a dashboard tab. The View shows statistics and a horse list, and
 * switches between empty-list, no-filter and progress states. The Presenter, bound to that View
 * through BaseMvpPresenter, loads the data and holds an availability filter as a list of Int
 * values.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.contract

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.HorseViewModel
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.model.Stats
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

interface DashboardTabContract {
    interface View : BaseMvpView {

        fun onStatsDataLoaded(stats: Stats)
        fun onHorsesDataLoaded(horses: ArrayList<HorseViewModel>)
        fun showFiltersDialog()
        fun clearHorsesList()
        fun stopRefreshing()
        fun showNoHorsesMessage()
        fun showNoHorsesView()
        fun showNoFiltersView()
        fun hideNoHorsesView()
        fun hideNoFiltersView()
        fun showProgress()
        fun hideProgress()

    }

    interface Presenter : BaseMvpPresenter<View> {
        fun init()
        fun filterHorsesByAvailability()
        /**
         * Sets the filter values that the presenter reads back through getAvailabilityList.
         */
        fun setAvailabilityList(availabilityArray: ArrayList<Int>)
        fun getAvailabilityList(): ArrayList<Int>
        /**
         * Gives the same kind of values as a fixed Array rather than the mutable ArrayList.
         */
        fun getAvailabilityArrayForDialog(): Array<Int>
        fun showFiltersDialog()
    }
}
