/*
 * Handles a failed Twitter search by stopping the refresh and progress indicators and then showing
 * the empty view of the callback's presenter.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import org.jetbrains.anko.AnkoAsyncContext

internal class TwitterSearchFailedUiUpdate(
        val task: ParseTwitterSearchDataCallback,
        val context: AnkoAsyncContext<NewsListPresenter>
): (NewsListPresenter) -> Unit {
    override fun invoke(p1: NewsListPresenter) {
        task.presenter.mView?.stopRefreshing()
        task.presenter.mView?.hideProgress()
        task.presenter.mView?.showEmptyView()
    }
}
