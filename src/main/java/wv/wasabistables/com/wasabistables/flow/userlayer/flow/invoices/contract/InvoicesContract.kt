/*
 * Declares the view and presenter pair for an invoice list screen. The presenter's loadInvoices
 * drives the view through progress, empty-state and data callbacks.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.contract

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object InvoicesContract {
    interface View : BaseMvpView {
        fun onDataLoaded(coupons: ArrayList<Invoice>)
        fun showProgress()
        fun hideProgress()
        fun showEmptyView()
        fun hideEmptyView()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadInvoices()
    }
}
