package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news

import com.google.gson.annotations.SerializedName

/**
 * The preview of a link in a feed post.
 */
data class UrlPreview(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("image")
        val image: String? = null,
        @SerializedName("description")
        val description: String? = null,
        @SerializedName("site")
        val site: String? = null,
        @SerializedName("url")
        val url: String? = null)
