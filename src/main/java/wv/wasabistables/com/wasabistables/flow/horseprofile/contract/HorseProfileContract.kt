/*
 * Pairs a horse-profile presenter with the view it drives: the presenter is given a Horse and
 * asked to set up content. The view builds fragment lists and tab titles for each horse category,
 * and because the getter return types match, these can be passed back through setupViewPager and
 * setupTabs. The view also fills the header, purchase button, owner layout and progress state.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.contract

import androidx.fragment.app.Fragment

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object HorseProfileContract {
    interface Presenter : BaseMvpPresenter<View> {

        fun setHorse(horse: Horse?)

        fun setupContent()

        fun showSS(showSS: Boolean)

    }

    interface View : BaseMvpView {

        fun setProgressMessage(str:String)

        fun hideProgress()

        fun showProgress()

        /**
         * loadCount is a separate Int from the fragment list, so the number loaded need not equal
         * the list size.
         */
        fun setupViewPager(fragments: List<Fragment>, loadCount: Int)

        fun setupTabs(toolbarTitles: ArrayList<String>)

        /**
         * The stallion, broodmare and with-details getters require a non-null Horse, while the
         * other category getters accept null.
         */
        fun getFragmentsForStallions(horse: Horse): List<Fragment>

        fun getFragmentsForOthers(horse: Horse?): List<Fragment>

        fun getTabTitlesForOthers(horse: Horse?): ArrayList<String>

        fun getFragmentsForBroodmare(horse: Horse): List<Fragment>

        fun getFragmentsForRacing(horse: Horse?): List<Fragment>

        fun selectFinTab()

        fun getTabTitlesForAvailableWithDetails(horse: Horse): ArrayList<String>

        fun getFragmentsForAvailableWithDetails(horse: Horse): List<Fragment>

        fun getTabTitlesForAvailable(horse: Horse?): ArrayList<String>

        fun getFragmentsForAvailable(horse: Horse?): List<Fragment>
        fun updateOthersViews(horse: Horse)

        fun getTabTitlesForRacing(horse: Horse?): ArrayList<String>

        fun getFragmentsForAvailableFoalWithDetails(horse: Horse): List<Fragment>

        fun getTabTitlesForAvailableFoalWithDetails(horse: Horse): ArrayList<String>

        /**
         * Among the display values, only cover and memberPercentage are non-null, so callers must
         * resolve them before calling; name, logo, status and both other numbers may be null.
         */
        fun setupHeaderView(
            name: String?,
            logo: String?,
            cover: String,
            status: String?,
            clubMemberPrice: Double?,
            availablePercent: Double?,
            memberPercentage: Double,
            horse: Horse
        )

        fun setupPurchaseButton(enabled: Boolean)

        fun onDataLoaded(horse: Horse?)

        fun updateHorseGroupName(name: String?)

        fun loadBuyHorseActivity(horse: Horse?)

        fun hidePurchaseButton()

        fun hidePercentAvailable()

        fun hideClubPrice()

        fun finishActivity()

        fun groupPurchaseButton(groupName: String?)

        fun showOwnerLayout(memberShares: Int, name: String?)

    }
}
