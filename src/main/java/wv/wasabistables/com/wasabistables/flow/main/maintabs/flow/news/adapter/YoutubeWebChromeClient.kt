/*
 * A web chrome client for the inline YouTube player. It reaches the row through the click
 * listener's loading listener.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View
import android.webkit.WebView
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.custom.VideoEnabledWebChromeClient
import wv.wasabistables.com.wasabistables.common.extensions.playVideo

class YoutubeWebChromeClient(private val clickListener: YoutubeThumbClickListener) : VideoEnabledWebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // At 100 the embed page has loaded, so the play icon is hidden and the playVideo() URL is
        // loaded into the same WebView to start playback.
        if (newProgress == 100) {
            this.clickListener.loadingListener.holder.itemView.findViewById<ImageView>(R.id.playHtmlIcon)?.visibility = View.GONE
            this.clickListener.loadingListener.holder.itemView.findViewById<WebView>(R.id.webView).loadUrl(playVideo())
        }
    }

}
