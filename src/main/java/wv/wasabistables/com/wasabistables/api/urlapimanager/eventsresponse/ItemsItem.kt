/*
 * Holds one event entry from a JSON events response. Gson fills each property from the JSON key
 * named in its SerializedName annotation, and maps nested objects to Start, End, Organizer and
 * Creator.
 */
package wv.wasabistables.com.wasabistables.api.urlapimanager.eventsresponse

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * property null. Timestamps stay raw strings, so callers parse and null-check them.
 */
data class ItemsItem(

	@field:SerializedName("summary")
	val summary: String? = null,

	@field:SerializedName("creator")
	val creator: Creator? = null,

	@field:SerializedName("kind")
	val kind: String? = null,

	@field:SerializedName("htmlLink")
	val htmlLink: String? = null,

	@field:SerializedName("created")
	val created: String? = null,

	@field:SerializedName("iCalUID")
	val iCalUID: String? = null,

	@field:SerializedName("start")
	val start: Start? = null,

	@field:SerializedName("description")
	val description: String? = null,

	@field:SerializedName("sequence")
	val sequence: Int? = null,

	@field:SerializedName("organizer")
	val organizer: Organizer? = null,

	@field:SerializedName("etag")
	val etag: String? = null,

	@field:SerializedName("location")
	val location: String? = null,

	@field:SerializedName("end")
	val end: End? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("updated")
	val updated: String? = null,

	@field:SerializedName("status")
	val status: String? = null
)
