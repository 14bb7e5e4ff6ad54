// Stand-in for the com.codewaves.youtubethumbnailview library, which no registry serves: told how
// the loading of a ThumbnailView's picture goes.
package com.codewaves.youtubethumbnailview

import android.view.View

interface ThumbnailLoadingListener {
    fun onLoadingStarted(url: String, view: View)
    fun onLoadingComplete(url: String, view: View)
    /** A newer load on the same view replaced this one. */
    fun onLoadingCanceled(url: String, view: View)
    fun onLoadingFailed(url: String, view: View, error: Throwable?)
}
