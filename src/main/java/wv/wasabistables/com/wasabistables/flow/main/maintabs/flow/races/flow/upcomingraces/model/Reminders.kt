/*
 * Event reminder settings for Gson; useDefault stays null when absent.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model

import com.google.gson.annotations.SerializedName

data class Reminders(

	@field:SerializedName("useDefault")
	val useDefault: Boolean? = null
)
