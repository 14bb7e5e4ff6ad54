/*
 * Shows a vertical list of horses that the presenter loads, with a progress bar and an empty-state
 * text that the presenter switches through the view contract. onViewCreated first lets the base
 * class attach this fragment to the presenter. It then wires the RecyclerView and adapter and
 * starts a load, and results arrive through onDataLoaded and are appended. Taps go to the host
 * activity, and loadSheets empties the adapter before reloading so a refresh does not duplicate
 * rows.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.adapter.SheetsAdapter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.contract.UserSheetsContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.presenter.UserSheetsPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class UserSheetsFragment : BaseMvpFragment<UserSheetsContract.View, UserSheetsPresenter>(),
    UserSheetsContract.View {

    /**
     * The host activity must implement FragmentListener, or this cast throws.
     */
    override fun showDetails(horse: Horse) {
        (activity as FragmentListener).showSSDetails(horse)
    }

    override fun openUrl(url: String?) {
        // Any exception while building or starting the view intent, such as no app able to open
        // the URL, is ignored and the call does nothing.
        try {
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity?.startActivity(browserIntent)
        } catch (e: Exception) {
        }
    }


    companion object {
        var TAG: String = UserSheetsFragment::class.java.simpleName
    }

    /**
     * Created in onViewCreated, so it is null before the view exists and the ?. calls do nothing
     * then.
     */
    private var adapter: SheetsAdapter? = null
    override var mPresenter = UserSheetsPresenter()


    override fun openHorseProfile(horse: Horse) {
        (activity as FragmentListener).openHorseProfile(horse, false)
    }

    override fun showEmptyView() {
        // requireView throws once the view is destroyed, so these toggles must only run while the
        // presenter is attached, between onViewCreated and onDestroyView.
        requireView().findViewById<TextView>(R.id.emptyViewUS)?.visibility = View.VISIBLE
    }

    override fun hideEmptyView() {
        requireView().findViewById<TextView>(R.id.emptyViewUS)?.visibility = View.GONE
    }

    override fun hideProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarUS)?.visibility = View.GONE
    }

    override fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBarUS)?.visibility = View.VISIBLE
    }

    override fun onDataLoaded(horses: ArrayList<Horse>?) {
        // A null or empty list leaves the adapter unchanged, and new results are added after
        // existing rows instead of replacing them.
        if (horses?.isNotEmpty() == true) {
            adapter?.addAll(horses)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_sheets, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super attaches this fragment to the presenter, which must happen before loadUserSheets
        // below so the results have a view to reach.
        super.onViewCreated(view, savedInstanceState)

        val layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.sheetsRV).layoutManager = layoutManager
        adapter = SheetsAdapter(activity)
        requireView().findViewById<RecyclerView>(R.id.sheetsRV).adapter = adapter
        adapter?.setPresenter(mPresenter)
        mPresenter.loadUserSheets()


    }



    override fun onResume() {
        super.onResume()
        // Only the fragment on top of the back stack sets the back button and title, so a fragment
        // stacked above keeps its own toolbar.
        if (isLastOnBackStack(UserSheetsFragment.TAG)) {
            showBackButton(true)
            val title = getString(R.string.settlement_sheets)
            setToolbarTitle(title)
        }
    }

    fun loadSheets() {
        adapter?.clearData()
        mPresenter.loadUserSheets()
    }

    fun clearData() {
        adapter?.clearData()
    }
}
