/*
 * Defines the interfaces that a purchase-history screen and its presenter talk through. The
 * presenter is asked to load purchase history for single horses or for horse groups. It reports
 * back through the View callbacks, which carry the loaded lists, the empty state, progress display
 * and navigation to horse or group profiles.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.contract

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.model.Purchase
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object UserPurchaseContract {

    interface View : BaseMvpView {
        fun openHorseProfile(horse: Horse)
        fun showEmptyView()
        fun hideEmptyView()
        /**
         * A null list may be passed here; the fragment implementation clears its rows in that
         * case.
         */
        fun onHorsesDataLoaded(data: ArrayList<Purchase>?)
        fun onGroupHorsesDataLoaded(data: ArrayList<Purchase>?)
        fun stopRefreshing()
        fun clearData()
        fun openHorseGroupProfile(group: HorseGroup)
        fun showProgress()
        fun hideProgress()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadHorsesPurchaseHistory()
        fun loadGroupHorsesPurchaseHistory()
    }

}
