package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.response

import com.google.gson.annotations.SerializedName

/**
 * A video or image of a feed post, in two sizes. A video's thumbnail is the image with the same
 * idFromSource.
 */
data class PostMediaItem(
        @SerializedName("idFromSource")
        val idFromSource: String? = null,
        @SerializedName("medium")
        val medium: MediaUrl? = null,
        @SerializedName("large")
        val large: MediaUrl? = null)

/**
 * One size of a feed video or image.
 */
data class MediaUrl(
        @SerializedName("url")
        val url: String? = null)
