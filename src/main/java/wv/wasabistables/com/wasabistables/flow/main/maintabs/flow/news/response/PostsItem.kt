package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.response

import com.google.gson.annotations.SerializedName
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.UrlPreview

/**
 * A post of the general feed. Dates are server date strings (see convertKastulDate).
 */
data class PostsItem(
        @SerializedName("feedPostId")
        val feedPostId: String? = null,
        @SerializedName("authorFullname")
        val authorFullname: String? = null,
        @SerializedName("authorNickname")
        val authorNickname: String? = null,
        @SerializedName("accountName")
        val accountName: String? = null,
        @SerializedName("authorLogoUrl")
        val authorLogoUrl: String? = null,
        @SerializedName("createdDate")
        val createdDate: String? = null,
        @SerializedName("modifiedDate")
        val modifiedDate: String? = null,
        @SerializedName("date")
        val date: String? = null,
        @SerializedName("url")
        val url: UrlPreview? = null,
        @SerializedName("source")
        val source: String? = null,
        @SerializedName("text")
        val text: String? = null,
        @SerializedName("videos")
        val videos: List<PostMediaItem?>? = null,
        @SerializedName("images")
        val images: List<PostMediaItem?>? = null)
