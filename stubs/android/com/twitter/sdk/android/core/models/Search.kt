// Stand-in for the com.twitter.sdk.android.core library (Twitter Kit), which no registry serves:
// the answer of a tweet search.
package com.twitter.sdk.android.core.models

import com.google.gson.annotations.SerializedName

/** The tweets that matched, JSON `{"statuses": [tweet, ...]}`. */
class Search(@SerializedName("statuses") val tweets: List<Tweet>)
