/*
 * Shows upcoming races either as a month calendar with the races of a chosen day, or as a plain
 * list of future events, and leaves the filtering itself to UpcomingRacesPresenter. Races come in
 * one at a time through addEventToList into mFullList, and loadEventsFinished hands the whole list
 * back to the presenter. Every later filter (day click, picked date, future events) passes
 * mFullList to the presenter, and the results come back through onDataLoaded or onNewDataLoaded
 * into the adapter. Calendar dots are rebuilt in highlight and then drawn by loadCalendarDots.
 * calVisibility decides whether a refresh reloads today's data or the future list. A tapped
 * location string is geocoded by a service whose answer reaches AddressResultReceiver.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.view

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.github.sundeepk.compactcalendarview.domain.Event

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_upcoming_races.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.baselayer.activity.BaseActivity
import wv.wasabistables.com.wasabistables.common.extensions.formatMMMyyyy
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.services.GeocodeAddressIntentService
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.adapters.UpcomingRacesAdapter
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.contract.UpcomingRacesContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model.CalendarRace
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.presenter.UpcomingRacesPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.view.MapsActivity
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * The ViewPager page callbacks at the end are left empty, so only the swipe, date picker and
 * calendar listeners drive this fragment.
 */
class UpcomingRacesFragment : BaseMvpFragment<UpcomingRacesContract.View, UpcomingRacesPresenter>(), UpcomingRacesContract.View, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener, CalendarDatePickerDialogFragment.OnDateSetListener, CompactCalendarView.CompactCalendarViewListener {

    companion object {
        var TAG: String = UpcomingRacesFragment::class.java.simpleName
    }

    /**
     * Assigned in onViewCreated, so any method that touches the adapter needs the view to exist
     * first.
     */
    private lateinit var mAdapter: UpcomingRacesAdapter
    private var mProgress: ProgressDialog? = null
    /**
     * Built in onViewCreated with no handler, so results are delivered on whatever thread sends
     * them; the receiver therefore moves UI work with runOnUiThread.
     */
    private var mResultReceiver: AddressResultReceiver? = null
    /**
     * The master list that every filter reads from; addEventToList appends without checking for
     * duplicates, and only clearRacesList empties it.
     */
    private val mFullList: ArrayList<CalendarRace> = ArrayList()
    /**
     * Dot events for the calendar, refilled by clearDotsList and saveCalendarDot and applied only
     * when loadCalendarDots runs.
     */
    private val highlight: ArrayList<Event> = ArrayList()
    override var mPresenter: UpcomingRacesPresenter = UpcomingRacesPresenter(this)
    /**
     * True while the calendar is shown; it starts true and is flipped only by the two visibility
     * methods, and onRefresh and setUserVisibleHint branch on it.
     */
    var calVisibility = true
    private val FRAG_TAG_DATE_PICKER: String = "dateTimePick"
    /**
     * Last day chosen in the picker, used to preselect the picker the next time it opens.
     */
    private var currentlySelectedDate: MonthAdapter.CalendarDay = MonthAdapter.CalendarDay()

    override fun loadEventsFinished() {
        mPresenter.onDataLoaded(mFullList)
    }

    override fun addEventToList(calEvent: CalendarRace) {
        mFullList.add(calEvent)
    }

    override fun onDayClick(dateClicked: Date?) {
        // The adapter is cleared before filtering, so the matching races the presenter returns
        // through onDataLoaded or onNewDataLoaded replace the old day's rows.
        updateToolbarDate(formatMMMyyyy.format(dateClicked))
        mAdapter.clearData()
        showProgress()
        mPresenter.onDayClick(mFullList, dateClicked)
        hideProgress()
    }

    override fun onMonthScroll(firstDayOfNewMonth: Date?) {
        // Scrolling months only changes the toolbar title; the list still shows the last clicked
        // day.
        val eventDate = formatMMMyyyy.format(firstDayOfNewMonth)
        updateToolbarDate(eventDate)
    }

