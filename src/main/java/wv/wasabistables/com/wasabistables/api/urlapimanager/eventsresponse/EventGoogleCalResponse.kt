/*
 * Gson model of a Google Calendar events list: calendar metadata plus the items holding each
 * event. Every field defaults to null, so missing JSON keys stay null. Timestamps stay raw
 * strings, and reminders stay untyped.
 */
package wv.wasabistables.com.wasabistables.api.urlapimanager.eventsresponse

import com.google.gson.annotations.SerializedName

data class EventGoogleCalResponse(
	@SerializedName("summary")
	val summary: String? = null,
	@SerializedName("kind")
	val kind: String? = null,
	@SerializedName("defaultReminders")
	val defaultReminders: List<Any>? = null,
	@SerializedName("nextSyncToken")
	val nextSyncToken: String? = null,
	@SerializedName("accessRole")
	val accessRole: String? = null,
	@SerializedName("timeZone")
	val timeZone: String? = null,
	@SerializedName("etag")
	val etag: String? = null,
	@SerializedName("updated")
	val updated: String? = null,
	@SerializedName("items")
	val items: List<ItemsItem>? = null
)
