/*
 * Event start for Gson. dateTime is kept as the raw JSON string.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model

import com.google.gson.annotations.SerializedName

data class Start(
	@field:SerializedName("dateTime") var dateTime: String? = null
)
