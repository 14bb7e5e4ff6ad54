/*
 * Shows the empty view and stops refreshing when a timeline parse yields nothing to display.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

class ParseTwitterTimelineEmptyLambda(private val task: TwitterTimeLineParser): (NewsListPresenter) -> Unit {

    override fun invoke(it: NewsListPresenter) {
        task.presenter.mView?.showEmptyView()
        task.presenter.mView?.stopRefreshing()
    }
}
