package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.response

import com.google.gson.annotations.SerializedName
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.response.upcomingeventsresp.EventsItem

/**
 * Past races, with the club events of the same period.
 */
data class RacesResponse(
        @SerializedName("success")
        val success: Boolean = false,
        @SerializedName("races")
        val races: ArrayList<Race>? = null,
        @SerializedName("events")
        val events: List<EventsItem?>? = null,
        @SerializedName("errors")
        val errors: Array<String>? = null)
