/*
 * Loads the club's recent races through BaseApiManager and drives the contract's View with the
 * result. loadData shows progress and subscribes to the request. A successful response goes to
 * onDataLoaded, which chooses between the list and the empty-state view, while a failed one shows
 * the response errors. Every handled response ends with stopRefreshing, which in the fragment also
 * hides the progress bar. showMessage and openUrl are public helpers for code holding the
 * presenter, such as the adapter the fragment hands it to.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.presenter

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.openChrome
import wv.wasabistables.com.wasabistables.common.extensions.validateUrl
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.contract.RecentRacesContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.view.RecentRacesFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class RecentRacesPresenter(
        private val fragment: RecentRacesFragment
) : BaseMvpPresenterImpl<RecentRacesContract.View>(), RecentRacesContract.Presenter {


    override fun loadData() {
        mView?.showProgress()
        BaseApiManager.clubRecentRaces(0, 10000)
                .doOnError {
                    mView?.stopRefreshing()
                    mView?.showMessage(it.toString())
                }
                .subscribe(
                        {
                            if (it.success) {
                                onDataLoaded(it.races)
                            } else {
                                mView?.showError(ErrorHandler.getResponseErrors(it.errors))
                            }
                            // Called after both branches, so a failed response also clears the
                            // spinner and the swipe indicator.
                            mView?.stopRefreshing()
                        }, GeneralErrorHandler(mView, false)
                )
    }

    /**
     * A null list and an empty list are treated the same and both show the empty-state view.
     */
    private fun onDataLoaded(data: ArrayList<Race>?) {
        if (data != null) {
            if (data.isNotEmpty()) {
                mView?.hideNoRacesView()
                mView?.onDataLoaded(data)
            } else {
                mView?.stopRefreshing()
                mView?.showNoRacesView()
            }
        } else {
            mView?.stopRefreshing()
            mView?.showNoRacesView()
        }
    }

    fun showMessage(message: String?) {
        mView?.showMessage(message)
    }

    fun openUrl(url: String?) {
        // If validateUrl yields null, the method returns without opening anything.
        openChrome(App.context, validateUrl(url) ?: return, null)
    }


}
