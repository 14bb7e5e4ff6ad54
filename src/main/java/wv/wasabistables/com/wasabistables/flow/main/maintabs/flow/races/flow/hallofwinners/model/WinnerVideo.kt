/*
 * Gson model for one winner video, mapping JSON keys such as youtube_link and date_created to
 * Kotlin properties.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.hallofwinners.model

import com.google.gson.annotations.SerializedName
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse

/**
 * Every field defaults to null, so a key missing from the JSON leaves its property null.
 */
data class WinnerVideo(

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("youtube_link")
    val youtubeLink: String? = null,

    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("date_created")
    val date: String? = null,

    @SerializedName("horse")
    val horse: Horse? = null
)
