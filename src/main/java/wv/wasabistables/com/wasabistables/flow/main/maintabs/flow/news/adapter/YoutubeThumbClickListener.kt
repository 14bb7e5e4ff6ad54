/*
 * Swaps a YouTube thumbnail for an embedded player when it is clicked. The thumbnail and play icon
 * are hidden, the WebView is shown and configured, and HTML built from the video id is loaded. A
 * YoutubeWebChromeClient made from this listener watches the load and starts playback.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View
import android.webkit.WebView
import android.widget.ImageView

import com.codewaves.youtubethumbnailview.ThumbnailView
import com.thefinestartist.ytpa.utils.YouTubeUrlParser

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.generateYTHtml

class YoutubeThumbClickListener(val loadingListener: YoutubeVideoLoadingListener) : View.OnClickListener {
    override fun onClick(v: View?) {

        this.loadingListener.holder.itemView.findViewById<ThumbnailView>(R.id.thumbnail)?.visibility = View.GONE
        this.loadingListener.holder.itemView.findViewById<WebView>(R.id.webView)?.visibility = View.VISIBLE
        this.loadingListener.holder.itemView.findViewById<ImageView>(R.id.playHtmlIcon)?.visibility = View.GONE
        // The id is parsed from the source URL that the loading listener holds. It may be null for
        // a URL the parser does not match, and it is passed on unchanged.
        val videoId: String? = YouTubeUrlParser.getVideoId(loadingListener.src)
        // JavaScript is needed for the embedded player page to run.
        this.loadingListener.holder.itemView.findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        // Playback is allowed without a user gesture so the script loaded at full progress can
        // start the video.
        this.loadingListener.holder.itemView.findViewById<WebView>(R.id.webView)?.settings?.mediaPlaybackRequiresUserGesture = false
        val webChromeClient: YoutubeWebChromeClient = YoutubeWebChromeClient(this)
        this.loadingListener.holder.itemView.findViewById<WebView>(R.id.webView)?.webChromeClient = webChromeClient
        this.loadingListener.holder.itemView?.findViewById<WebView>(R.id.webView)?.loadData(generateYTHtml(videoId), "text/html", "utf-8")
    }

}
