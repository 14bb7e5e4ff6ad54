// Stand-in for the com.twitter.sdk.android.core library (Twitter Kit), which no registry serves:
// Callback, Result and TwitterException, the answer side of an API call.
package com.twitter.sdk.android.core

import retrofit2.Call
import retrofit2.Response

/** A successful answer: [data] is the parsed body. */
class Result<T>(@JvmField val data: T)

/** Why a call failed: no answer, an error status or an unreadable body. */
class TwitterException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)

/**
 * Receives the answer of an enqueued call, on the main thread: [success] with the parsed body for
 * a 2xx answer with a body, else [failure].
 */
abstract class Callback<T> : retrofit2.Callback<T> {

    abstract fun success(result: Result<T>)

    abstract fun failure(exception: TwitterException)

    final override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            success(Result(body))
        } else {
            failure(TwitterException("HTTP ${response.code()} from ${call.request().url()}"))
        }
    }

    final override fun onFailure(call: Call<T>, t: Throwable) {
        failure(TwitterException(t.message, t))
    }
}
