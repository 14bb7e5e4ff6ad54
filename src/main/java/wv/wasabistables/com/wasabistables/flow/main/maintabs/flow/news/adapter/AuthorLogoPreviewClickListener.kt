/*
 * Opens a one-image photo preview of the post author's logo when the logo is clicked.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News

internal class AuthorLogoPreviewClickListener(private val holder: NewsAdapter.ViewHolder, private val item: News) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A post with no author logo does nothing. The list holds only the logo, so index 0
        // selects it.
        item.postAuthorLogo?.let {
            val list = ArrayList<String>()
            list.add(it)
            holder.adapter.mPresenter?.loadPhotoPreview(list, 0)
        }
    }

}
