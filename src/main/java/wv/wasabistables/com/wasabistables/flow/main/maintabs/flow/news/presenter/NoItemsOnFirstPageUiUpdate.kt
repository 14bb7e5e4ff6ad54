/*
 * Shown when page 1 returns no posts: marks paging finished, shows the empty view and ends the
 * refresh indicator.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

internal class NoItemsOnFirstPageUiUpdate(val task: ParseGeneralFeedTask): (NewsListPresenter) -> Unit {
    override fun invoke(p1: NewsListPresenter) {
        task.presenter.mView?.hasLoadedAllItems(true)
        task.presenter.mView?.showEmptyView()
        task.presenter.mView?.stopRefreshing()
    }
}
