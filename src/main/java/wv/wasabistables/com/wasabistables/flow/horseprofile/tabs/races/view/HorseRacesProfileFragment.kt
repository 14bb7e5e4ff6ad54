/*
 * Shows one horse's races as a scrolling list, with an upcoming-race header pinned above it. The
 * horse arrives as a parcelable under the "horse" argument key. onViewCreated builds the list,
 * caches the status backgrounds, gives the presenter to the adapter and only then asks the
 * presenter to load. The presenter answers through the contract methods: progress and empty-view
 * toggles, onDataLoaded for the rows and setupHeaderView for the header. Every callback looks its
 * views up through requireView, so it must arrive while the fragment's view exists.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.races.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.jvm.JvmStatic

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getActiveIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableYearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.getBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getClaimedAwayStr
import wv.wasabistables.com.wasabistables.common.extensions.getCompletedIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.getDeceasedStr
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.getInBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getRacingStr
import wv.wasabistables.com.wasabistables.common.extensions.getRetiredStr
import wv.wasabistables.com.wasabistables.common.extensions.getSoldAwayStr
import wv.wasabistables.com.wasabistables.common.extensions.getYearlingStr
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.races.contract.HorseRacesProfileContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.races.presenter.HorseRacesProfilePresenter
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.recentraces.adapters.RecentRacesAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * Implements its own contract View, so the presenter can drive this fragment directly.
 */
