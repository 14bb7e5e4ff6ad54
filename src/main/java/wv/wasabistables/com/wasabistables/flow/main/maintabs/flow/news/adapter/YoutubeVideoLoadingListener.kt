/*
 * Reacts to YouTube thumbnail loading for a row. The play icon appears when loading starts, and a
 * click listener that opens the player is attached only once loading completes.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View
import android.widget.ImageView

import com.codewaves.youtubethumbnailview.ThumbnailLoadingListener
import com.codewaves.youtubethumbnailview.ThumbnailView

import wv.wasabistables.com.wasabistables.R

class YoutubeVideoLoadingListener(val holder: NewsAdapter.ViewHolder, val src: String) : ThumbnailLoadingListener {
    /**
     * Failed and cancelled loads are ignored, so no click listener is attached here in those
     * cases.
     */
    override fun onLoadingFailed(url: String, view: View, error: Throwable?) {}
    override fun onLoadingCanceled(url: String, view: View) {}
    override fun onLoadingStarted(url: String, view: View) {
        this.holder.itemView.findViewById<ImageView>(R.id.playHtmlIcon)?.visibility = View.VISIBLE
    }

    override fun onLoadingComplete(url: String, view: View) {
        val clickListener = YoutubeThumbClickListener(this)
        this.holder.itemView.findViewById<ThumbnailView>(R.id.thumbnail)?.setOnClickListener(clickListener)
    }

}
