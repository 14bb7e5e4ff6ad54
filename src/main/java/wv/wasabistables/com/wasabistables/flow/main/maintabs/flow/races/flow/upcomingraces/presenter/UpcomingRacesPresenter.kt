/*
 * Loads past and upcoming races plus general events for a calendar screen, turns each item into a
 * CalendarRace, and filters those entries by day for display. getAllForToday chains two requests:
 * the past-races request is sent first, and the upcoming-races request is sent from inside its
 * success callback. Both replies feed the same view lists and calendar dots, and the result is
 * then narrowed to today through onDayClick. The day and future filters walk a full list supplied
 * by the caller and push the matching subset to the view through onNewDataLoaded. The presenter
 * also builds the date picker bound to the fragment and opens links in WebViewActivity.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.presenter

import android.content.Context
import android.content.Intent

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter

import java.util.Calendar
import java.util.Date

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.activity.WebViewActivity
import wv.wasabistables.com.wasabistables.common.extensions.compareDateFormatter
import wv.wasabistables.com.wasabistables.common.extensions.getConvertedMillisFromApiDate
import wv.wasabistables.com.wasabistables.common.extensions.getDateFormatMMMyyyydd
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDate
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDateAndTime
import wv.wasabistables.com.wasabistables.common.extensions.validateUrl
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.contract.UpcomingRacesContract
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model.CalendarRace
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.view.UpcomingRacesFragment
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.response.upcomingeventsresp.EventsItem
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.response.upcomingeventsresp.RacesItem
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * Keeps the fragment itself as well as the MVP view. The fragment supplies the picker listener,
 * string resources, the hosting activity for intents, and the accumulated full list read by
 * getMFullList.
 */
