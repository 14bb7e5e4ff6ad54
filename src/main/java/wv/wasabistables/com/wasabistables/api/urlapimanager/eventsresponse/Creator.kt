/*
 * Gson model of an event creator's name and email; either stays null when missing.
 */
package wv.wasabistables.com.wasabistables.api.urlapimanager.eventsresponse

import com.google.gson.annotations.SerializedName

data class Creator(
	@SerializedName("displayName")
	val displayName: String? = null,
	@SerializedName("email")
	val email: String? = null
)
