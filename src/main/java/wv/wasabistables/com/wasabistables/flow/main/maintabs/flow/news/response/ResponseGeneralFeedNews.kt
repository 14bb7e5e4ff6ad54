package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.response

import com.google.gson.annotations.SerializedName

/**
 * One page of the club's general feed.
 */
data class ResponseGeneralFeedNews(
        @SerializedName("success")
        val success: Boolean = false,
        @SerializedName("posts")
        val posts: List<PostsItem?>? = null,
        @SerializedName("errors")
        val errors: Array<String>? = null)
