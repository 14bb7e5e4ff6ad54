/*
 * Shows the user's purchase history in a RecyclerView and implements the View callbacks of the
 * purchase contract. onViewCreated first builds the adapter and layout manager. Only when a user
 * token is present does it then clear the list and ask the presenter for horse-group purchase
 * history; loadHorses repeats that clear-and-load for outside callers. onHorsesDataLoaded appends
 * delivered purchases to the adapter, while the progress and empty-view callbacks toggle views in
 * the inflated layout. Navigation callbacks hand off to the host activity, which must implement
 * FragmentListener.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.adapter.UserPurchaseAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.contract.UserPurchaseContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.model.Purchase
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.view.UserPurchasePresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class UserPurchaseFragment : BaseMvpFragment<UserPurchaseContract.View,
        UserPurchasePresenter>(), UserPurchaseContract.View {

    /**
     * The presenter is built with this fragment as its view when the fragment object is
     * constructed, before any view exists.
     */
    override var mPresenter: UserPurchasePresenter = UserPurchasePresenter(this)

    private lateinit var manager: LinearLayoutManager

    private var adapter: UserPurchaseAdapter? = null

    /**
     * Casts the host activity to FragmentListener; a host that does not implement it throws
     * ClassCastException here.
     */
    override fun openHorseProfile(horse: Horse) {
        (activity as FragmentListener).openHorseProfile(horse, false)
    }

    /**
     * The view!! calls throw a NullPointerException unless they run while the fragment's view
     * exists, that is after onCreateView and before it is destroyed.
     */
    override fun showEmptyView() {
        view!!.findViewById<TextView>(R.id.emptyViewUH).visibility = View.VISIBLE
    }

    override fun hideEmptyView() {
        view!!.findViewById<TextView>(R.id.emptyViewUH).visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_user_horses, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupContent must run before the load so the adapter exists to receive results. It can
        // read view because onViewCreated follows onCreateView.
        setupContent()
        // With a null or empty token nothing is loaded and the list stays empty.
        if (!getUserToken().isNullOrEmpty()) {
            adapter?.clearData()
            mPresenter.loadGroupHorsesPurchaseHistory()
        }
    }

    private fun setupContent() {
        // A new adapter is created each time the view is created, replacing any previous adapter
        // and its rows.
        adapter = UserPurchaseAdapter(activity)
        adapter?.setPresenter(mPresenter)
        manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerViewUH).layoutManager = manager
        view!!.findViewById<RecyclerView>(R.id.recyclerViewUH).adapter = adapter
    }

    /**
     * Adds to the existing rows instead of replacing them, which is why onViewCreated and
     * loadHorses clear first. A null list clears the rows instead.
     */
    override fun onHorsesDataLoaded(data: ArrayList<Purchase>?) {
        if (data != null)
            adapter?.addAll(data)
        else
            adapter?.clearData()
    }

    /**
     * Hides the same progress bar that hideProgress hides.
     */
    override fun stopRefreshing() {
        view!!.findViewById<ProgressBar>(R.id.progressBarUH).visibility = View.GONE
    }

    override fun clearData() {
        adapter?.clearData()
    }

    override fun openHorseGroupProfile(group: HorseGroup) {
        (activity as FragmentListener).openHorsesGroupProfile(group)
    }

    override fun onGroupHorsesDataLoaded(data: ArrayList<Purchase>?) {}

    override fun showProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBarUH).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        view!!.findViewById<ProgressBar>(R.id.progressBarUH).visibility = View.GONE
    }

    /**
     * Clears before loading because onHorsesDataLoaded appends. If the view was never created,
     * adapter is null and the clear is skipped, but the presenter is still called.
     */
    fun loadHorses() {
        adapter?.clearData()
        mPresenter.loadGroupHorsesPurchaseHistory()
    }
}
