// Stand-in for the com.codewaves.youtubethumbnailview library, which no registry serves:
// ThumbnailView, an image view that shows the thumbnail picture of a YouTube video.
package com.codewaves.youtubethumbnailview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.thefinestartist.ytpa.utils.YouTubeUrlParser
import java.io.IOException

/** Loads the thumbnail (img.youtube.com/vi/<id>/hqdefault.jpg) of the video at a YouTube address. */
class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private var pending: Pair<String, ThumbnailLoadingListener?>? = null

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun loadThumbnail(url: String) = loadThumbnail(url, null)

    /** Loads the thumbnail of the video at [url], telling [listener] how it goes. */
    fun loadThumbnail(url: String, listener: ThumbnailLoadingListener?) {
        pending?.let { (oldUrl, oldListener) -> oldListener?.onLoadingCanceled(oldUrl, this) }
        val request = url to listener
        pending = request
        listener?.onLoadingStarted(url, this)
        val id = YouTubeUrlParser.getVideoId(url)
        if (id == null) {
            pending = null
            listener?.onLoadingFailed(url, this, IllegalArgumentException("No YouTube video id in $url"))
            return
        }
        Picasso.with(context).load("https://img.youtube.com/vi/$id/hqdefault.jpg").into(this, object : Callback {
            override fun onSuccess() {
                if (pending !== request) return
                pending = null
                listener?.onLoadingComplete(url, this@ThumbnailView)
            }

            override fun onError() {
                if (pending !== request) return
                pending = null
                listener?.onLoadingFailed(url, this@ThumbnailView, IOException("Thumbnail of $url could not be loaded"))
            }
        })
    }
}
