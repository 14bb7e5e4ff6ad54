/*
 * A fragment that shows financial figures for horses in three sections (active, inactive and
 * broodmare), each with a vertical RecyclerView and its own totals. onViewCreated gives every list
 * a layout manager and an adapter, passes the presenter to each adapter, and only then asks the
 * presenter to load data. The presenter then calls back through the View contract to fill in
 * counts, currency totals and dates, and hands over each list through the matching on*Loaded
 * method. A non-empty list hides the general empty view, while an empty list hides only its own
 * section.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_fin_analysis.*
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.adapter.FinActAnalysisAdapter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.adapter.FinBroodmareAnalysisAdapter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.adapter.FinInActAnalysisAdapter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.contract.FinAnalysisContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.presenter.FinAnalysisPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

class FinAnalysisFragment : BaseMvpFragment<FinAnalysisContract.View, FinAnalysisPresenter>(), FinAnalysisContract.View {

    private var activeAdapter: FinActAnalysisAdapter? = null
    private var inactiveAdapter: FinInActAnalysisAdapter? = null
    private var broodmareAdapter: FinBroodmareAnalysisAdapter? = null
    /**
     * Set to true in onViewCreated right after loadData is requested, and set back to false by the
     * first on*Loaded callback whose list is non-empty, inside its posted UI-thread block.
     */
    private var isRefresh: Boolean = false


    override fun scrollInActiveHorsesList(adapterPosition: Int) {
        // The cast throws if the list has another layout manager type; onViewCreated installs a
        // LinearLayoutManager. An offset of 0 puts the item's top edge at the top of the list, so
        // position 3 shows item 3 first.
        val llManager: LinearLayoutManager = inActHorsesRV.layoutManager as LinearLayoutManager
        llManager.isSmoothScrollbarEnabled = true
        llManager.scrollToPositionWithOffset(adapterPosition, 0)
    }

    override fun setInActiveHorsesCount(countHorses: Int) {
        inActNumberOfHorsesV?.text = countHorses.toString()
    }

    override fun setInActAmountPaid(amountPaid: Double) {
        incActAmountPaidV?.text = amountPaid.getCurrencyText('$')
    }

    override fun setInActAmountReturned(amountReturned: Double) {
        inActAmountReturnedV?.text = amountReturned.getCurrencyText('$')
    }

    override fun setInActNetTotal(netTotal: Double) {
        inActCurrentTotalNetV?.text = netTotal.getCurrencyText('$')
    }

    override fun scrollBroodmareHorsesList(adapterPosition: Int) {
        val llManager: LinearLayoutManager = broodmareHorsesRV.layoutManager as LinearLayoutManager
        llManager.isSmoothScrollbarEnabled = true
        llManager.scrollToPositionWithOffset(adapterPosition, 0)
    }

    override fun setBroodmareLastUpdated(lastUpdated: String) {
        // The date string is shown exactly as received, after a fixed prefix.
        lastBroodmareUpdatedDateV?.text = "Last updated on $lastUpdated"
    }

    override fun setBroodmareCountHorses(countHorses: Int) {
        broodmareNumberOfHorsesV?.text = countHorses.toString()
    }

    override fun setBroodmareTotalAmountPaid(amountPaid: Double) {
        broodmareAmountPaidV.text = amountPaid.getCurrencyText('$')
    }

    override fun setBroodmareCurrentNetTotal(currentNetTotal: Double) {
        broodmareCurrentTotalNetV.text = currentNetTotal.getCurrencyText('$')
    }

    override fun setActAmountPaid(amountPaid: Double) {
        actAmountPaidV.text = amountPaid.getCurrencyText('$')
    }

    override fun setActCurrentNetTotal(currentNetTotal: Double) {
        actCurrentTotalNetV.text = currentNetTotal.getCurrencyText('$')
    }

    override fun setActHorsesCount(countHorses: Int) {
        numberOfHorsesValue?.text = countHorses.toString()
    }

    override fun lastUpdatedActiveHorses(lastUpdated: String) {
        lastActUpdatedDateV?.text = "Last updated on $lastUpdated"
    }

    override fun scrollActiveHorsesList(adapterPosition: Int) {
        val llManager: LinearLayoutManager = activeHorsesRV.layoutManager as LinearLayoutManager
        llManager.isSmoothScrollbarEnabled = true
        llManager.scrollToPositionWithOffset(adapterPosition, 0)
    }

    override var mPresenter: FinAnalysisPresenter = FinAnalysisPresenter()

    /**
     * Clearing comes before the emptiness check, so an empty result still leaves the list cleared.
     * Adding is posted with runOnUiThread, so if the fragment has no activity the list is cleared
     * but nothing is added. A section hidden here is not shown again by this method; that needs a
     * later showActiveSection call.
     */
    override fun onActiveHorsesLoaded(horses: ArrayList<Horse>) {
        activeAdapter?.clearData()
        if (horses.isNotEmpty()) {
            hideGeneralEmptyView()
            activity?.runOnUiThread {
                if (isRefresh) {
                    isRefresh = false
                }
                activeAdapter?.addAll(horses)
            }
        } else {
            hideActiveSection()
        }
    }


    /**
     * Same clear-then-fill flow as onActiveHorsesLoaded, applied to the inactive list and section.
     */
    override fun onInActiveHorsesLoaded(horses: ArrayList<Horse>) {
        inactiveAdapter?.clearData()
        if (horses.isNotEmpty()) {
            hideGeneralEmptyView()
            activity?.runOnUiThread {
                if (isRefresh) {
                    isRefresh = false
                }
                inactiveAdapter?.addAll(horses)
            }

        } else {
            hideInActiveSection()
        }
    }

    /**
     * Same clear-then-fill flow as onActiveHorsesLoaded, applied to the broodmare list and
     * section.
     */
    override fun onActiveBroodmareLoaded(horses: ArrayList<Horse>) {
        broodmareAdapter?.clearData()
        if (horses.isNotEmpty()) {
            hideGeneralEmptyView()
            activity?.runOnUiThread {
                if (isRefresh) {
                    isRefresh = false
                }
                broodmareAdapter?.addAll(horses)
            }
        } else {
            hideBroodmareSection()
        }
    }

    /**
     * All three sections are hidden before the empty view is shown, so the empty view never
     * appears above stale lists.
     */
    override fun showGeneralEmptyView() {
        hideActiveSection()
        hideBroodmareSection()
        hideInActiveSection()
        emptyView?.visibility = View.VISIBLE
    }

    /**
     * Called by each on*Loaded method when its list has items, so a single non-empty list is
     * enough to remove the general empty view.
     */
    override fun hideGeneralEmptyView() {
        emptyView?.visibility = View.GONE
    }

    override fun showActiveSection() {
        sectionActive?.visibility = View.VISIBLE
    }

    override fun showInActiveSection() {
        sectionInactive?.visibility = View.VISIBLE
    }

    override fun showBroodmareSection() {
        sectionBroodmare?.visibility = View.VISIBLE
    }

    override fun hideActiveSection() {
        sectionActive?.visibility = View.GONE
    }

    override fun hideInActiveSection() {
        sectionInactive?.visibility = View.GONE
    }

    override fun hideBroodmareSection() {
        sectionBroodmare?.visibility = View.GONE
    }


    override fun hideProgress() {
        progress?.visibility = View.GONE
    }

    override fun showProgress() {
        progress?.visibility = View.VISIBLE
    }

    companion object {
        /**
         * onResume uses this simple class name to check whether this fragment is at the top of the
         * back stack.
         */
        var TAG: String = FinAnalysisFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_fin_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTypeFace()
        // Each RecyclerView gets its own manager because a LayoutManager can be attached to only
        // one RecyclerView at a time.
        val activeHorsesLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val broodmareHorsesLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val inActHorsesLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        activeHorsesRV.layoutManager = activeHorsesLayoutManager
        // If the fragment has no activity, the adapter stays null and every later adapter?. call
        // does nothing.
        activeAdapter = activity?.let { FinActAnalysisAdapter(it) }
        // The adapters get the same presenter instance that drives this fragment.
        activeAdapter?.setPresenter(mPresenter)
        activeHorsesRV.adapter = activeAdapter

        broodmareHorsesRV.layoutManager = broodmareHorsesLayoutManager
        if (activity != null) {
            broodmareAdapter = FinBroodmareAnalysisAdapter(activity!!)
        }
        broodmareAdapter?.setPresenter(mPresenter)
        broodmareHorsesRV.adapter = broodmareAdapter

        inActHorsesRV.layoutManager = inActHorsesLayoutManager
        if (activity != null) {
            inactiveAdapter = FinInActAnalysisAdapter(activity!!)
        }
        inactiveAdapter?.setPresenter(mPresenter)
        inActHorsesRV.adapter = inactiveAdapter

        // Loading starts only after all three adapters are attached, so the callbacks find
        // adapters in place to fill.
        mPresenter.loadData()
        isRefresh = true
    }

    /**
     * Applies one typeface asset to the ten numeric value views. It runs in onViewCreated, before
     * any data arrives.
     */
    private fun setupTypeFace() {
        TypeFaceManager.getInstance().run {
            setTypeFaceForTextView(numberOfHorsesValue, getTypeFace("Geogtq-Sb.otf"))
            setTypeFaceForTextView(actAmountPaidV, getTypeFace("Geogtq-Sb.otf"))
            setTypeFaceForTextView(actCurrentTotalNetV, getTypeFace("Geogtq-Sb.otf"))
            setTypeFaceForTextView(broodmareCurrentTotalNetV, getTypeFace("Geogtq-Sb.otf"))
            setTypeFaceForTextView(broodmareAmountPaidV, getTypeFace("Geogtq-Sb.otf"))
            setTypeFaceForTextView(broodmareNumberOfHorsesV, getTypeFace("Geogtq-Sb.otf"))
            setTypeFaceForTextView(inActNumberOfHorsesV, getTypeFace("Geogtq-Sb.otf"))
            setTypeFaceForTextView(incActAmountPaidV, getTypeFace("Geogtq-Sb.otf"))
            setTypeFaceForTextView(inActAmountReturnedV, getTypeFace("Geogtq-Sb.otf"))
            setTypeFaceForTextView(inActCurrentTotalNetV, getTypeFace("Geogtq-Sb.otf"))
        }
    }

    /**
     * Each time the fragment resumes and isLastOnBackStack(TAG) is true, the back button and the
     * financials title are set again.
     */
    override fun onResume() {
        super.onResume()
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.financials))
        }
    }

    /**
     * Requests data again without setting isRefresh or clearing the lists first; each on*Loaded
     * callback clears its own list.
     */
    fun load() {
        mPresenter.loadData()
    }

    /**
     * Empties only the three lists. Section visibility and the shown totals and dates stay as they
     * are.
     */
    fun clearAllData() {
        activeAdapter?.clearData()
        broodmareAdapter?.clearData()
        inactiveAdapter?.clearData()
    }
}
