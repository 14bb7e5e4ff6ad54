package wv.wasabistables.com.wasabistables.common.extensions

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat

import java.text.SimpleDateFormat
import java.util.Locale

/*
 * Dates. The server sends ISO 8601 date strings ("2018-06-21", "2018-06-21T15:04:07Z", the form
 * Joda's DateTime.toString() also gives); "2018-06-21 15:04:07" is read as well. Texts are shown
 * in the device's time zone.
 */

private val API_DATE_PATTERNS = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")

/**
 * Reads a server date string.
 *
 * @return the date, or null for null, a blank text or a text that is no date
 */
private fun parseApiDate(s: String?): DateTime? {
    if (s.isNullOrBlank()) return null
    val text = s.trim()
    try {
        return ISODateTimeFormat.dateTimeParser().parseDateTime(text)
    } catch (e: IllegalArgumentException) {
    }
    for (pattern in API_DATE_PATTERNS) {
        try {
            return DateTimeFormat.forPattern(pattern).parseDateTime(text)
        } catch (e: IllegalArgumentException) {
        }
    }
    return null
}

private fun DateTime.format(pattern: String): String = toString(DateTimeFormat.forPattern(pattern).withLocale(Locale.US))

/** Toolbar date of the races calendar, e.g. "Jun 2018". */
val formatMMMyyyy = SimpleDateFormat("MMM yyyy", Locale.US)

/**
 * A server date string in epoch milliseconds.
 *
 * @return the milliseconds, or null when the text is no date
 */
fun convertKastulDate(s: String?): Long? = parseApiDate(s)?.millis

/**
 * A calendar event's date string in epoch milliseconds, as [convertKastulDate].
 */
fun getConvertedMillisFromApiDate(s: String?): Long? = convertKastulDate(s)

/**
 * The date of a server date string, e.g. "Jun 21, 2018" (a form `java.util.Date(String)` reads
 * back).
 *
 * @return null for null; a text that is no date is given back as it is (e.g. "N/A")
 */
fun getFormattedDate(s: String?): String? = if (s == null) null else parseApiDate(s)?.format("MMM d, yyyy") ?: s

/**
 * The date and time of a server date string, e.g. "Jun 21, 2018 3:04 PM".
 *
 * @return null when the text is no date
 */
fun getFormattedDateAndTime(s: String?): String? = parseApiDate(s)?.format("MMM d, yyyy h:mm a")

/**
 * The short date of a date string, e.g. "06/21/2018".
 *
 * @return the text itself when it is no date, and "" for null
 */
fun getFormattedDateShort(s: String?): String = parseApiDate(s)?.format("MM/dd/yyyy") ?: s ?: emptyString()

/**
 * The date with its short day of week, e.g. "Thu, Jun 21, 2018".
 *
 * @return the text itself when it is no date
 */
fun getFormattedDateWithShortDayOfWeek(s: String?): String? = parseApiDate(s)?.format("EEE, MMM d, yyyy") ?: s

/**
 * The due date of an invoice: its creation date plus 30 days, e.g. "Jul 21, 2018".
 *
 * @return "" when the creation date is no date
 */
fun getFormattedDatetimeForInvoicePlus30days(created: String?): String =
    parseApiDate(created)?.plusDays(30)?.format("MMM d, yyyy") ?: emptyString()

/** Compares days of the races calendar, e.g. "Jun 2018 21". */
fun getDateFormatMMMyyyydd(): SimpleDateFormat = SimpleDateFormat("MMM yyyy dd", Locale.US)

/** A day as "yyyyMMdd", whose texts sort in date order. */
fun compareDateFormatter(): SimpleDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
