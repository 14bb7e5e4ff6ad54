/*
 * Holds one race entry for the calendar. Every field has a default except horseId, which callers
 * must pass even if null; horseId, dateTime, desc and isUpcomingEvent are var so they can be
 * changed after construction.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model

import org.joda.time.DateTime

data class CalendarRace(
    val horseName: String? = null,
    val horseLogo: String? = null,
    val raceDate: String? = null,
    val track: String? = null,
    val liveFeedLink: String? = null,
    var horseId: Int?,
    val horseStatus: Int? = null,
    var dateTime: DateTime? = null,
    var desc:String? = null,
    val startDate: String? = null,
    val jockey: String? = null,
    val type: String? = null,
    val purse: String? = null,
    val typeValue: String? = null,
    var isUpcomingEvent:Boolean = false,
    val race: String? = null
)
