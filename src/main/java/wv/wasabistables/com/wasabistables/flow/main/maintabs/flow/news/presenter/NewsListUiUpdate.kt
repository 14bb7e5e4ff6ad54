/*
 * Applies a finished feed parse to the view: an empty newsList shows the empty view and marks all
 * items loaded, otherwise the list is shown and paging stays open.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

internal class NewsListUiUpdate(val task: ParseGeneralFeedTask): (NewsListPresenter) -> Unit {
    override fun invoke(p1: NewsListPresenter) {
        if (task.newsList.isEmpty()) {
            task.presenter.mView?.showEmptyView()
            task.presenter.mView?.stopRefreshing()
            task.presenter.mView?.hasLoadedAllItems(true)
        } else {
            task.presenter.mView?.hideEmptyView()
            task.presenter.mView?.stopRefreshing()
            task.presenter.mView?.onNewsListLoaded(task.newsList)
            task.presenter.mView?.hasLoadedAllItems(false)
        }
    }
}
