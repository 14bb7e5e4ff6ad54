/*
 * Holds an event's start object, keeping dateTime as unparsed, possibly null text.
 */
package wv.wasabistables.com.wasabistables.api.urlapimanager.eventsresponse

import com.google.gson.annotations.SerializedName

data class Start(

	@field:SerializedName("dateTime")
	val dateTime: String? = null
)