    override fun loadCalendarDots() {
        // The calendar is reset to today only while it is shown, and the toolbar title set only
        // while the races tab is the one on screen; dots are replaced either way.
        if (calView?.visibility == View.VISIBLE) {
            calView?.setFirstDayOfWeek(Calendar.getInstance().firstDayOfWeek)
            calView?.setUseThreeLetterAbbreviation(true)
            calView?.setCurrentDate(Date())
            if (parentFragment?.userVisibleHint == true) setToolbarTitle(formatMMMyyyy.format(Date()))
        }
        calView?.removeAllEvents()
        calView?.addEvents(highlight)
        calView?.invalidate()
        // The listener is set again on each load, so day clicks and month scrolls come back to
        // this fragment.
        calView?.setListener(this)
    }

    override fun clearDotsList() {
        highlight.clear()
    }

    override fun saveCalendarDot(millis: Long) {
        // Start and end are the same millis, so each dot marks a single instant; Color.parseColor
        // throws IllegalArgumentException if the constant is not a valid colour string.
        val colorEvent = Color.parseColor(Constants.ORANGE)
        highlight.add(Event(colorEvent, millis, millis))
    }

    /**
     * Returns the live list, not a copy, so changes by the caller affect all later filtering.
     */
    fun getMFullList(): ArrayList<CalendarRace> {
        return mFullList
    }

    // Receives the geocoding result and opens the map for the resolved location.
    inner class AddressResultReceiver(handler: Handler?) : ResultReceiver(handler) {
        val hand = handler
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            super.onReceiveResult(resultCode, resultData)
            // Only SUCCESS_RESULT can open the map; any other code shows the not-found message.
            // SUCCESS_RESULT with no bundle does nothing.
            if (resultCode == Constants.SUCCESS_RESULT) {
                if (resultData != null) {
                    val addressStreet = resultData.getParcelable<Address?>(Constants.RESULT_ADDRESS)
                    // A zero coordinate counts as not found; for example, an address at latitude
                    // 0.0 shows the message rather than opening the map.
                    if (addressStreet == null || addressStreet.latitude == 0.0 || addressStreet.longitude == 0.0) {
                        // Here run is Kotlin's scope function on the handler, so the block runs at
                        // once; the switch to the main thread comes from runOnUiThread.
                        hand.run {
                            activity?.runOnUiThread {
                                showMessage("We cannot find this location.")
                            }
                        }
                    } else {
                        showMaps(addressStreet.latitude, addressStreet.longitude)
                    }
                }
            } else {
                hand.run {
                    activity?.runOnUiThread {
                        showMessage("We cannot find this location.")
                    }
                }
            }
        }

