/*
 * Shows the user's invoices in a vertical RecyclerView driven by an InvoicesPresenter.
 * onViewCreated builds the adapter, gives it the presenter and triggers the first load. The
 * presenter then reports back through showProgress/hideProgress, showEmptyView and onDataLoaded.
 * onDataLoaded switches between emptyView and the list, and hands non-empty results to the adapter
 * on the UI thread. loadInvoices and clearData let other code request data again or empty the
 * adapter.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_user_invoices.*
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.adapter.InvoicesAdapter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.contract.InvoicesContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.presenter.InvoicesPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class InvoicesFragment : BaseMvpFragment<InvoicesContract.View, InvoicesPresenter>(),
    InvoicesContract.View {

    /**
     * Stays null if no activity is attached in onViewCreated; every use goes through ?., so list
     * updates are then skipped.
     */
    private var adapter: InvoicesAdapter? = null
    /**
     * Raised before the first load and cleared when a non-empty result arrives.
     */
    private var isRefresh = false

    companion object {
        var TAG: String = InvoicesFragment::class.java.simpleName
    }

    override var mPresenter: InvoicesPresenter = InvoicesPresenter()

    override fun showEmptyView() {
        emptyView?.isVisible = true
        invoicesRV.isVisible = false
    }

    override fun hideEmptyView() {
        emptyView?.isVisible = false
        invoicesRV.isVisible = true
    }

    override fun hideProgress() {
        progress?.isVisible = false
    }

    override fun showProgress() {
        progress?.isVisible = true
    }

    override fun onDataLoaded(invoices: ArrayList<Invoice>) {
        if (invoices.isNotEmpty()) {
            hideEmptyView()
            // Runs only while an activity is attached; a detached fragment drops the result
            // without updating the list.
            activity?.runOnUiThread {
                if (isRefresh) {
                    isRefresh = !isRefresh
                }
                adapter?.addAll(invoices)
            }
        } else {
            // An empty result leaves the adapter's existing items untouched; only visibility
            // changes.
            showEmptyView()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_invoices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        invoicesRV.layoutManager = manager

        if (activity != null) {
            adapter = InvoicesAdapter(activity)
        }
        adapter?.setPresenter(mPresenter)
        invoicesRV.adapter = adapter
        isRefresh = true
        mPresenter.loadInvoices()
    }

    override fun onResume() {
        super.onResume()
        // The toolbar back button and title are set only when this fragment is on top of the back
        // stack under TAG.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.invoices))
        }
    }

    fun loadInvoices() {
        mPresenter.loadInvoices()
    }

    fun clearData() {
        adapter?.clearData()
    }
}
