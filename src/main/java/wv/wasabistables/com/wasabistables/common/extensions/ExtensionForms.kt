package wv.wasabistables.com.wasabistables.common.extensions

import android.app.Activity

import androidx.annotation.ColorRes

/*
 * Receiver forms of functions declared in FormatExt.kt, DateExt.kt, StateExt.kt,
 * HorseStatusExt.kt and AndroidExt.kt, for the callers that write `x.f()` instead of `f(x)`.
 * Each one only calls its plain form. They stand in a file of their own because an extension
 * compiles to the same static method as the plain function with the receiver as first parameter.
 */

/** Receiver form of [isNullOrEmptyOrEqualsNull]. */
fun String?.isNullOrEmptyOrEqualsNull(): Boolean = isNullOrEmptyOrEqualsNull(this)

/** Receiver form of [getCurrencyText]. */
fun Double?.getCurrencyText(currency: Char): String = getCurrencyText(this, currency)

/** Receiver form of [getPercentText]. */
fun Double?.getPercentText(symbol: Char): String = getPercentText(this, symbol)

/** Receiver form of [getPercentTimes100]. */
fun Double?.getPercentTimes100(): String = getPercentTimes100(this)

/** Receiver form of [getHorseAvailability]: the label of a status code. */
fun Int?.getHorseAvailability(): String = getHorseAvailability(this)

/** Receiver form of [getHorseAvailability]: the status code of a label. */
fun String.getHorseAvailability(): Int = getHorseAvailability(this)

/** Receiver form of [convertKastulDate]. */
fun String?.convertKastulDate(): Long? = convertKastulDate(this)

/** Receiver form of [getFormattedDate]. */
fun String?.getFormattedDate(): String? = getFormattedDate(this)

/** Receiver form of [getFormattedDateShort]. */
fun String?.getFormattedDateShort(): String = getFormattedDateShort(this)

/** Receiver form of [getFormattedDateWithShortDayOfWeek]. */
fun String?.getFormattedDateWithShortDayOfWeek(): String? = getFormattedDateWithShortDayOfWeek(this)

/** Receiver form of [getStateAbbreviation]. */
fun String?.getStateAbbreviation(): String = getStateAbbreviation(this)

/** Receiver form of [getStateNameFromAbbreviation]. */
fun String.getStateNameFromAbbreviation(): String = getStateNameFromAbbreviation(this)

/** Receiver form of [getTwitterSearchQueryForSearchActivity]. */
fun String?.getTwitterSearchQueryForSearchActivity(): String? = getTwitterSearchQueryForSearchActivity(this)

/** Receiver form of [validateUrl]. */
fun String?.validateUrl(): String = validateUrl(this)

/** Receiver form of [setStatusBarColor]. */
fun Activity.setStatusBarColor(@ColorRes statusBarColor: Int, @ColorRes navigationBarColor: Int) =
    setStatusBarColor(this, statusBarColor, navigationBarColor)
