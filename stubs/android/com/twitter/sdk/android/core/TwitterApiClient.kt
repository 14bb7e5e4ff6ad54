// Stand-in for the com.twitter.sdk.android.core library (Twitter Kit), which no registry serves:
// the API client. Its calls go over HTTP to the app's own server (UrlHandler.default(), which the
// system property wvstables.api.url can point at the stub server), under twitter/search and
// twitter/timeline; answers are delivered on the main thread.
package com.twitter.sdk.android.core

import android.os.Handler
import android.os.Looper
import com.twitter.sdk.android.core.services.SearchService
import com.twitter.sdk.android.core.services.StatusesService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import wv.wasabistables.com.wasabistables.api.UrlHandler

/**
 * Builds the search and timeline services over [client]. The [session] (when given) is the user
 * the calls are made for; the app's server needs no Twitter credentials, so it adds nothing.
 */
class TwitterApiClient(session: TwitterSession?, client: OkHttpClient) {

    constructor(client: OkHttpClient) : this(null, client)

    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(UrlHandler.default())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()

    val searchService: SearchService = retrofit.create(SearchService::class.java)

    val statusesService: StatusesService = retrofit.create(StatusesService::class.java)
}
