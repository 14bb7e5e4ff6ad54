/*
 * Opens the horse profile screen for a post. A Horse that carries only the post's id is passed as
 * the "horse" extra, and then a slide transition is applied.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.content.Intent
import android.view.View

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.view.HorseProfileActivity
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News

internal class AuthorProfileClickListener(val holder: NewsAdapter.ViewHolder, val item: News): View.OnClickListener {
    override fun onClick(v: View?) {
        val horse = Horse()
        // The id comes from the News item itself. A null post id leaves the Horse id null.
        horse.id = item.id?.toInt()
        this.holder.adapter.mContext?.startActivity(Intent(this.holder.adapter.mContext, HorseProfileActivity::class.java).putExtra("horse", horse))
        // This call comes after startActivity so the transition applies to that launch. A null
        // adapter context skips both calls.
        this.holder.adapter.mContext?.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }
}
