/*
 * Shown when the response has no posts field: shows the empty view and ends refreshing, leaving
 * paging state untouched.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

internal class NoPostsUiUpdate(val task: ParseGeneralFeedTask): (NewsListPresenter) -> Unit {
    override fun invoke(p1: NewsListPresenter) {
        task.presenter.mView?.showEmptyView()
        task.presenter.mView?.stopRefreshing()
    }
}
