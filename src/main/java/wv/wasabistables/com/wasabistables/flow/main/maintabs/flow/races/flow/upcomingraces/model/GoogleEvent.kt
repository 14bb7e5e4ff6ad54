/*
 * Holds one event decoded from JSON with Gson, with @SerializedName binding each property to its
 * JSON key. Nested objects map to their own classes, such as Start and Organizer, and timestamps
 * like created and updated stay raw strings.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a missing key leaves null. Summary, start,
 * description and location are var and can change after decoding.
 */
data class GoogleEvent(

        @SerializedName("reminders")
        val reminders: Reminders? = null,

        @SerializedName("summary")
        var summary: String? = null,

        @SerializedName("creator")
        val creator: Creator? = null,

        @SerializedName("created")
        val created: String? = null,

        @SerializedName("htmlLink")
        val htmlLink: String? = null,

        @SerializedName("kind")
        val kind: String? = null,

        @SerializedName("iCalUID")
        val iCalUID: String? = null,

        @SerializedName("start")
        var start: Start? = null,

        @SerializedName("description")
        var description: String? = null,

        @SerializedName("sequence")
        val sequence: Int? = null,

        @SerializedName("organizer")
        val organizer: Organizer? = null,

        @SerializedName("end")
        val end: End? = null,

        @SerializedName("etag")
        val etag: String? = null,

        @SerializedName("location")
        var location: String? = null,

        @SerializedName("id")
        val id: String? = null,

        @SerializedName("updated")
        val updated: String? = null,

        @SerializedName("status")
        val status: String? = null
)
