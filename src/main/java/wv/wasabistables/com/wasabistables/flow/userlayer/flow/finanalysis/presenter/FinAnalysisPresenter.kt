/*
 * Fetches the user's financial analysis and turns it into view updates for three horse sections.
 * loadData calls the API and chooses between the empty state, per-section display, an error
 * message or a login prompt. For each non-empty list, a filter method computes that section's
 * totals as plain sums and then hands the list to the view. Every view call goes through mView?,
 * so it does nothing when no view is attached.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.presenter

import org.joda.time.DateTime

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.convertKastulDate
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDateShort
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.contract.FinAnalysisContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * FinAnalysis Presenter
 */
class FinAnalysisPresenter : BaseMvpPresenterImpl<FinAnalysisContract.View>(), FinAnalysisContract.Presenter {
    override fun loadData() {
        // Without a stored user token nothing is requested and no progress indicator appears.
        if (getUserToken().isNullOrEmpty()) return
        mView?.showProgress()
        BaseApiManager.userFinAnalysis()
                .doOnError {
                    mView?.showMessage(it.toString())
                    mView?.hideProgress()
                }
                .subscribe({
                    // When all three lists are empty, only the general empty view shows. Otherwise
                    // each section is shown or hidden on its own, so a reply holding only inactive
                    // horses shows just that section.
                    if (it.success) {
                        if (it.activeHorses.isEmpty() && it.activeBroodmares.isEmpty() && it.inactiveHorses.isEmpty()) {
                            mView?.hideActiveSection()
                            mView?.hideBroodmareSection()
                            mView?.hideInActiveSection()
                            mView?.showGeneralEmptyView()
                        } else {
                            mView?.hideGeneralEmptyView()
                            if (it.activeHorses.isNotEmpty()) {
                                filterActive(it.activeHorses)
                            } else {
                                mView?.hideActiveSection()
                            }
                            if (it.inactiveHorses.isNotEmpty()) {
                                filterInActive(it.inactiveHorses)
                            } else {
                                mView?.hideInActiveSection()
                            }
                            if (it.activeBroodmares.isNotEmpty()) {
                                filterBroodmare(it.activeBroodmares)
                            } else {
                                mView?.hideBroodmareSection()
                            }

                        }
                    } else {
                        // The first error code picks the path: the two auth token codes send the
                        // user to login, and any other code shows the error. Both paths get a
                        // message built from the whole errors array.
                        if (it.errors[0] != "ExpiredAuthToken" && it.errors[0] != "BadAuthToken") {
                            mView?.showError(ErrorHandler.getResponseErrors(it.errors))
                        } else {
                            mView?.startLogin(ErrorHandler.getResponseErrors(it.errors))
                        }
                    }
                    // Progress is hidden after every reply this handler receives, successful or
                    // not.
                    mView?.hideProgress()
                }, GeneralErrorHandler(mView, false))
    }

    /**
     * Amount Paid
     *
     * @param list
     */
    private fun getAmountPaid(list: ArrayList<Horse>): Double {
        var amount = 0.0
        list.forEach {
            // A horse with no amount paid adds 0.0.
            amount += it.getAmountPaid() ?: 0.0
        }
        return amount
    }

    /**
     * Amount returned
     *
     * @param list
     */
    private fun getAmountReturned(list: ArrayList<Horse>): Double {
        var amount = 0.0
        list.forEach {
            // Each horse adds (sold price + net proceeds) scaled by the member's percentage. For
            // example, sold price 1000, net proceeds 200 and memberPercentage 25 add 1200 × 0.25 =
            // 300. A horse with no sold price adds 0.0.
            amount += it.soldPrice?.toDouble()?.plus(it.getNetProceeds())?.times(it.memberPercentage.div(100.0)) ?: 0.0
        }
        return amount
    }

    /**
     * Count Horses
     *
     * @param list
     */
    private fun getCountHorses(list: ArrayList<Horse>): Int {
        return list.size
    }

    /**
     * Current Net Total
     *
     * @param list
     */
    private fun getCurrentNetTotal(list: ArrayList<Horse>): Double {
        var netCurrentTotal = 0.0
        list.forEach {
            netCurrentTotal += it.getNetProceeds()
        }
        return netCurrentTotal
    }

