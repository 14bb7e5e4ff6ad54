/*
 * Forwards a click on a single-image post to the holder's media handler, passing the row's
 * singleImageView view and the value 1.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News

class ImagePostClickListener(private val holder: NewsAdapter.ViewHolder, private val item: News) : View.OnClickListener {
    override fun onClick(v: View?) {
        this.holder.onMediaClick(this.holder.itemView.findViewById<ImageView>(R.id.singleImageView), 1)
    }

}
