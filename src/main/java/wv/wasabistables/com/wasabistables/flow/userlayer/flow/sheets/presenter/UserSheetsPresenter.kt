/*
 * Loads the user's horses through BaseApiManager.userSheets and turns the HorseResponse into view
 * calls: progress is shown before the request, then either the errors, an empty view for a null or
 * empty list, or the list itself. Thrown errors pass through doOnError and then
 * GeneralErrorHandler. The other methods forward navigation requests straight to the attached
 * view.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.presenter

import rx.functions.Action1
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.response.HorseResponse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.contract.UserSheetsContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

@Suppress("DEPRECATION")
class UserSheetsPresenter : BaseMvpPresenterImpl<UserSheetsContract.View>(), UserSheetsContract.Presenter {

    override fun loadUserSheets() {

        // Without a token no request is made and no progress is shown.
        if (getUserToken().isNullOrEmpty()) return

        mView?.showProgress()

        BaseApiManager.userSheets()
                .doOnError(Action1<Throwable> { e ->
                    mView?.showMessage(e.toString())
                    mView?.hideProgress()
                })
                .subscribe(Action1<HorseResponse> { response ->

                    if (!response.success) {
                        mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                    }
                    else {
                        // A null list and an empty list both end in the empty view.
                        if (response.horses != null) {
                            if (response.horses.isEmpty()) {
                                mView?.showEmptyView()
                            } else {
                                mView?.hideEmptyView()
                                mView?.onDataLoaded(response.horses)
                            }
                        } else {
                            mView?.showEmptyView()
                        }
                    }

                    // Reached for both failed and successful responses, so progress is hidden in
                    // every outcome that does not throw.
                    mView?.hideProgress()

                }, GeneralErrorHandler(mView, false))
    }

    fun openHorseProfile(horse: Horse) {
        mView?.openHorseProfile(horse)
    }

    fun openUrl(url: String?) {
        mView?.openUrl(url)
    }

    fun showDetails(horse: Horse) {
        mView?.showDetails(horse)
    }
}
