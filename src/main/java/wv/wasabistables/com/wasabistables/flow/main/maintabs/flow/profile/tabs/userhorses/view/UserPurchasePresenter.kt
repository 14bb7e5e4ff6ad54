/*
 * Loads the signed-in user's purchase history in two chained requests, group purchases first and
 * individual horse purchases second, and merges both into one list for the view.
 * loadGroupHorsesPurchaseHistory clears the shared list, tags each group entry and then starts
 * loadHorsesPurchaseHistory from its success handler. That second call swaps in the individual
 * entries and hands the whole list to the view. Both methods do nothing without a stored user
 * token, and both send auth-token errors to the login screen.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.view

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.contract.UserPurchaseContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.model.Purchase
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.presenter.UserPurchaseFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class UserPurchasePresenter(private val fragment: UserPurchaseFragment) : BaseMvpPresenterImpl<UserPurchaseContract.View>(), UserPurchaseContract.Presenter {

    /**
     * Both requests read page and perPage when they start, so a change here affects the next load
     * of both lists.
     */
    var page: Int = 0
    /**
     * A page size of 1000 asks for up to 1000 purchases in one request per list.
     */
    val perPage: Int = 1000
    /**
     * Holds results of both calls. Each group response replaces the group entries and each
     * individual response replaces the individual ones, so overlapping loads show no duplicates.
     */
    private val purchases = ArrayList<Purchase>()


    override fun loadGroupHorsesPurchaseHistory() {
        // The list is cleared even when no token is stored, so a load without a token leaves it
        // empty.
        purchases.clear()
        val userToke = getUserToken()
        if (!userToke.isNullOrEmpty()) {

            mView?.showProgress()

            // The doOnError block runs before GeneralErrorHandler receives the error. The chained
            // call sits in the success handler, so a stream error also skips the individual
            // purchase request.
            BaseApiManager.loadGroupPurchaseHistory(page = page, perPage = perPage)

                    .doOnError { error ->
                        mView?.showMessage(error.toString())
                        mView?.hideProgress()
                        mView?.stopRefreshing()
                    }
                    .subscribe({ response ->
                        if (response.success) {
                            response.purchases?.let { userPurchases ->
                                purchases.clear()
                                // An empty group list shows the empty view only for now; the
                                // chained request hides it again if individual purchases arrive.
                                if (userPurchases.isEmpty()) {
                                    mView?.showEmptyView()
                                } else {
                                    mView?.hideEmptyView()
                                    userPurchases.forEach {
                                        // Null entries are dropped, and each kept one is tagged
                                        // with viewType 1.
                                        if (it != null){
                                            it.viewType = 1
                                            purchases.add(it)
                                        }
                                    }
                                }
                            }
                        } else if (response.errors?.get(0) == "ExpiredAuthToken" || response.errors?.get(0) == "BadAuthToken") {
                            // Only the first error code is checked. On an expired or bad token the
                            // indicators stop and the view starts login with the parsed messages.
                            mView?.stopRefreshing()
                            mView?.hideProgress()
                            mView?.startLogin(ErrorHandler.getResponseErrors(response.errors))
                        } else {
                            mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                        }
                        // Runs after every delivered response, including the error branches. Group
                        // entries reach the view through the onHorsesDataLoaded call in the second
                        // request.
                        loadHorsesPurchaseHistory()
                        mView?.hideProgress()
                        mView?.stopRefreshing()
                    }, GeneralErrorHandler(mView, false))
        }
    }
    /**
     * This can also run alone: entries already in the list from the group request are kept and
     * shown alongside the new ones.
     */
    override fun loadHorsesPurchaseHistory() {
        val userToke = getUserToken()
        if (!userToke.isNullOrEmpty()) {

            mView?.showProgress()

            BaseApiManager.loadPurchaseHistory(page = page, perPage = perPage)

                    .doOnError { error ->
                        mView?.showMessage(error.toString())
                        mView?.hideProgress()
                        mView?.stopRefreshing()
                    }
                    .subscribe({ response ->
                        if (response.success) {
                            response.purchases?.let { userPurchases ->
                                // Group purchases collected by the first call are shown too.
                                if (userPurchases.isEmpty() && purchases.isEmpty()) {
                                    mView?.showEmptyView()
                                } else {
                                    mView?.hideEmptyView()
                                    purchases.removeAll { it.viewType == Purchase.TYPE_HORSE }
                                    // Individual entries are appended after the group ones without
                                    // setting their viewType. The view gets the presenter's own
                                    // list rather than a copy, so later loads change what it
                                    // holds.
                                    purchases.addAll(userPurchases)
                                    mView?.onHorsesDataLoaded(purchases)
                                }
                            }
                        }
                        else if (response.errors?.get(0) == "ExpiredAuthToken" || response.errors?.get(0) == "BadAuthToken") {
                            mView?.stopRefreshing()
                            mView?.hideProgress()
                            mView?.startLogin(ErrorHandler.getResponseErrors(response.errors))
                        } else {
                            mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                        }
                        mView?.hideProgress()
                        mView?.stopRefreshing()

                    }, GeneralErrorHandler(mView, false))
        }
    }

    /**
     * Both open methods only forward to the view and do nothing when no view is attached.
     */
    fun openHorseProfile(horse: Horse) {
       mView?.openHorseProfile(horse)
    }
    fun openHorseGroupProfile(group: HorseGroup) {
      mView?.openHorseGroupProfile(group)
    }




}
