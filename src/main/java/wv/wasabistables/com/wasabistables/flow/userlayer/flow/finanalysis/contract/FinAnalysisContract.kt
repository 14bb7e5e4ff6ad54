/*
 * Defines what the financial analysis screen needs from each side: a presenter with a single load
 * entry point, and a view that the presenter drives section by section. The view has show and hide
 * pairs for the active, inactive and broodmare sections and for an empty state. It also has
 * setters for each section's summary figures and callbacks that hand over the horse lists.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.contract

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object FinAnalysisContract {
    interface Presenter : BaseMvpPresenter<View> {
        fun loadData()
    }

    interface View : BaseMvpView {
        fun showProgress()
        fun hideProgress()
        fun showActiveSection()
        fun hideActiveSection()
        fun showInActiveSection()
        fun hideInActiveSection()
        fun showBroodmareSection()
        fun hideBroodmareSection()
        fun showGeneralEmptyView()
        fun hideGeneralEmptyView()
        /**
         * FinAnalysisPresenter calls these list callbacks last for each section, after showing the
         * section and pushing its summary figures.
         */
        fun onActiveHorsesLoaded(horses: ArrayList<Horse>)
        fun onInActiveHorsesLoaded(horses: ArrayList<Horse>)
        fun onActiveBroodmareLoaded(horses: ArrayList<Horse>)
        /**
         * Receives an empty string when no horse in the list has a settlement sheet date.
         */
        fun lastUpdatedActiveHorses(lastUpdated: String)
        fun setActHorsesCount(countHorses: Int)
        fun setActAmountPaid(amountPaid: Double)
        fun setActCurrentNetTotal(currentNetTotal: Double)
        fun setInActiveHorsesCount(countHorses: Int)
        fun setInActAmountPaid(amountPaid: Double)
        fun setInActAmountReturned(amountReturned: Double)
        fun setInActNetTotal(netTotal: Double)
        fun scrollActiveHorsesList(adapterPosition: Int)
        fun scrollInActiveHorsesList(adapterPosition: Int)
        fun scrollBroodmareHorsesList(adapterPosition: Int)
        fun setBroodmareCountHorses(countHorses: Int)
        fun setBroodmareTotalAmountPaid(amountPaid: Double)
        fun setBroodmareCurrentNetTotal(currentNetTotal: Double)
        fun setBroodmareLastUpdated(lastUpdated: String)
    }
}
