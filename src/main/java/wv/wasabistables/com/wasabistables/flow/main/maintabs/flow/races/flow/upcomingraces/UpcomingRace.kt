/*
 * Holds one upcoming race entry; every field is nullable and defaults to null.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces

data class UpcomingRace(
    val horseName: String? = null,
    val raceDate: String? = null,
    val track: String? = null,
    val liveFeedLink: String? = null

)