class HorseRacesProfileFragment : BaseMvpFragment<HorseRacesProfileContract.View, HorseRacesProfilePresenter>(),
    HorseRacesProfileContract.View {

    /**
     * Assigned only in onViewCreated, so an onDataLoaded call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: RecentRacesAdapter

    /**
     * Status-label backgrounds, filled once in onViewCreated; each stays null if the fragment had
     * no activity at that moment.
     */
    private var orangeColor: Drawable? = null
    private var greenColor: Drawable? = null
    private var greyColor: Drawable? = null
    private var activeBroodmare: Drawable? = null
    private var inactiveBroodmare: Drawable? = null
    private var stallionColor: Drawable? = null
    private var yearling: Drawable? = null
    private var availableYearling: Drawable? = null
    private var availableFoal: Drawable? = null
    private var activeFoal: Drawable? = null


    companion object {
        /**
         * Class simple name, usable as a fragment-manager tag.
         */
        var TAG: String = HorseRacesProfileFragment::class.java.simpleName
        @JvmStatic
        fun newInstance(horse: Horse?): HorseRacesProfileFragment {
            val fragment = HorseRacesProfileFragment()
            val args = Bundle()
            args.putParcelable("horse", horse)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Built together with the fragment, so it exists before onViewCreated hands it to the adapter.
     */
    override var mPresenter: HorseRacesProfilePresenter = HorseRacesProfilePresenter()
    /**
     * Fills the header from values the presenter has already formatted; link, available, name and
     * logo may each be null.
     */
    override fun setupHeaderView(
        date: String,
        track: String,
        link: String?,
        available: Int?,
        name: String?,
        logo: String?
    ) {
        requireView().findViewById<TextView>(R.id.dateTextViewUpcomingRace)?.text = date
        requireView().findViewById<TextView>(R.id.trackTextViewUpcomingRace)?.text = track
        requireView().findViewById<TextView>(R.id.horsesTextViewUpcomingRace)?.text = name
        // Uses the application context and shows the placeholder drawable while the logo loads or
        // when it cannot.
        activity?.applicationContext?.let {
            ImageHelper.load(
                it,
                logo,
                requireView().findViewById<CircleImageView>(R.id.horsePictureImageViewUpcomingRace),
                ContextCompat.getDrawable(it, R.drawable.horse_placeholder),
                null
            )
        }
        // The status label is only touched when the availability code is known and the green and
        // orange drawables were loaded; otherwise it keeps whatever it showed before.
        if (available != null && greenColor != null && orangeColor != null) {
            // Maps the numeric code to a label; the when below compares that label with each known
            // string, and the first equal branch picks the background.
            val horseAvailability = getHorseAvailability(available)
            requireView().findViewById<TextView>(R.id.statusHorse)?.text = horseAvailability
            // A label matching no branch still gets its text set above but keeps its previous
            // background.
            when (horseAvailability) {
                getAvailableStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = greenColor
                }

                getRacingStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = orangeColor
                }

                // Claimed away, retired, sold away and completed foal all share the light-grey
                // border.
                getClaimedAwayStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = greyColor
                }

                getRetiredStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = greyColor
                }

                getSoldAwayStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = greyColor
                }

                getBroodmareStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = activeBroodmare
                }

                getInBroodmareStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = inactiveBroodmare
                }

                // The deceased label reuses the inactive broodmare drawable, which is built from
                // the same light-grey resource as greyColor.
                getDeceasedStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = inactiveBroodmare
                }

                getAvailableYearlingStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = availableYearling
                }

                getYearlingStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = yearling
                }

                getAvailableIndividualFoalStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = availableFoal
                }

                getActiveIndividualFoalStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = activeFoal
                }

                getCompletedIndividualFoalStr() -> {
                    requireView().findViewById<TextView>(R.id.statusHorse)?.background = greyColor
                }
            }
        }
        // A non-empty link makes the live-feed frame open it in a browser; the cast assumes the
        // host activity is HorseProfileActivity and throws otherwise.
        if (link != null && link.isNotEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.liveFeedLayoutUpcomingRace).setOnClickListener {
                (activity as HorseProfileActivity).openBrowser(link)
            }
        } else {
            // The frame's listener is cleared so a link from an earlier call does not stay
            // clickable. The image instead tells the user no feed exists.
            requireView().findViewById<FrameLayout>(R.id.liveFeedLayoutUpcomingRace).setOnClickListener(null)
            requireView().findViewById<ImageView>(R.id.liveFeedImageViewUpcomingRace).setOnClickListener {
                showMessage(getString(R.string.sorry_live_feed_is_not_available_for_this_race))
            }
        }
    }

    /**
     * Only toggles the placeholder text; the list itself is left as it is.
     */
    override fun showEmptyView() {
        requireView().findViewById<TextView>(R.id.evRecentRaces)?.visibility = View.VISIBLE
    }

    override fun hideEmptyView() {
        requireView().findViewById<TextView>(R.id.evRecentRaces)?.visibility = View.GONE
    }

    /**
     * findViewById tolerates a missing view here, but requireView still throws if the fragment has
     * no view.
     */
    override fun hideProgress() {
        requireView().findViewById<ProgressBar?>(R.id.progress)?.setVisibility(View.GONE)
    }

    override fun showProgress() {
        requireView().findViewById<ProgressBar?>(R.id.progress)?.setVisibility(View.VISIBLE)
    }

    /**
     * Replaces rather than appends, so a refresh never duplicates rows. An empty list leaves the
     * adapter empty; whether the empty view shows is up to the presenter.
     */
    override fun onDataLoaded(list: ArrayList<Race>) {
        mAdapter.clearData()
        mAdapter.addAll(list)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_horse_profile_races, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager and adapter are set before the header is attached, since the header
        // library reads the RecyclerView's layout manager when attaching.
        requireView().findViewById<RecyclerView>(R.id.rvHorseRaces)
            .setLayoutManager(LinearLayoutManager(getActivity()))
        mAdapter = RecentRacesAdapter(getActivity())
        requireView().findViewById<RecyclerView>(R.id.rvHorseRaces).setAdapter(mAdapter)
        requireView().findViewById<RecyclerViewHeader>(R.id.headerUpcomingRace)
            .attachTo(requireView().findViewById<RecyclerView>(R.id.rvHorseRaces))
        // All backgrounds come from the application context and are built before any load starts,
        // so they are ready when setupHeaderView runs.
        orangeColor = activity?.applicationContext?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.rounded_border_4dp_orange
            )
        }
        greenColor =
            activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_green) }
        greyColor =
            activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey) }
        activeBroodmare =
            activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_blue) }
        inactiveBroodmare =
            activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey) }
        stallionColor =
            activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_yellow) }
        yearling =
            activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_d_purple) }
        availableYearling =
            activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_purple) }
        availableFoal =
            activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_green) }
        activeFoal =
            activity?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_d_green) }
        // The adapter gets the same presenter instance that drives this view.
        mAdapter.setPresenterHorseProfile(mPresenter)
        // Without arguments or without the "horse" key, nothing is loaded and the list stays
        // empty.
        val args = arguments
        if (args != null) {
            if (args.containsKey("horse")) {
                val horseModel = args.getParcelable<Horse>("horse")
                // Loading starts last, after the adapter and drawables exist, so callbacks
                // arriving immediately find everything initialised.
                mPresenter.loadData(horseModel)
            }
        }
    }

    /**
     * Reloads for the given horse through the same presenter path; call it only while the view
     * exists, because the callbacks need requireView.
     */
    fun onRefresh(horse: Horse) {
        mPresenter.loadData(horse)
    }

}
