package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.response.upcomingeventsresp

import com.google.gson.annotations.SerializedName

/**
 * A club event on the races calendar.
 */
data class EventsItem(
        @SerializedName("startDate")
        val startDate: String? = null,
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("location")
        val location: String? = null,
        @SerializedName("eventUrl")
        val eventUrl: String? = null,
        @SerializedName("description")
        val description: String? = null)
