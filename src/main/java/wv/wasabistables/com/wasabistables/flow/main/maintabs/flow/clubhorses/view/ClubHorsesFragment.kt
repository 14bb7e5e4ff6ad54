/*
 * Shows club horses in a RecyclerView and drives loading through ClubHorsesPresenter, in one of
 * two modes picked by the fragment arguments. With no arguments it shows filter labels and
 * swipe-to-refresh. Each label stores an availability list and a home-bred flag in the presenter,
 * then reloads the list. With a "horses" argument it shows only the passed horses under a banner,
 * with filtering and refresh turned off. The presenter owns the current availability list and
 * reports back through the contract callbacks, so every filter change must update the presenter
 * before the next load request is built.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.fragment_club_horses.*

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.textColor

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.HorseViewModel
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.adapter.HorseMinSectionAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.contract.ClubHorsesContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.presenter.ClubHorsesPresenter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.adapters.FilterLabelAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.interfaces.FilterLabelListener
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * Acts as the contract's view and as the swipe-refresh listener, so a swipe calls onRefresh
 * directly.
 */
class ClubHorsesFragment : BaseMvpFragment<ClubHorsesContract.View, ClubHorsesPresenter>(), ClubHorsesContract.View, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created with the fragment so setupContent can give it to the row adapter and set its
     * availability list before the first load.
     */
    override var mPresenter: ClubHorsesPresenter = ClubHorsesPresenter()
    /**
     * Assigned only in setupContent; any callback that uses it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: HorseMinSectionAdapter
    private lateinit var manager: LinearLayoutManager
    /**
     * Item count for loadClubHorses; every club-horse request starts at offset 0 and asks for this
     * many.
     */
    private val amount = 1000
    /**
     * Created only in filter mode, so in the passed-horses mode every setData call on it is
     * skipped by the safe call.
     */
    private var mFilterLabelAdapter: FilterLabelAdapter? = null
    /**
     * In filter mode the host activity must implement FilterLabelListener, or the cast in
     * setupContent throws ClassCastException.
     */
    private lateinit var mFilterLabelListener: FilterLabelListener
    /**
     * These two drawables and two colours are resolved once in setupContent and used by
     * makeActiveLabel and disableAllLabels.
     */
    var selectedBackgroundLabel: Drawable? = null
    var defaultBackgroundLabel: Drawable? = null
    var whiteTextColor: Int = 0
    var orangeTextColor: Int = 0
    /**
     * Every assignment in this class stores 0; loadExHorses clears the adapter only while it is 0.
     */
    var exPage = 0

    companion object {
        /**
         * Passed to FilterLabelAdapter as the name of the screen that owns it.
         */
        var TAG: String = ClubHorsesFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(list: ArrayList<Horse>, memberShares: Int): ClubHorsesFragment =
                ClubHorsesFragment().apply {
                    // setupContent checks for the "horses" key to choose the passed-horses mode,
                    // so these keys must match the ones read there.
                    arguments = Bundle().apply {
                        putParcelableArrayList("horses", list)
                        putInt("member shares", memberShares)
                    }
                }
    }

    /**
     * Both navigation callbacks pass the work to the host activity, which must implement
     * FragmentListener; the horse profile opens with false as the second argument.
     */
    override fun openHorseProfile(horse: Horse) {
        (activity as FragmentListener).openHorseProfile(horse, false)
    }

    override fun openHorseGroupProfile(group: HorseGroup) {
        (activity as FragmentListener).openHorsesGroupProfile(group)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_club_horses, container, false)
    }

    /**
     * setHasOptionsMenu(true) is needed for onCreateOptionsMenu to be called. setupContent runs
     * after the view exists, because it reaches the views through the synthetic layout properties.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupContent()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_dashboard, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The layout manager and adapter are set up before the mode check, because both modes and all
     * later presenter callbacks write into the adapter.
     */
    private fun setupContent() {
        manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        horsesRecyclerViewCH.layoutManager = manager
        adapter = HorseMinSectionAdapter(activity)
        adapter.setPresenter(mPresenter)
        horsesRecyclerViewCH.adapter = adapter
        selectedBackgroundLabel = ContextCompat.getDrawable(App.context, R.drawable.rounded_border_8dp_orange)
        defaultBackgroundLabel = ContextCompat.getDrawable(App.context, R.drawable.rounded_pavement)
        whiteTextColor = ContextCompat.getColor(App.context, R.color.white)
        orangeTextColor = ContextCompat.getColor(App.context, R.color.orange)
        // Filter mode: there are no arguments, so all labels are wired up and the first load is
        // requested.
        if (arguments == null) {
            swipeLayoutCH?.setOnRefreshListener(this)
            mFilterLabelListener = activity as FilterLabelListener
            mFilterLabelAdapter = FilterLabelAdapter(activity, TAG, mFilterLabelListener)

            // Sets the default list before setupPagination, which reads it through
            // getAvailabilityStringForRequest.
            mPresenter.setAvailabilityList(arrayListOf(1, 8, 11, 13))

            // onRefresh sets this same list again and highlights this label, so the click only
            // needs to set the flag first.
            availableFilterLabel?.setOnClickListener {
                mPresenter.loadHomeBread = false
                mPresenter.setAvailabilityList(arrayListOf(1, 8, 11, 13))
                onRefresh()
            }
            // Each label below follows the same order: set the flag, set its availability list,
            // highlight itself, then reload. filterHorses clears the rows and requests again from
            // offset 0.
            activeFilterLabel?.setOnClickListener {
                mPresenter.loadHomeBread = false
                mPresenter.setAvailabilityList(arrayListOf(2, 12))
                makeActiveLabel(activeFilterLabel)
                filterHorses()
            }
            homeBredsFilterLabel?.setOnClickListener {
                // Only this label sets loadHomeBread to true. Every other label and onRefresh set
                // it back to false.
                mPresenter.loadHomeBread = true
                mPresenter.setAvailabilityList(
                        arrayListOf(
                                1,
                                2,
                                3,
                                4,
                                5,
                                6,
                                7,
                                8,
                                9,
                                10,
                                11,
                                12,
                                13,
                                14,
                                15
                        )
                )
                makeActiveLabel(homeBredsFilterLabel)
                filterHorses()
            }
            nonActiveFilterLabel?.setOnClickListener {
                mPresenter.loadHomeBread = false
                mPresenter.setAvailabilityList(
                        arrayListOf(
                                3,
                                4,
                                5,
                                7,
                                10,
                                15
                        )
                )
                makeActiveLabel(nonActiveFilterLabel)
                // This label loads through loadEx instead of loadClubHorses. Its results arrive in
                // onExHorsesLoaded and are appended, not replacing the rows.
                loadExHorses()

            }
            breedingFilterLabel?.setOnClickListener {
                mPresenter.loadHomeBread = false
                mPresenter.setAvailabilityList(
                        arrayListOf(
                                6, 14
                        )
                )
                makeActiveLabel(breedingFilterLabel)
                filterHorses()
            }
            stallionsFilterLabel?.setOnClickListener {
                mPresenter.loadHomeBread = false
                mPresenter.setAvailabilityList(
                        arrayListOf(
                                9
                        )
                )
                makeActiveLabel(stallionsFilterLabel)
                filterHorses()
            }
            // First load in filter mode, using the default availability list set above.
            setupPagination()
        } else if (arguments != null && requireArguments().containsKey("horses")) {
            // Passed-horses mode: refresh and filters are turned off and the banner is shown
            // instead.
            swipeLayoutCH?.setEnabled(false)
            filtersLayoutCH?.visibility = View.GONE
            banner?.visibility = View.VISIBLE
            nameBanner?.text = "Racing Opportunity"
            cImage?.setColorFilter(ContextCompat.getColor(App.context, R.color.black))
            image?.setImageDrawable(ContextCompat.getDrawable(App.context, R.drawable.ic_racing_opp_white))
            // If the list is missing, forEach is skipped and an empty list is shown.
            val list = requireArguments().getParcelableArrayList<Horse>("horses")
            val shares = requireArguments().getInt("member shares")
            // Each horse is wrapped in a HorseViewModel with viewType 3. It gets its own new
            // HorseGroup whose memberShares is the shares value from the arguments.
            val mutableList = mutableListOf<HorseViewModel>()
            list?.forEach {
                val m = HorseViewModel()
                m.horse = it
                val group = HorseGroup()
                group.memberShares = shares
                m.horse?.group = group
                m.viewType = 3
                mutableList.add(m)
            }
            // No presenter request is made here. The list goes straight to onDataLoaded; the cast
            // works because mutableListOf builds an ArrayList on the JVM.
            onDataLoaded(mutableList as ArrayList<HorseViewModel>)
        }
    }

    /**
     * Hides the empty-state views and clears the rows while exPage is 0. It then asks the
     * presenter for items 0 to 150 using the current availability string.
     */
    private fun loadExHorses() {
        hideNoFiltersView()
        hideNoHorsesView()
        if (exPage == 0) adapter.clearData()
        mPresenter.loadEx(
                0,
                150,
                mPresenter.getAvailabilityStringForRequest()
        )
    }

    /**
     * Resets every label to the default look and then highlights the given one. If the label is
     * null, no label stays highlighted.
     */
    private fun makeActiveLabel(label: TextView?) {
        disableAllLabels()
        label?.textColor = whiteTextColor
        label?.backgroundDrawable = selectedBackgroundLabel
    }

    private fun disableAllLabels() {
        availableFilterLabel?.backgroundDrawable = defaultBackgroundLabel
        availableFilterLabel?.textColor = orangeTextColor
        homeBredsFilterLabel?.backgroundDrawable = defaultBackgroundLabel
        homeBredsFilterLabel?.textColor = orangeTextColor
        activeFilterLabel?.backgroundDrawable = defaultBackgroundLabel
        activeFilterLabel?.textColor = orangeTextColor
        nonActiveFilterLabel?.backgroundDrawable = defaultBackgroundLabel
        nonActiveFilterLabel?.textColor = orangeTextColor
        breedingFilterLabel?.backgroundDrawable = defaultBackgroundLabel
        breedingFilterLabel?.textColor = orangeTextColor
        stallionsFilterLabel?.backgroundDrawable = defaultBackgroundLabel
        stallionsFilterLabel?.textColor = orangeTextColor
    }

    /**
     * Makes a single request from offset 0 for amount items; nothing here asks for later pages.
     */
    private fun setupPagination() {
        mPresenter.loadClubHorses(0, amount, mPresenter.getAvailabilityStringForRequest())
    }

    /**
     * Builds a multi-choice dialog with the presenter's current selection pre-checked.
     * autoDismiss(false) leaves closing to the button handlers. alwaysCallMultiChoiceCallback runs
     * the choice callback on every toggle, so availabilities always holds the latest selection.
     */
    private fun showFiltersDialog() {
        val availabilities = arrayListOf<Int>()
        var isSomethingWasChosen = false
        activity?.applicationContext?.let {
            MaterialDialog.Builder(this!!.activity as Context)
                    .title(R.string.filters)
                    .items(R.array.new_filter_horses_array)
                    .itemsCallbackMultiChoice(mPresenter.getAvailabilityArrayForDialog(), MaterialDialog.ListCallbackMultiChoice { _, integers, sequences ->
                        isSomethingWasChosen = true
                        availabilities.clear()
                        // integers and sequences line up by position, so each selected item's text
                        // is turned into an availability code. Duplicates are skipped, so two
                        // items that give the same code add it once.
                        for (i in 0..integers.lastIndex) {
                            val horseAvailability = getHorseAvailability(sequences[i].toString())
                            if (!availabilities.contains(horseAvailability))
                                availabilities.add(horseAvailability)
                        }
                        true
                    })
                    .onNegative { dialog, _ -> dialog?.dismiss() }
                    .onNeutral { dialog, _ -> dialog?.dismiss() }
                    .onPositive { dialog, _ ->
                        if (isSomethingWasChosen) {
                            if (availabilities.isEmpty()) {
                                showMessage(resources.getString(R.string.can_not_remove_all_categories))
                            } else {
                                mFilterLabelAdapter?.setData(availabilities)
                                mPresenter.setAvailabilityList(availabilities)
                                filterHorses()
                                dialog.dismiss()
                            }

                        } else {
                            dialog.dismiss()
                        }
                    }
                    .positiveText(R.string.apply)
                    .positiveColor(ContextCompat.getColor(activity?.applicationContext!!, R.color.orange))
                    .negativeText(android.R.string.cancel)
                    .negativeColor(ContextCompat.getColor(activity?.applicationContext!!, R.color.black))
                    .backgroundColor(ContextCompat.getColor(activity?.applicationContext!!, R.color.white))
                    .alwaysCallMultiChoiceCallback()
                    .autoDismiss(false)
                    .show()
        }
    }

    /**
     * Never stores an empty list: an empty input becomes [1]. Labels and presenter are updated,
     * but no reload is started.
     */
    fun onFiltersUpdated(availabilityList: ArrayList<Int>) {
        if (availabilityList.isEmpty()) {
            mFilterLabelAdapter?.setData(arrayListOf(1))
            mPresenter.setAvailabilityList(arrayListOf(1))
        } else {
            mFilterLabelAdapter?.setData(availabilityList)
            mPresenter.setAvailabilityList(availabilityList)
        }
    }

    /**
     * Resets exPage and the empty-state views, clears the rows, and requests the first block again
     * with the presenter's current availability list.
     */
    fun filterHorses() {
        exPage = 0
        hideNoFiltersView()
        hideNoHorsesView()
        adapter.clearData()
        setupPagination()
    }

    /**
     * Replaces the rows instead of appending, so a late response overwrites whatever is shown. It
     * also syncs the label adapter with the presenter's list.
     */
    override fun onDataLoaded(data: ArrayList<HorseViewModel>) {
        mFilterLabelAdapter?.setData(mPresenter.getAvailabilityList())
        adapter.clearData()
        adapter.addAll(data)
    }

    /**
     * Appends through addExAll without clearing, because loadExHorses already cleared the rows
     * before the request.
     */
    override fun onExHorsesLoaded(data: ArrayList<HorseViewModel>) {
        mFilterLabelAdapter?.setData(mPresenter.getAvailabilityList())
        adapter.addExAll(data)
        exPage = 0
    }

    /**
     * Hides both the progress bar and the swipe spinner, so either way of starting a load is ended
     * by this one call.
     */
    override fun stopRefreshing() {
        progressBarCH.visibility = View.GONE
        swipeLayoutCH?.isRefreshing = false
    }

    override fun clearList() {
        adapter.clearData()
    }

    override fun showProgress() {
        progressBarCH.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBarCH.visibility = View.GONE
    }

    /**
     * Shown by the presenter when nothing matches. Every reload path hides it again before
     * requesting.
     */
    override fun showNoHorsesView() {
        noHorsesViewCH?.visibility = View.VISIBLE
    }

    override fun showNoFiltersView() {
    }

    override fun hasLoadedAllItems(b: Boolean) {
        //do nothing
    }

    override fun hideNoHorsesView() {
        noHorsesViewCH?.visibility = View.GONE
    }

    override fun hideNoFiltersView() {
        //do nothing
    }

    /**
     * Puts filter mode back to its default state: the home-bred flag off, the Available label
     * highlighted and the default availability list. It then clears the rows and reloads from
     * offset 0. Swipes and the Available label both call it.
     */
    override fun onRefresh() {
        exPage = 0
        mPresenter.loadHomeBread = false
        makeActiveLabel(availableFilterLabel)
        hideNoFiltersView()
        hideNoHorsesView()
        mPresenter.setAvailabilityList(arrayListOf(1, 8, 11, 13))
        adapter.clearData()
        setupPagination()
    }
}