class UpcomingRacesPresenter(private val fragment: UpcomingRacesFragment) :
        BaseMvpPresenterImpl<UpcomingRacesContract.View>(), UpcomingRacesContract.Presenter {

    /**
     * The upcoming request runs only after the past-races reply arrives successfully. If the first
     * request fails, only its error handling runs and no upcoming data is requested.
     */
    fun getAllForToday() {
        mView?.showProgress()

        // All three bounds are truncated to local midnight, so the two windows meet at the start
        // of today. Called at 15:20, the past window ends at today 00:00 and the upcoming window
        // starts at that same instant. The other two bounds lie two years before and two years
        // after.
        val now = DateTime().withTimeAtStartOfDay()
        val yearAgo = DateTime().minusYears(2).withTimeAtStartOfDay()
        val yearFromNow = DateTime().plusYears(2).withTimeAtStartOfDay()

        // Past races are loaded first, upcoming races and events are requested afterwards
        BaseApiManager.recentRaces(0, 10000,
                yearAgo.toString(),
                now.toString())
                .doOnError {
                    // doOnError only adds side effects here. In RxJava the error still travels on
                    // to the GeneralErrorHandler passed to subscribe, so both run.
                    mView?.showMessage(it.toString())
                    mView?.hideProgress()
                    mView?.stopRefreshing()
                }
                .subscribe({
                    // Lists are cleared on every past-races reply, before anything is
                    // added. Upcoming entries are appended afterwards to the same lists, so the
                    // two responses must stay in this order.
                    mView?.clearRacesList()
                    mView?.clearDotsList()
                    // An unsuccessful reply leaves both lists cleared. The upcoming request below
                    // is still sent.
                    if (it.success) {

                        // Only the races loop sits inside this check; events are handled whether
                        // or not the response has races.
                        if (!it.races.isNullOrEmpty()){

                            it.races?.forEach {
                                if (it.date != null){
                                    // Past race dates go straight into the Joda DateTime
                                    // constructor in the default zone. Events and upcoming races
                                    // are converted through getConvertedMillisFromApiDate instead.
                                    mView?.saveCalendarDot(DateTime(it.date, DateTimeZone.getDefault()).millis)
                                    // Races without a date get neither a dot nor a list entry.
                                    mView?.addEventToList(filterRace(it))
                                }
                            }
                        }

                        it.events?.forEach {
                            if (it?.startDate != null) {
                                // The dot is added only when conversion yields a value. The list
                                // entry below is added either way, so an event can be listed
                                // without a matching dot.
                                val date = getConvertedMillisFromApiDate(it.startDate)
                                if (date != null) {
                                    mView?.saveCalendarDot(date)
                                }
                                mView?.addEventToList(filterGeneralWVSEvent(it))
                            }
                        }
                    }

                    // Nesting this request inside the success callback is what makes upcoming
                    // entries land after the past ones in the lists cleared above.
                    BaseApiManager.upcomingRaces(0, 10000,
                            now.toString(),
                            yearFromNow.toString())
                            .doOnError {
                                mView?.showMessage(it.toString())
                                mView?.hideProgress()
                                mView?.stopRefreshing()
                            }
                            .subscribe({
                                if (it.success) {
                                    it.races?.forEach {
                                        if (it.date != null){
                                            // Upcoming race dates follow the same rule as events:
                                            // a failed conversion skips the dot but still adds the
                                            // entry.
                                            val date = getConvertedMillisFromApiDate(it.date)
                                            if (date != null){
                                                mView?.saveCalendarDot(date)
                                            }
                                            mView?.addEventToList(filterUpcomingRace(it))
                                        }
                                    }

                                    it.events?.forEach {
                                        if (it?.startDate != null) {
                                            val date = getConvertedMillisFromApiDate(it.startDate)
                                            if (date != null) {
                                                mView?.saveCalendarDot(date)
                                            }
                                            mView?.addEventToList(filterGeneralWVSEvent(it))
                                        }
                                    }
                                }
                                // The refresh indicators are stopped and the dots and events are
                                // finalised before today's filter is applied, so the view holds
                                // the complete data set when onDayClick narrows it.
                                mView?.hideProgress()
                                mView?.stopRefreshing()
                                mView?.loadCalendarDots()
                                mView?.loadEventsFinished()

                                // Runs only after both requests completed without error. It
                                // narrows the accumulated full list to today's entries, so the
                                // screen opens on the current day.
                                onDayClick(fragment.getMFullList(), now.toDate())
                            }, GeneralErrorHandler(mView, false))

                }, GeneralErrorHandler(mView, false))
    }

    /**
     * Maps an event into the shared CalendarRace shape. The event title fills horseName, and every
     * horse-specific field stays null. The non-null assertion holds for the callers above, which
     * pass only items whose startDate is non-null.
     */
    private fun filterGeneralWVSEvent(eventsItem: EventsItem?): CalendarRace {
        return CalendarRace(
                horseName = eventsItem?.title,
                horseLogo = null,
                raceDate = getFormattedDateAndTime(eventsItem?.startDate),
                track = eventsItem?.location,
                liveFeedLink = eventsItem?.eventUrl,
                horseId = null,
                horseStatus = null,
                dateTime = DateTime(getConvertedMillisFromApiDate(eventsItem!!.startDate),
                        DateTimeZone.getDefault()),
                desc = eventsItem.description,
                startDate = eventsItem.startDate
        )
    }

    /**
     * Marks entries as upcoming and carries the jockey, type, purse, typeValue and race fields
     * that past races lack. raceDate includes the time and is formatted only when a date exists.
     */
    private fun filterUpcomingRace(item: RacesItem): CalendarRace {
        return CalendarRace(horseName = item.horse?.name,
                horseLogo = item.horse?.logoSmallImageResource,
                raceDate = item.date?.let { getFormattedDateAndTime(it) },
                track = item.track,
                liveFeedLink = item.stream,
                horseId = item.horse?.id,
                horseStatus = item.horse?.available,
                dateTime = DateTime(getConvertedMillisFromApiDate(item.date),
                        DateTimeZone.getDefault()),
                startDate = item.date,
                jockey = item.jockey,
                type = item.type,
                purse = item.purse,
                typeValue = item.typeValue,
                isUpcomingEvent = true,
                race = item.race)
    }

    /**
     * Past races get a date-only raceDate and use the race title as desc. The upcoming-only fields
     * are explicitly null, and isUpcomingEvent is false, which separates these entries from
     * filterUpcomingRace output.
     */
    private fun filterRace(item: Race): CalendarRace {
        return CalendarRace(horseName = item.horse?.name,
                horseLogo = item.horse?.logoSmallImageResource,
                raceDate = getFormattedDate(item.date),
                track = item.track,
                liveFeedLink = (item as? Race)?.videoUrl,
                horseId = item.horse?.id,
                horseStatus = item.horse?.available,
                startDate = item.date,
                dateTime = DateTime(item.date, DateTimeZone.getDefault()),
                desc = item.title,
                jockey = null,
                type = null,
                purse = null,
                typeValue = null,
                isUpcomingEvent = false)
    }

    override fun upcomingRaces() {
        val yearAgo = DateTime().minusYears(2).withTimeAtStartOfDay()
        val yearFromNow = DateTime().plusYears(2).withTimeAtStartOfDay()

        mView?.showProgress()
        BaseApiManager.upcomingRaces(0, 10000,
                yearAgo.toString(),
                yearFromNow.toString())
                .doOnError {
                    mView?.showMessage(it.toString())
                    mView?.hideProgress()
                    mView?.stopRefreshing()
                }
            .subscribe({
                if (it.success) {
                }
            }, GeneralErrorHandler(mView, false))
    }

    override fun recentRaces(startDate: String, endDate: String) {

        mView?.showProgress()
        BaseApiManager.recentRaces(0, 1000, startDate, endDate)
                .doOnError {
                    mView?.showMessage(it.toString())
                    mView?.hideProgress()
                    mView?.stopRefreshing()
                }
                .subscribe({
                    if (it.success) {
                    }
                }, GeneralErrorHandler(mView, false))
    }

    /**
     * Keeps the entries whose dateTime formats to the same string as the given date under
     * getDateFormatMMMyyyydd. Entries without a dateTime are skipped. An empty list gives the
     * range 0..-1, so the loop never runs and the view receives an empty list.
     */
    override fun showSelectedDate(date: Date, list: ArrayList<CalendarRace>) {

        val updatedFilteredList = ArrayList<CalendarRace>()

        for (i in 0..list.size.minus(1)) {
            if (list[i].dateTime != null) {
                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                // The non-null assertion relies on the dateTime check two lines above.
                if (getDateFormatMMMyyyydd().format(Date(calendar.timeInMillis)) == getDateFormatMMMyyyydd().format(Date(list[i].dateTime?.millis!!))) {
                    updatedFilteredList.add(list[i])
                }
            }
        }
        mView?.onNewDataLoaded(updatedFilteredList)
    }

    /**
     * Keeps the entries whose formatted date string is not less than today's. String compareTo
     * matches chronological order only while compareDateFormatter puts the most significant date
     * field first.
     */
    override fun showFutureEvents(fullList: ArrayList<CalendarRace>) {
        val updatedFilteredList = ArrayList<CalendarRace>()
        for (i in 0..fullList.size.minus(1)) {
            if (fullList[i].dateTime != null) {
                val calendarReceivedCompareFuture = Calendar.getInstance()
                // Wrapping the current time in a DateTime and converting it back still gives the
                // current moment. Hours, minutes and seconds are then cleared below.
                calendarReceivedCompareFuture.time = DateTime(Calendar.getInstance().time).toDate()

                calendarReceivedCompareFuture.set(Calendar.HOUR_OF_DAY, 0)
                calendarReceivedCompareFuture.set(Calendar.MINUTE, 0)
                calendarReceivedCompareFuture.set(Calendar.SECOND, 0)

                if (compareDateFormatter().format(Date(calendarReceivedCompareFuture.timeInMillis)).compareTo(compareDateFormatter().format(Date(fullList[i].dateTime?.millis!!))) <= 0) {
                    updatedFilteredList.add(fullList[i])
                }
            }
        }
        mView?.onNewDataLoaded(updatedFilteredList)
    }

    /**
     * Uses the same matching as showSelectedDate and is the filter getAllForToday applies for
     * today. Calendar.setTime dereferences the date, so callers must pass a non-null date whenever
     * the list contains a dated entry.
     */
    override fun onDayClick(fullList: ArrayList<CalendarRace>, dateClicked: Date?) {

        val updatedFilteredList = ArrayList<CalendarRace>()

        for (i in 0..fullList.size.minus(1)) {
            if (fullList[i].dateTime != null) {
                val calendar = Calendar.getInstance()
                calendar.time = dateClicked
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                if (getDateFormatMMMyyyydd().format(Date(calendar.timeInMillis)) == getDateFormatMMMyyyydd().format(Date(fullList[i].dateTime?.millis!!))) {
                    updatedFilteredList.add(fullList[i])
                }
            }
        }

        mView?.onNewDataLoaded(updatedFilteredList)
    }

    /**
     * Builds the picker with Monday as the first day of the week. The upper bound takes its year
     * from a DateTime two years ahead, and its month and day from today's Calendar. The fragment
     * must implement OnDateSetListener, otherwise the cast throws ClassCastException.
     */
    override fun pairDateSelectDialog(currentlySelectedDate: MonthAdapter.CalendarDay): Pair<CalendarDatePickerDialogFragment, Calendar> {
        val now = MonthAdapter.CalendarDay()
        now.setDay(2017, 1, 1)

        val c = Calendar.getInstance()
        val later = MonthAdapter.CalendarDay()
        val date = DateTime(Date()).plusYears(2)
        later.setDay(date.year, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))

        val cdp = CalendarDatePickerDialogFragment()
                .setThemeCustom(R.style.WSBetterPickersDialogs)
                .setOnDateSetListener(fragment as CalendarDatePickerDialogFragment.OnDateSetListener)
                .setFirstDayOfWeek(Calendar.MONDAY)
                .setDateRange(now, later)
                .setDoneText(fragment.getString(R.string.done))
                .setCancelText(fragment.getString(R.string.cancel))

        // The returned Calendar is set to the currently selected day, so the caller can pre-select
        // that day in the dialog it receives.
        val defaultDate = Date(currentlySelectedDate.dateInMillis)
        val cal = Calendar.getInstance()
        cal.setTime(defaultDate)

        return Pair(cdp, cal)
    }

    /**
     * Refreshing stops in both branches. With an empty list the view's onDataLoaded is never
     * called, and only the no-races view is shown.
     */
    fun onDataLoaded(races: ArrayList<CalendarRace>) {
        if (races.isNotEmpty()) {
            mView?.stopRefreshing()
            mView?.hideNoRacesView()
            mView?.onDataLoaded(races)
        } else {
            mView?.stopRefreshing()
            mView?.showNoRacesView()
        }
    }

    fun showMessage(message: String?) {
        mView?.showMessage(message)
    }

    /**
     * Any exception in building or starting the intent is caught and shown as a message. This
     * includes the cast when the fragment has no activity. The URL is passed through validateUrl
     * under the "url" extra.
     */
    fun openUrl(url: String?) {
        try {
            val intent = Intent(fragment.activity as Context, WebViewActivity::class.java)
            intent.putExtra("url", (url).validateUrl())
            fragment.activity?.startActivity(intent)
        } catch (e: Exception) {
            mView?.showMessage(e.toString())
        }
    }

    /**
     * Like showMessage, this only forwards to the view, so nothing happens when no view is
     * attached.
     */
    fun showLocation(loc: String?) {
        mView?.showLocation(loc)
    }
}
