// Stand-in for the com.twitter.sdk.android.core library (Twitter Kit), which no registry serves:
// the tweet search, sent to the app's server as GET twitter/search (null parameters are left out).
package com.twitter.sdk.android.core.services

import com.twitter.sdk.android.core.models.Search
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchService {

    /** Tweets that match the query [q]; the answer is a [Search]. */
    @GET("twitter/search")
    fun tweets(@Query("q") q: String?,
               @Query("geocode") geocode: String?,
               @Query("lang") lang: String?,
               @Query("locale") locale: String?,
               @Query("result_type") resultType: String?,
               @Query("count") count: Int?,
               @Query("until") until: String?,
               @Query("since_id") sinceId: Long?,
               @Query("max_id") maxId: Long?,
               @Query("include_entities") includeEntities: Boolean?): Call<Search>
}
