/*
 * Holds the organizer object nested in an event item, with Gson filling each nullable property
 * from its named JSON key.
 */
package wv.wasabistables.com.wasabistables.api.urlapimanager.eventsresponse

import com.google.gson.annotations.SerializedName

data class Organizer(

	@field:SerializedName("displayName")
	val displayName: String? = null,

	@field:SerializedName("self")
	val self: Boolean? = null,

	@field:SerializedName("email")
	val email: String? = null
)
