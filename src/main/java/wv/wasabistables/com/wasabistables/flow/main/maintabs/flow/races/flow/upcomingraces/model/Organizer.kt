/*
 * Gson model of an event organizer. The field: target puts each key name on the backing field, and
 * missing keys stay null.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model

import com.google.gson.annotations.SerializedName

data class Organizer(

	@field:SerializedName("displayName")
	val displayName: String? = null,

	@field:SerializedName("self")
	val self: Boolean? = null,

	@field:SerializedName("email")
	val email: String? = null
)
