/*
 * Starts playback of a linked video inside the news row when the thumbnail is tapped.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View
import android.widget.FrameLayout

import wv.wasabistables.com.wasabistables.R

internal class LinkVideoClickListener(private val holder: NewsAdapter.ViewHolder, val src: String): View.OnClickListener {

    override fun onClick(v: View?) {
        // Hides the thumbnail overlay before the player starts. A row without that layout is
        // skipped by the safe call.
        this.holder.itemView.findViewById<FrameLayout>(R.id.thumbVideoLayout)?.visibility = View.GONE
        this.holder.startPlayer(src, true)
    }
}
