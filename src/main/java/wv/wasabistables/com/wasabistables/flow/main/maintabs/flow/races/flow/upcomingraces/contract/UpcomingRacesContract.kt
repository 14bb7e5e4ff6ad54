/*
 * Pairs a display interface with a presenter interface typed on it, so the presenter reaches the
 * screen only through the View callbacks listed here. Both sides pass races as
 * ArrayList<CalendarRace>, and dates come in as Date, String, Calendar or a time in milliseconds,
 * depending on the method.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.contract

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter

import java.util.Calendar
import java.util.Date

import kotlin.Pair

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model.CalendarRace
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object UpcomingRacesContract {
    interface View : BaseMvpView {
        fun onDataLoaded(data: ArrayList<CalendarRace>)
        fun onNewDataLoaded(data: ArrayList<CalendarRace>)
        fun stopRefreshing()
        fun showProgress()
        fun hideProgress()
        fun showNoRacesView()
        fun hideNoRacesView()
        fun clearRacesList()
        fun clearDotsList()
        fun loadCalendarDots()
        /**
         * Takes the dot's time as a Long count of milliseconds rather than a Date.
         */
        fun saveCalendarDot(millis: Long)
        fun addEventToList(calEvent: CalendarRace)
        fun loadEventsFinished()
        /**
         * The location may be null, so implementations must handle a missing value.
         */
        fun showLocation(loc: String?)
    }

    interface Presenter : BaseMvpPresenter<UpcomingRacesContract.View> {
        /**
         * dateClicked is nullable, so implementations must cope with no date.
         */
        fun onDayClick(fullList: ArrayList<CalendarRace>, dateClicked: Date?)
        fun recentRaces(startDate: String, endDate: String)
        fun upcomingRaces()
        fun showFutureEvents(fullList: ArrayList<CalendarRace>)
        fun showSelectedDate(date: Date, list: ArrayList<CalendarRace>)
        /**
         * Returns the picker dialog together with a Calendar as a kotlin.Pair, so the caller
         * receives both from a single call.
         */
        fun pairDateSelectDialog(currentlySelectedDate: MonthAdapter.CalendarDay): Pair<CalendarDatePickerDialogFragment,Calendar>
    }
}
