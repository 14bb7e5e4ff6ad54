/*
 * Turns the date picked in a dialog into a zero-padded month/day string and a midnight timestamp,
 * and hands both to the presenter.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.app.DatePickerDialog
import android.widget.DatePicker

import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * Handler for Date Picker Dialog
 *
 * Presenter: [EditProfilePresenter]
 *
 */
internal class EditProfileFragmentDatePickerListener(private val fragment: EditProfileFragment) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(picker: DatePicker, year: Int, month: Int,
                           dayOfMonth: Int) {
        val hourOfDay = 0
        val minute = 0
        val seconds = 0
        // DatePicker months are zero-based, so one is added for display; March arrives as 2 and
        // becomes 3.
        val s_month = month + 1
        var smonth: String
        var sday: String
        if (s_month < 10) {
            smonth = "0" + s_month
        } else {
            smonth = "" + s_month
        }
        if (dayOfMonth < 10) {
            sday = "0" + dayOfMonth
        } else {
            sday = "" + dayOfMonth
        }
        // The calendar takes the zero-based month as given. The year only affects the timestamp,
        // not the string.
        val calendar = GregorianCalendar(year, month, dayOfMonth,
                hourOfDay, minute, seconds)
        calendar.timeZone = TimeZone.getDefault()
        // For month 2 and day 7 this yields "03/07".
        val birthdayString = smonth + "/" + sday
        fragment.mPresenter.setBirthday(birthdayString, calendar.timeInMillis)
    }
}