    /**
     * Net total
     *
     * @param list
     */
    private fun getNetTotal(list: ArrayList<Horse>): Double {
        // Net total is returned minus paid, so 500 paid and 300 returned give -200; both sums walk
        // the list separately.
        val paid = this.getAmountPaid(list)
        val withdrawn = this.getAmountReturned(list)
        return withdrawn - paid
    }

    /**
     * Filter Active
     * @param activeHorses
     */
    private fun filterActive(activeHorses: ArrayList<Horse>) {
        // Each filter method shows its section first, pushes the summary values next, and passes
        // the list last.
        mView?.showActiveSection()
        mView?.lastUpdatedActiveHorses(getLastUpdated(activeHorses))
        mView?.setActHorsesCount(getCountHorses(activeHorses))
        mView?.setActAmountPaid(getAmountPaid(activeHorses))
        mView?.setActCurrentNetTotal(getCurrentNetTotal(activeHorses))
        mView?.onActiveHorsesLoaded(activeHorses)
    }

    /**
     * Filter Broodmare
     * @param activeBroodmares
     */
    private fun filterBroodmare(activeBroodmares: ArrayList<Horse>) {
        mView?.showBroodmareSection()
        mView?.setBroodmareLastUpdated(getLastUpdated(activeBroodmares))
        mView?.setBroodmareCountHorses(getCountHorses(activeBroodmares))
        mView?.setBroodmareTotalAmountPaid(getAmountPaid(activeBroodmares))
        mView?.setBroodmareCurrentNetTotal(getCurrentNetTotal(activeBroodmares))
        mView?.onActiveBroodmareLoaded(activeBroodmares)
    }

    /**
     * Filter InActive
     * @param inactiveHorses
     */
    private fun filterInActive(inactiveHorses: ArrayList<Horse>) {
        // The inactive section gets an amount returned and a net total instead of a last-updated
        // date and a current net total.
        mView?.showInActiveSection()
        mView?.setInActiveHorsesCount(getCountHorses(inactiveHorses))
        mView?.setInActAmountPaid(getAmountPaid(inactiveHorses))
        mView?.setInActAmountReturned(getAmountReturned(inactiveHorses))
        mView?.setInActNetTotal(getNetTotal(inactiveHorses))
        mView?.onInActiveHorsesLoaded(inactiveHorses)
    }

    /**
     * Smooth scroll Active Horses To Position
     * @param adapterPosition
     */
    fun smoothScrollActiveHorsesToPosition(adapterPosition: Int) {
        // These scroll helpers are not in FinAnalysisContract.Presenter, so callers need a
        // FinAnalysisPresenter reference; they only forward the position to the view.
        mView?.scrollActiveHorsesList(adapterPosition)
    }

    /**
     * Smooth scroll InActive Horses To Position
     * @param adapterPosition
     */
    fun smoothScrollInActiveHorsesToPosition(adapterPosition: Int) {
        mView?.scrollInActiveHorsesList(adapterPosition)
    }

    /**
     * Smooth scroll Broodmare Horses To Position
     * @param adapterPosition
     */
    fun smoothScrollBroodmareHorsesToPosition(adapterPosition: Int) {
        mView?.scrollBroodmareHorsesList(adapterPosition)
    }

    /**
     * Last Updated
     * @param list
     */
    private fun getLastUpdated(list: ArrayList<Horse>): String {
        // Scans for the latest settlement sheet date and skips horses with none. An empty list
        // makes the range 0..-1 empty, so nothing is scanned.
        var dateTimeCompare: Long? = null
        for (i in 0..list.size - 1) {
            if (list[i].settlementSheetDate.isNullOrEmpty()) continue;
            if (null == dateTimeCompare) {
                // First date found
                dateTimeCompare = convertKastulDate(list[i].settlementSheetDate)
            } else {
                // Keeps the later instant: for millisecond values 300, 100, 500 in list order, the
                // kept value goes 300, 300, 500.
                if (DateTime(dateTimeCompare!!)
                                .isBefore(convertKastulDate(list[i].settlementSheetDate)!!)) {
                    dateTimeCompare = convertKastulDate(list[i].settlementSheetDate)
                }
            }
        }

        // If no horse has a settlement date, dateTimeCompare stays null and no date is shown.
        if (dateTimeCompare == null) return ""
        // DateTime.toString turns the kept milliseconds into an ISO string, which
        // getFormattedDateShort then reformats for display.
        return getFormattedDateShort(DateTime(dateTimeCompare).toString())
    }

}
