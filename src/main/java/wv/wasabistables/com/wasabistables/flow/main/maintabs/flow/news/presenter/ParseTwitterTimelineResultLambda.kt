/*
 * Hands a finished timeline result to the view in one call. An empty list ends the refresh and
 * progress indicators and shows the empty view. Otherwise the empty view is hidden before the
 * whole list is delivered.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News

class ParseTwitterTimelineResultLambda(private  val task: TwitterTimeLineParser,
                                       private val newsList: ArrayList<News>): (NewsListPresenter) -> Unit {

    override fun invoke(it: NewsListPresenter) {

        if (newsList.isEmpty()) {

            task.presenter.mView?.stopRefreshing()
            task.presenter.mView?.hideProgress()

            task.presenter.mView?.showEmptyView()

        } else {
            task.presenter.mView?.hideEmptyView()
            task.presenter.mView?.stopRefreshing()
            task.presenter.mView?.hideProgress()
            // The whole list is passed at once, unlike the search path, which adds items one at a
            // time.
            task.presenter.mView?.onNewsListLoaded(newsList)

        }

        // Runs after either branch, so an empty result is still mixed when sorting is on.
        if(task.sort) {
            task.presenter.mView?.mixNews()
        }
    }

}
