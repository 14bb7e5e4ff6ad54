// Stand-in for the com.twitter.sdk.android.core library (Twitter Kit), which no registry serves:
// a user's timeline, sent to the app's server as GET twitter/timeline (null parameters are left
// out).
package com.twitter.sdk.android.core.services

import com.twitter.sdk.android.core.models.Tweet
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface StatusesService {

    /** The latest tweets of one user, by id or screen name, newest first; the answer is a list. */
    @GET("twitter/timeline")
    fun userTimeline(@Query("user_id") userId: Long?,
                     @Query("screen_name") screenName: String?,
                     @Query("count") count: Int?,
                     @Query("since_id") sinceId: Long?,
                     @Query("max_id") maxId: Long?,
                     @Query("trim_user") trimUser: Boolean?,
                     @Query("exclude_replies") excludeReplies: Boolean?,
                     @Query("contributor_details") contributeDetails: Boolean?,
                     @Query("include_rts") includeRetweets: Boolean?): Call<List<Tweet>>
}