        /**
         * If the fragment has no activity, nothing starts.
         */
        private fun showMaps(latitude: Double, longitude: Double) {
            activity?.startActivity(
                Intent(activity, MapsActivity::class.java)
                    .putExtra(Constants.lat, latitude)
                    .putExtra(Constants.long, longitude)
            )
        }
    }

    /**
     * Null or empty text is ignored; otherwise the service is asked to geocode by name and replies
     * to mResultReceiver.
     */
    override fun showLocation(loc: String?) {
        if (!loc.isNullOrEmpty()) {
            val intent = Intent(activity, GeocodeAddressIntentService::class.java)
            intent.putExtra(Constants.RECEIVER, mResultReceiver)
            intent.putExtra(Constants.FETCH_TYPE_EXTRA, Constants.USE_ADDRESS_NAME)
            intent.putExtra(Constants.LOCATION_NAME_DATA_EXTRA, loc.toString())
            activity?.startService(intent)
        }
    }

    /**
     * The day comes from the dialog's selectedDay rather than the year, month and day arguments; a
     * null dialog does nothing.
     */
    override fun onDateSet(dialog: CalendarDatePickerDialogFragment?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        dialog?.apply {
            currentlySelectedDate = this.selectedDay
            showSelectedDate(Date(currentlySelectedDate.dateInMillis))
        }
    }

    private fun updateToolbarDate(date: String) {
        setToolbarTitle("Races / $date")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upcoming_races, container, false)
    }

    /**
     * The adapter must exist before it is given the presenter and attached to the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayoutUpcomingRaces?.setOnRefreshListener(this)
        recyclerViewUpcomingRaces.setHasFixedSize(true)
        recyclerViewUpcomingRaces.layoutManager = LinearLayoutManager(activity)
        mAdapter = UpcomingRacesAdapter(activity)
        recyclerViewUpcomingRaces.adapter = mAdapter
        mAdapter.setPresenter(mPresenter)
        mResultReceiver = AddressResultReceiver(null)
    }

    /**
     * Acts only when the calendar is hidden; because calVisibility becomes true first, the
     * onRefresh call reloads today's races.
     */
    fun showCalendar() {
        hideNoRacesView()
        if (calContent.visibility == View.GONE) {
            calContent.visibility = View.VISIBLE
            calVisibility = true
            onRefresh()
        }
    }

    /**
     * Unlike the public version, this does not refresh; it always sets the title (without the
     * "Races / " prefix) and moves the calendar to the date.
     */
    private fun showCalendar(date: Date) {
        hideNoRacesView()
        if (calContent?.visibility == View.GONE) {
            calContent?.visibility = View.VISIBLE
            calVisibility = true
        }
        setToolbarTitle(formatMMMyyyy.format(date))
        calView?.setCurrentDate(date)
    }

    /**
     * Acts only when the calendar is shown, switching the list to future events from mFullList.
     */
    fun hideCalendar() {
        hideNoRacesView()
        if (calContent.visibility == View.VISIBLE) {
            calContent.visibility = View.GONE
            calVisibility = false
            hideProgress()
            showFutureEvents()
        }
    }

    fun showDateSelection() {
        // The presenter returns both the dialog and the Calendar to preselect, built from
        // currentlySelectedDate.
        val (datePicker, date) = mPresenter.pairDateSelectDialog(currentlySelectedDate)
        datePicker.setPreselectedDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        datePicker.show((activity as BaseActivity).supportFragmentManager, FRAG_TAG_DATE_PICKER)
    }

    private fun showFutureEvents() {
        mPresenter.showFutureEvents(mFullList)
        swipeRefreshLayoutUpcomingRaces?.isRefreshing = false
    }

    /**
     * Old rows go first, then the calendar jumps to the date, and the presenter filters mFullList
     * for that day.
     */
    private fun showSelectedDate(date: Date) {
        mAdapter.clearData()
        hideNoRacesView()
        showCalendar(date)
        mPresenter.showSelectedDate(date, mFullList)
        swipeRefreshLayoutUpcomingRaces.isRefreshing = false
    }

    /**
     * Reloads only when the page becomes visible, choosing today's data or the future list by
     * calVisibility; becoming hidden does nothing here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (calVisibility) {
                mPresenter.getAllForToday()
            } else {
                showFutureEvents()
            }
        }
    }

    override fun onDataLoaded(data: ArrayList<CalendarRace>) {
        // Appends without clearing, so callers that want fresh rows clear the adapter first.
        mAdapter.addAll(data)
    }

    override fun onNewDataLoaded(data: ArrayList<CalendarRace>) {
        // An empty result shows the no-races text, which also clears the adapter, so stale rows
        // never stay beside it.
        if (data.isEmpty()) {
            showNoRacesView()
        }
        else {
            hideNoRacesView()
            mAdapter.clearData()
            mAdapter.addAll(data)
        }
    }

    override fun showProgress() {
        progressBarUpcomingRaces?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBarUpcomingRaces?.visibility = View.GONE
    }

    override fun showNoRacesView() {
        mAdapter.clearData()
        noRacesTextViewUpcomingRaces?.visibility = View.VISIBLE
    }

    override fun hideNoRacesView() {
        noRacesTextViewUpcomingRaces?.visibility = View.GONE
    }

    override fun stopRefreshing() {
        progressBarUpcomingRaces?.visibility = View.GONE
        swipeRefreshLayoutUpcomingRaces?.isRefreshing = false
    }

    /**
     * Empties both the master list and the shown rows, so any filter run before new races arrive
     * finds nothing.
     */
    override fun clearRacesList() {
        mFullList.clear()
        mAdapter.clearData()
    }

    override fun onRefresh() {
        // Rows are cleared in both modes; in calendar mode the presenter reloads today, otherwise
        // the spinner and refresh indicator stop before the future list is rebuilt.
        mAdapter.clearData()
        if (calVisibility) {
            mPresenter.getAllForToday()
        } else {
            hideProgress()
            swipeRefreshLayoutUpcomingRaces?.isRefreshing = false
            showFutureEvents()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

    }
}
