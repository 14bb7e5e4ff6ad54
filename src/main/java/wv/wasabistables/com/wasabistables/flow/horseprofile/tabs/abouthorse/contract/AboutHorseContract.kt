/*
 * Defines the view and presenter interfaces for a tab that shows a horse's details as a list of
 * rows plus optional banners.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.abouthorse.contract

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.InfoKeyValue
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object AboutHorseContract {

    interface View : BaseMvpView {

        fun onDataLoaded()
        fun clearList()
        fun updateList(items: ArrayList<InfoKeyValue>)
        /**
         * The breeding and racing banner methods have empty default bodies, so a view may skip
         * them, but every view must implement the homebred banner.
         */
        fun showBannerBreeding(breedingOpportunityStr: String) {}
        fun showBannerRacing(racingOpportunityStr: String) {}
        fun showBannerHomebred(homebredStr: String)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun init()
    }
}
