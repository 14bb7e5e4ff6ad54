package wv.wasabistables.com.wasabistables.common.extensions

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App

/*
 * Horse status ("available") codes and their display labels.
 *
 * The codes run from 1 to 15: 1 Available, 2 Racing, 3 Claimed Away, 4 Retired, 5 Sold Away,
 * 6 Broodmare, 7 Inactive Broodmare, 8 Available Broodmare, 9 Stallion, 10 Deceased,
 * 11 Available Yearling, 12 Yearling, 13 Available Individual Foal, 14 Active Individual Foal,
 * 15 Completed Individual Foal. `R.array.new_filter_horses_array` holds the 15 labels in code
 * order, so item i is the label of code i + 1; the filter dialogs rely on that.
 */

/** Codes of the "Available" club horses filter. */
private val AVAILABLE_STATUSES = setOf(1, 8, 11, 13)

/** Codes of the "Active" club horses filter. */
private val ACTIVE_STATUSES = setOf(2, 12)

/** Codes of the "Non-active" club horses filter. */
private val INACTIVE_STATUSES = setOf(3, 4, 5, 7, 10, 15)

private fun statusLabels(): Array<String> =
    App.context.resources.getStringArray(R.array.new_filter_horses_array)

/**
 * The label of a status code, e.g. 1 gives "Available".
 *
 * @return the label, or an empty string for null or a code outside 1..15
 */
fun getHorseAvailability(available: Int?): String {
    val labels = statusLabels()
    return if (available != null && available in 1..labels.size) labels[available - 1] else emptyString()
}

/**
 * The status code of a label, the reverse of [getHorseAvailability], e.g. "Racing" gives 2.
 *
 * @return the code, or 0 when the text is no status label
 */
fun getHorseAvailability(label: String): Int = statusLabels().indexOf(label) + 1

fun getAvailableStr(): String = App.context.getString(R.string.horse_status_available)

fun getRacingStr(): String = App.context.getString(R.string.horse_status_racing)

fun getClaimedAwayStr(): String = App.context.getString(R.string.horse_status_claimed_away)

fun getRetiredStr(): String = App.context.getString(R.string.horse_status_retired)

fun getSoldAwayStr(): String = App.context.getString(R.string.horse_status_sold_away)

/** Label of code 6, the active broodmare. */
fun getBroodmareStr(): String = App.context.getString(R.string.horse_status_broodmare)

/** Label of code 7, the inactive broodmare. */
fun getInBroodmareStr(): String = App.context.getString(R.string.horse_status_inactive_broodmare)

fun getAvailableBroodmareStr(): String = App.context.getString(R.string.horse_status_available_broodmare)

fun getDeceasedStr(): String = App.context.getString(R.string.horse_status_deceased)

fun getAvailableYearlingStr(): String = App.context.getString(R.string.horse_status_available_yearling)

fun getYearlingStr(): String = App.context.getString(R.string.horse_status_yearling)

fun getAvailableIndividualFoalStr(): String = App.context.getString(R.string.horse_status_available_individual_foal)

fun getActiveIndividualFoalStr(): String = App.context.getString(R.string.horse_status_active_individual_foal)

fun getCompletedIndividualFoalStr(): String = App.context.getString(R.string.horse_status_completed_individual_foal)

/**
 * The codes of a club horses request string such as "1|8|11|13"; "all" and other words give no
 * codes.
 */
private fun String.statusCodes(): Set<Int> = split("|").mapNotNull { it.trim().toIntOrNull() }.toSet()

private fun String.isWithin(statuses: Set<Int>): Boolean {
    val codes = statusCodes()
    return codes.isNotEmpty() && statuses.containsAll(codes)
}

/** True when every code of this request string is one of the available ones (1, 8, 11, 13). */
fun String.isAvailableStatuses(): Boolean = isWithin(AVAILABLE_STATUSES)

/** True when every code of this request string is one of the active ones (2, 12). */
fun String.isActiveStatuses(): Boolean = isWithin(ACTIVE_STATUSES)

/** True when every code of this request string is one of the inactive ones (3, 4, 5, 7, 10, 15). */
fun String.isInactiveStatuses(): Boolean = isWithin(INACTIVE_STATUSES)
