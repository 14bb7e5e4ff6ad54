/*
 * Shows one parsed search result as news: the item goes to the view and to the shared list, then
 * the refresh, progress and empty-view state is updated. When the callback's sort flag is set, the
 * view also reorders its news.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import java.util.ArrayList

import org.jetbrains.anko.AnkoAsyncContext

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News

class ParseTwitterSearchNewsLambda(private val news: News,
                                   private val newsList: ArrayList<News>,
                                   private val task: ParseTwitterSearchDataCallback,
                                   private val asyncContext: AnkoAsyncContext<NewsListPresenter>): (NewsListPresenter) -> Unit {
    override fun invoke(it: NewsListPresenter) {


        // The view gets the item before the shared list does, and the list keeps the result for
        // whoever else holds it.
        task.presenter.mView?.addElement(news)
        newsList.add(news)

        if (newsList.isEmpty()) {

            task.presenter.mView?.stopRefreshing()
            task.presenter.mView?.hideProgress()

            task.presenter.mView?.showEmptyView()

        } else {
            task.presenter.mView?.hideEmptyView()
            task.presenter.mView?.stopRefreshing()
            task.presenter.mView?.hideProgress()

        }

        // This check runs once for each item passed in, so with sorting on, the view mixes its
        // news after every single addition.
        if(task.sort) {
            task.presenter.mView?.mixNews()
        }
    }
}
