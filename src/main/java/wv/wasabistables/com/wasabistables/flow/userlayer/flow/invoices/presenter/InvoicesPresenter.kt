/*
 * Loads the user's invoices and passes the result to InvoicesContract.View. A progress indicator
 * shows while the request runs; after that the view gets either an empty view or the list. A
 * failed response whose first error is an expired or bad auth token sends the view to login; other
 * errors are shown. Every view call uses mView?, so it does nothing when no view is attached.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.presenter

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.contract.InvoicesContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class InvoicesPresenter : BaseMvpPresenterImpl<InvoicesContract.View>(), InvoicesContract.Presenter {

    override fun loadInvoices() {
        // Returns before showProgress, so without a token the view gets no callback at all.
        if (getUserToken().isNullOrEmpty()) {
            return
        }
        mView?.showProgress()
        BaseApiManager.userInvoices()
            .doOnError {
                mView?.showMessage(it.toString())
                mView?.hideProgress()
            }
            .subscribe({ response ->
                        if (response.success) {
                            if (response.invoices.isEmpty()) {
                                mView?.showEmptyView()
                            } else {
                                mView?.hideEmptyView()
                                showDefault(response.invoices)
                            }
                        } else {

                            // Only the first entry of errors decides between login and an error
                            // message.
                            if (response.errors[0] == "ExpiredAuthToken" || response.errors[0] == "BadAuthToken") {
                                mView?.startLogin(ErrorHandler.getResponseErrors(response.errors))
                            } else {
                                mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                            }
                        }
                        // Reached for both successful and failed responses, so progress is hidden
                        // in both cases.
                        mView?.hideProgress()
                    },
                    GeneralErrorHandler(mView, false))
    }

    private fun showDefault(data: ArrayList<Invoice>) {
        mView?.onDataLoaded(data)
    }

    /**
     * Not called by loadInvoices; this lets other code toggle the empty view through the
     * presenter.
     */
    fun hideEmptyView() {
        mView?.hideEmptyView()
    }

    fun showEmptyView() {
        mView?.showEmptyView()
    }

}
