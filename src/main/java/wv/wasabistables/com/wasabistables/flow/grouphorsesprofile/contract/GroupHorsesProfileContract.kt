package wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.contract

import androidx.fragment.app.Fragment

import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

/**
 * Groups the view and presenter of the horse group profile screen.
 */
object GroupHorsesProfileContract {

    interface View : BaseMvpView {

        /**
         * Fills the header: name, image, state badge, shares still available, the club price of
         * one share and the shares the user owns.
         */
        fun setupHeaderView(name: String?, logo: String?, cover: String, status: String?, clubMemberPrice: Double?, availableShares: Int?, shares: Int)

        /**
         * Tab titles per group state, in the same order as the matching fragments.
         */
        fun tabTitlesAvailable(group: HorseGroup?): ArrayList<String>

        fun tabTitlesActive(group: HorseGroup?): ArrayList<String>

        fun tabTitlesInactive(group: HorseGroup?): ArrayList<String>

        fun fragmentsForAvailable(group: HorseGroup?): List<Fragment>

        fun fragmentsForActive(group: HorseGroup?): List<Fragment>

        fun fragmentsForInactive(group: HorseGroup?): List<Fragment>

        fun setupTabs(toolbarTitles: ArrayList<String>)

        fun setupViewPager(fragments: List<Fragment>, loadCount: Int)

        fun stopRefresh()

        fun launchBuyGrouActivity(group: HorseGroup?)

        fun hidePurchaseButton()

        fun setupPurchaseButton(enabled: Boolean)
    }

    interface Presenter : BaseMvpPresenter<View> {

        /**
         * Builds the tabs and pages for the loaded group's state.
         */
        fun setupContent()
    }
}
