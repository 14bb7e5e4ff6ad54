/*
 * Asks the adapter's presenter to open the invite-members page when clicked. If there is no
 * presenter, the click does nothing.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import android.view.View

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News

class InviteMembersClickListener(private val holder: NewsAdapter.ViewHolder, private val item: News) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.mPresenter?.loadInviteMembersPage()
    }
}
