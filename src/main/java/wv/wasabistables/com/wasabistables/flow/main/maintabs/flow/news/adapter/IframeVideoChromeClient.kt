/*
 * A web chrome client for iframe videos that keeps the base client's video handling but ignores
 * load progress.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.webkit.WebView

import wv.wasabistables.com.wasabistables.common.custom.VideoEnabledWebChromeClient

class IframeVideoChromeClient : VideoEnabledWebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {

    }
}
