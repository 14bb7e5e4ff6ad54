/*
 * Shows the signed-in user's close-outs as a vertical sectioned list and hands loading to
 * CloseOutsPresenter. onViewCreated wires the adapter to the presenter. Every onResume empties the
 * adapter and asks the presenter to reload. The presenter then calls back through the contract
 * methods to toggle progress and the empty view and to deliver the rows. Tapping into details is
 * passed on to the host activity.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_user_closeouts.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class CloseOutsFragment :
    BaseMvpFragment<CloseOutsContract.View, CloseOutsPresenter>(),
    CloseOutsContract.View {


    companion object {
        var TAG: String = CloseOutsFragment::class.java.simpleName
    }


    /**
     * Created with the fragment. BaseMvpFragment is expected to attach this view to it, so that
     * getMView() inside the presenter reaches these callbacks.
     */
    override var mPresenter: CloseOutsPresenter = CloseOutsPresenter()
    private var isRefresh = false
    private var adapter: CloseOutSectionAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_closeouts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        closeoutsRV.layoutManager = layoutManager
        // The adapter stays null if no activity is attached yet, and every later adapter call is
        // null-safe for that case.
        activity?.let { adapter = CloseOutSectionAdapter(it) }
        // Gives the adapter the presenter so that rows can reach presenter actions such as
        // loadDetails.
        adapter?.setPresenter(mPresenter)
        closeoutsRV.adapter = adapter
        isRefresh = true
    }


    override fun onResume() {
        super.onResume()
        // The back button and title are set only when this fragment is the top entry tagged TAG.
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.closeouts))
        }
        // Clearing first stops a resume from appending a second copy of the list to rows already
        // shown.
        clearData()
        loadCloseOuts()
    }


    fun loadCloseOuts(){
        mPresenter.loadCloseOuts()
    }

    fun clearData(){
        adapter?.clearData()
    }



    /**
     * An empty list shows the empty view and leaves the adapter untouched. A non-empty list
     * replaces the adapter contents.
     */
    override fun onDataLoaded(data: ArrayList<SectionCloseOutModel>) {
        if (data.isNotEmpty()) {
            clearData()
            hideEmptyView()
            // The rows are added on the UI thread, because the subscriber may call this from
            // another thread.
            activity?.runOnUiThread {
                if (isRefresh) {
                    isRefresh = false
                }
                adapter?.addAll(data)
            }
        } else {
            showEmptyView()
        }
    }

    /**
     * Needs a host activity that implements FragmentListener, or the cast throws
     * ClassCastException.
     */
    override fun loadCloseOutDetails(item: HorsesItem) {
        (activity as FragmentListener).showCloseOutDetails(item)
    }

    override fun showEmptyView() {
        emptyView?.visibility = View.VISIBLE
        closeoutsRV.visibility = View.GONE
    }

    override fun hideEmptyView() {
        emptyView?.visibility = View.GONE
        closeoutsRV.visibility = View.VISIBLE
    }

    override fun showProgress() {
        progress?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress?.visibility = View.GONE
    }
}
