/*
 * Declares the MVP contract for the user's sheets list: the presenter loads sheets and drives the
 * view through progress, empty-state, data and navigation callbacks.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.contract

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object UserSheetsContract {
    interface View : BaseMvpView {
        fun openHorseProfile(horse: Horse)
        fun openUrl(url: String?)
        fun showDetails(horse: Horse)
        /**
         * Horses arrive as a nullable ArrayList, so implementations must handle null.
         */
        fun onDataLoaded(horses: ArrayList<Horse>?)
        fun hideEmptyView()
        fun showEmptyView()
        fun showProgress()
        fun hideProgress()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadUserSheets()
    }
}
