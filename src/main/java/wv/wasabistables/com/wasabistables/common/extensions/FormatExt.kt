package wv.wasabistables.com.wasabistables.common.extensions

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Suffix after a number of horses, singular. */
val horseStr: String = " horse"

/** Suffix after a number of horses, plural. */
val horsesStr: String = " horses"

/** Suffix after a number of wins, singular. */
val winStr: String = " win"

/** Suffix after a number of wins, plural. */
val winsStr: String = " wins"

/** DecimalFormat pattern of the leaderboard member efficiency, e.g. 1.5 gives "1.50". */
val effFormat: String = "0.00"

private fun decimalFormat(pattern: String) = DecimalFormat(pattern, DecimalFormatSymbols(Locale.US))

/**
 * True for null, an empty text or the text "null" (what `toString()` makes of a null value).
 */
fun isNullOrEmptyOrEqualsNull(s: String?): Boolean = s.isNullOrEmpty() || s == "null"

/**
 * Money text: the currency sign, thousands separators and two decimals, e.g. 1234.5 and '$'
 * give "$1,234.50". A negative amount starts with "-" ("-$20.00"): callers tell a payment from
 * a payout by it. Null gives the text of zero.
 */
fun getCurrencyText(value: Double?, currency: Char): String {
    val amount = value ?: 0.0
    val text = "$currency${decimalFormat("#,##0.00").format(Math.abs(amount))}"
    return if (amount < 0 && text != "${currency}0.00") "-$text" else text
}

/**
 * A percentage as a plain number with up to two decimals and no sign, e.g. 2.5 gives "2.5" and
 * 10.0 gives "10" (callers compare the text with "1" and "10"). Null gives "0". The symbol is
 * part of the callers' form only and is not shown.
 */
@Suppress("UNUSED_PARAMETER")
fun getPercentText(value: Double?, symbol: Char): String = decimalFormat("0.##").format(value ?: 0.0)

/**
 * A fraction shown as a percentage, e.g. 0.255 gives "25.5%". Null gives "0%".
 */
fun getPercentTimes100(value: Double?): String = decimalFormat("0.##").format((value ?: 0.0) * 100) + getPercentageChar()

fun getPercentageChar(): String = "%"

fun getDollarChar(): String = "$"

fun zero(): String = "0"

fun spaceStr(): String = " "

/**
 * Rounds to two decimals, halves up, e.g. 12.345 gives 12.35.
 */
fun roundToDecimals(value: Double): Double = BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()

/**
 * This text with every occurrence of [keyword] in bold.
 */
fun String.emboldenKeywords(keyword: String): CharSequence {
    val spannable = SpannableString(this)
    if (keyword.isNotEmpty()) {
        var start = indexOf(keyword)
        while (start >= 0) {
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = indexOf(keyword, start + keyword.length)
        }
    }
    return spannable
}

/**
 * The Twitter search query for a keyword typed in the search screen: the keyword without
 * surrounding blanks; null stays null.
 */
fun getTwitterSearchQueryForSearchActivity(keyword: String?): String? = keyword?.trim()
