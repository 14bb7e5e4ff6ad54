/*
 * Gson model of an event's end, kept as the raw dateTime string.
 */
package wv.wasabistables.com.wasabistables.api.urlapimanager.eventsresponse

import com.google.gson.annotations.SerializedName

data class End(
	@SerializedName("dateTime")
	val dateTime: String? = null
)
