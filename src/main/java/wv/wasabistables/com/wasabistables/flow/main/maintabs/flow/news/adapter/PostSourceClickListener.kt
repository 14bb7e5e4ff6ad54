/*
 * Treats a click on the post source as a mention link. The author nickname has the holder's
 * mentionChar removed and is lower-cased, so "@Rider" becomes "rider" when mentionChar is "@".
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View

import com.luseen.autolinklibrary.AutoLinkMode

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News

internal class PostSourceClickListener(val holder: NewsAdapter.ViewHolder, val item: News): View.OnClickListener {
    override fun onClick(v: View?) {
        this.holder.onAutoLinkTextClick(AutoLinkMode.MODE_MENTION, item.authorNickName?.removePrefix(this.holder.mentionChar)?.toLowerCase())
    }
}
