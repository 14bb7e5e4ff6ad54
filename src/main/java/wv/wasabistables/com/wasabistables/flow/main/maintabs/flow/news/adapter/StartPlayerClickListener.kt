/*
 * Starts the row's video view when clicked. If the row has no videoView, the safe call skips it.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.custom.CustomVideoView

internal class StartPlayerClickListener(private val holder: NewsAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        this.holder.itemView.findViewById<CustomVideoView>(R.id.videoView)?.start()
    }

}
