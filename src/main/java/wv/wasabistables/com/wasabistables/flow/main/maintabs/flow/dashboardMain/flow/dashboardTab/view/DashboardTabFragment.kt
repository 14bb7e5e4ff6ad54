/*
 * Runs one dashboard tab that shows a stable's stats and a list of horses that can be filtered by
 * availability codes. onViewCreated builds the views first, then starts the presenter. The
 * presenter answers through the contract callbacks, such as onStatsDataLoaded, onHorsesDataLoaded
 * and the show/hide methods. The availability list is held by the presenter and shared by the four
 * quick filter labels, the multi-choice dialog, onFiltersUpdated and pull-to-refresh. Each of
 * these writes the list to the presenter and then asks it to reload or filter.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.fragment_dashboard_tab.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.getPercentTimes100
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.HorseViewModel
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.adapters.FilterLabelAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.adapters.HorseAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.contract.DashboardTabContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.interfaces.FilterLabelListener
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.model.Stats
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.presenter.DashboardTabPresenter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * Acts as the contract view and as the swipe-to-refresh listener, so a pull on
 * dashboardTabSwipeLayout comes back into onRefresh.
 */
class DashboardTabFragment : BaseMvpFragment<DashboardTabContract.View, DashboardTabPresenter>(), DashboardTabContract.View, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created along with the fragment, so it already exists when initPresenter and the label click
     * handlers call it.
     */
    override var mPresenter: DashboardTabPresenter = DashboardTabPresenter()
    private val mTypeFaceManager = TypeFaceManager.getInstance()
    /**
     * Stays null until setupRV runs, which is why every use goes through a safe call.
     */
    private var mHorseAdapter: HorseAdapter? = null
    /**
     * Set in setupRV. Any callback that reaches it before setupContent has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mFilterLabelAdapter: FilterLabelAdapter
    private lateinit var mFilterLabelListener: FilterLabelListener

    /**
     * These colours and the two label drawables below keep their defaults of 0 and null until
     * setupContent loads them. makeActiveLabel must not run before that point.
     */
    var whiteTextColor: Int = 0
    var orangeTextColor: Int = 0

    var defaultBackgroundLabel: Drawable? = null
    var selectedBackgroundLabel: Drawable? = null

    companion object {
        var TAG: String = DashboardTabFragment::class.java.simpleName

        /**
         * Puts the user in the arguments bundle under the key "user". A null user is stored as
         * given.
         */
        @JvmStatic
        fun newInstance(user: User?): DashboardTabFragment {
            return DashboardTabFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("user", user)

                arguments = bundle
            }
        }
    }

    //region init

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard_tab, container, false)
    }

    /**
     * The order matters here: setupContent builds the adapters that the presenter's callbacks use,
     * so initPresenter must come after it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContent()
        initPresenter()
    }

    fun initPresenter() {
        mPresenter.init()
    }

    val presenter: DashboardTabPresenter
        get() = mPresenter

    //endregion

    private fun setupFonts() {
        // The list holds only the stat value views. The percent labels keep their layout font.
        val viewList: ArrayList<TextView?> = arrayListOf(numberOfHorsesValue, startsView, winsValue, timesInMoneyValue, purseMoneyEarnedValue)

        mTypeFaceManager.setTypeFaceForTextViewList(viewList, mTypeFaceManager.getTypeFace("Geogtq-Sb.otf"))
    }

    private fun setupRV() {
        horsesRecyclerViewDashboardTab?.setHasFixedSize(true)
        // use a linear layout manager
        horsesRecyclerViewDashboardTab?.layoutManager = LinearLayoutManager(activity)

        // specify an adapter
        mHorseAdapter = HorseAdapter(activity)
        horsesRecyclerViewDashboardTab?.adapter = mHorseAdapter

        // The host activity must implement FilterLabelListener, or this cast throws
        // ClassCastException.
        mFilterLabelListener = activity as FilterLabelListener
        mFilterLabelAdapter = FilterLabelAdapter(activity, TAG, mFilterLabelListener)
    }

    private fun setupContent() {
        setupRV()
        dashboardTabSwipeLayout?.setOnRefreshListener(this)
        setupFonts()
        // All four label resources are loaded here, before the first makeActiveLabel call below,
        // so the "all" label starts highlighted with real colours and not 0 or null.
        selectedBackgroundLabel = ContextCompat.getDrawable(App.getContext(), R.drawable.rounded_border_8dp_orange)
        defaultBackgroundLabel = ContextCompat.getDrawable(App.getContext(), R.drawable.rounded_pavement)
        whiteTextColor = ContextCompat.getColor(App.getContext(), R.color.white)
        orangeTextColor = ContextCompat.getColor(App.getContext(), R.color.orange)

        makeActiveLabel(allFilterLabel)

        allFilterLabel?.setOnClickListener {
            // This is the same full code list that onRefresh sets, so picking "all" and refreshing
            // give the same filter.
            mPresenter.setAvailabilityList(arrayListOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15))
            makeActiveLabel(allFilterLabel)
            filterHorses()
        }

        activeFilterLabel?.setOnClickListener {
            // Each label swaps the presenter's whole list for its own fixed codes. It then updates
            // the highlight and runs the presenter's filter.
            mPresenter.setAvailabilityList(arrayListOf(1, 2, 11, 12))
            makeActiveLabel(activeFilterLabel)
            filterHorses()
        }

        breedingFilterLabel?.setOnClickListener {
            mPresenter.setAvailabilityList(arrayListOf(6, 8, 13, 14))
            makeActiveLabel(breedingFilterLabel)
            filterHorses()
        }

        inactiveFilterLabel?.setOnClickListener {
            mPresenter.setAvailabilityList(arrayListOf(3, 4, 5, 7, 9, 10, 15))
            makeActiveLabel(inactiveFilterLabel)
            filterHorses()
        }
    }

    /**
     * Clears all four labels first, so exactly one label is highlighted afterward. A null view
     * leaves every label in the default style.
     */
    private fun makeActiveLabel(activeLabelView: TextView?) {
        disableAllLabels()

        activeLabelView?.setTextColor(whiteTextColor)
        activeLabelView?.background = selectedBackgroundLabel
    }

    private fun disableAllLabels() {
        inactiveFilterLabel?.background = defaultBackgroundLabel
        inactiveFilterLabel?.setTextColor(orangeTextColor)

        activeFilterLabel?.background = defaultBackgroundLabel
        activeFilterLabel?.setTextColor(orangeTextColor)

        breedingFilterLabel?.background = defaultBackgroundLabel
        breedingFilterLabel?.setTextColor(orangeTextColor)

        allFilterLabel?.background = defaultBackgroundLabel
        allFilterLabel?.setTextColor(orangeTextColor)
    }

    //region DashboardTabContract.View implementation

    override fun showProgress() {
        progressBarDashboardTab.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBarDashboardTab.visibility = View.GONE
    }

    override fun showNoHorsesView() {
        noHorsesViewDashboardTab?.visibility = View.VISIBLE
    }

    override fun hideNoHorsesView() {
        noHorsesViewDashboardTab?.visibility = View.GONE
    }

    override fun showNoFiltersView() {
    }

    override fun hideNoFiltersView() {
    }

    override fun showNoHorsesMessage() {
        showMessage(getString(R.string.no_horses))
    }

    override fun stopRefreshing() {
        dashboardTabSwipeLayout?.isRefreshing = false
    }

    override fun clearHorsesList() {
        mHorseAdapter?.clearData()
    }

    /**
     * Each count is shown only when it is non-null. toInt truncates, so 12.7 shows as "12". A null
     * field leaves the view's previous text in place.
     */
    override fun onStatsDataLoaded(stats: Stats) {

        if (stats.numberOfHorses != null) {
            numberOfHorsesValue?.text = stats.numberOfHorses.toInt().toString()
        }

        if (stats.starts != null) {
            startsView?.text = stats.starts.toInt().toString()
        }

        if (stats.wins != null) {
            winsValue?.text = stats.wins.toInt().toString()
        }

        if (stats.timesInMoney != null) {
            timesInMoneyValue?.text = stats.timesInMoney.toInt().toString()
        }

        if (stats.purseMoneyEarned != null) {
            purseMoneyEarnedValue?.text = stats.purseMoneyEarnedPerStart.getCurrencyText('$')
        }

        // The percent label becomes visible only for a non-null, non-zero value. Otherwise its
        // visibility and text are left unchanged.
        if (stats.timesInMoneyPercent != null && stats.timesInMoneyPercent != 0.0) {
            timesInMoneyValuePercent.visibility = View.VISIBLE
            timesInMoneyValuePercent.text = "(" + stats.timesInMoneyPercent.getPercentTimes100() + ")"
        }

        if (stats.winsPercent != null && stats.winsPercent != 0.0) {
            winsValuePercent.visibility = View.VISIBLE
            winsValuePercent.text = "(" + stats.winsPercent.getPercentTimes100() + ")"
        }

        // The click listener is set again on every stats load, and each call replaces the previous
        // one. The host activity must implement UrlActionListener.
        purseMoneyEarnedPerStartInfoLayout.setOnClickListener {
            (activity as UrlActionListener).openBrowser("https://helpdesk.example/support/solutions/articles/what-does-purse-money-earned-mean-in-my-dashboard-")
        }
    }

    override fun showFiltersDialog() {
        // Stays false until the user toggles at least one item. Because of this, Apply with no
        // change just closes the dialog.
        var isSomethingWasChosen = false

        val availabilities = arrayListOf<Int>()

        activity?.applicationContext?.let { context ->
            val orangeColor = ContextCompat.getColor(context, R.color.orange)

            // The initial checked items come from the presenter. alwaysCallMultiChoiceCallback
            // makes the callback below fire on every toggle, not only on Apply.
            MaterialDialog.Builder(activity as Context)
                    .title(R.string.filters)
                    .items(R.array.filter_horses_array)
                    .itemsCallbackMultiChoice(mPresenter.getAvailabilityArrayForDialog())
                    { _, which, sequences ->
                        isSomethingWasChosen = true
                        // The list is rebuilt from scratch on each toggle. It reflects the current
                        // checked set, so items that were unchecked drop out.
                        availabilities.clear()

                        // Goes through indices 0 to which.lastIndex of the selected item texts and
                        // turns each text into an availability code with getHorseAvailability.
                        // Returning true lets the toggle stand.
                        val newAvailabilities = IntRange(0, which.lastIndex)
                                .map { sequences[it].toString() }
                                .map { it.getHorseAvailability() }
                                .filter { !availabilities.contains(it) }

                        newAvailabilities.forEach { availabilities.add(it) }
                        true
                    }
                    .onNegative { dialog, _ ->
                        dialog.dismiss()
                    }
                    .onNeutral { dialog, _ ->
                        dialog.dismiss()
                    }
                    .onPositive { dialog, _ ->
                        if (isSomethingWasChosen) {
                            // autoDismiss(false) keeps the dialog open here. With nothing checked,
                            // the user sees the message and can choose again instead of applying
                            // an empty filter.
                            if (availabilities.isEmpty()) {
                                showMessage(resources.getString(R.string.can_not_remove_all_categories))
                            } else {
                                // Updates the label adapter and the presenter together, so the
                                // shown labels match the filter being applied.
                                mFilterLabelAdapter.setData(availabilities)
                                mPresenter.setAvailabilityList(availabilities)
                                mPresenter.filterHorsesByAvailability()
                                dialog.dismiss()
                            }
                        } else {
                            dialog.dismiss()
                        }
                    }
                    .positiveText(R.string.apply)
                    .positiveColor(orangeColor)
                    .negativeText(android.R.string.cancel)
                    .negativeColor(ContextCompat.getColor(activity?.applicationContext!!, R.color.black))
                    .backgroundColor(ContextCompat.getColor(activity?.applicationContext!!, R.color.white))
                    .alwaysCallMultiChoiceCallback()
                    .autoDismiss(false)
                    .show()
        }
    }

    /**
     * The adapter is cleared before adding, so each load replaces the list instead of appending to
     * it. The labels are re-synced from the presenter's current list.
     */
    override fun onHorsesDataLoaded(horses: ArrayList<HorseViewModel>) {
        mHorseAdapter?.clearData()

        mFilterLabelAdapter.setData(mPresenter.getAvailabilityList())

        mHorseAdapter?.addAll(horses)
    }

    //endregion

    //region on Filters updated

    fun onFiltersUpdated(availabilityList: ArrayList<Int>) {
        mFilterLabelAdapter.setData(availabilityList)
        mPresenter.setAvailabilityList(availabilityList)

        // An empty list is allowed here, unlike in the dialog, and is routed to showNoFiltersView.
        if (availabilityList.isEmpty()) {
            showNoFiltersView()
        } else {
            hideNoFiltersView()
        }
    }

    fun filterHorses() {
        mPresenter.filterHorsesByAvailability()
    }

    //endregion

    override fun onRefresh() {
        mPresenter.setAvailabilityList(arrayListOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15))
        makeActiveLabel(allFilterLabel)
        hideNoFiltersView()
        hideNoHorsesView()

        mHorseAdapter?.clearData()

        mPresenter.init()
    }
}
