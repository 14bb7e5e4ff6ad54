/*
 * Opens the post's URL preview link through the adapter presenter. A post with no preview passes a
 * null URL, and with no presenter the call is skipped.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News

internal class UrlPreviewClickListener(private val holder: NewsAdapter.ViewHolder, private val item: News) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.mPresenter?.openUrl(item.urlPreview?.url)
    }

}
