/*
 * Keeps the adapter's mVideoViews list in step with playback: a row's videoView is added when its
 * player starts and removed when it pauses. Scale and buffering events are ignored.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.media.MediaPlayer

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.custom.CustomVideoView

class StartPlayerCallback(private val holder: NewsAdapter.ViewHolder) : CustomVideoView.VideoViewCallback {
    override fun onScaleChange(isFullscreen: Boolean) {
    }

    override fun onPause(mediaPlayer: MediaPlayer) {
        // The view is looked up again from the holder's item view each time rather than stored.
        holder.adapter.mVideoViews.remove(holder.itemView.findViewById(R.id.videoView))
    }

    override fun onStart(mediaPlayer: MediaPlayer) {
        holder.adapter.mVideoViews.add(holder.itemView.findViewById(R.id.videoView))
    }

    override fun onBufferingStart(mediaPlayer: MediaPlayer) {

    }

    override fun onBufferingEnd(mediaPlayer: MediaPlayer) {
    }

}
