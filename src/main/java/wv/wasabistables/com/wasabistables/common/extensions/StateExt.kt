package wv.wasabistables.com.wasabistables.common.extensions

import java.util.Locale

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App

/*
 * US states: the full names of R.array.states_array (what the state spinners show) and the
 * two-letter codes of R.array.states_codes_array (what the server keeps), in the same order.
 */

private fun stateNames(): Array<String> = App.context.resources.getStringArray(R.array.states_array)

private fun stateCodes(): Array<String> = App.context.resources.getStringArray(R.array.states_codes_array)

/**
 * The code of a state name, e.g. "New York" gives "NY".
 *
 * @return the code; a text that is no state name is given back as it is, null as ""
 */
fun getStateAbbreviation(name: String?): String {
    val index = stateNames().indexOf(name?.trim())
    return if (index >= 0) stateCodes()[index] else name ?: emptyString()
}

/**
 * The code of a state name picked from the full states list, as [getStateAbbreviation].
 */
fun getStateAbbreviationFromComplete(item: String): String = getStateAbbreviation(item)

/**
 * The name of a state code, e.g. "NY" gives "New York" (an item of R.array.states_array).
 *
 * @return the name; a text that is no state code is given back as it is
 */
fun getStateNameFromAbbreviation(abbreviation: String): String {
    val index = stateCodes().indexOf(abbreviation.trim().toUpperCase(Locale.US))
    return if (index >= 0) stateNames()[index] else abbreviation
}
