package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.response.upcomingeventsresp

import com.google.gson.annotations.SerializedName

/**
 * Races entered and club events between two dates, for the races calendar.
 */
data class UpcomingCalEventsResp(
        @SerializedName("success")
        val success: Boolean = false,
        @SerializedName("races")
        val races: List<RacesItem>? = null,
        @SerializedName("events")
        val events: List<EventsItem?>? = null,
        @SerializedName("errors")
        val errors: Array<String>? = null)
