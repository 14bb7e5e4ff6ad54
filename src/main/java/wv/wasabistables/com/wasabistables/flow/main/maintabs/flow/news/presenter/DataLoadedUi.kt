/*
 * Main-thread step that shows either the empty view or the race-video list, stops refreshing, and
 * marks the list as fully loaded.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

class DataLoadedUi(private val presenter: NewsListPresenter, private val news: ArrayList<NewsPost>) : (NewsListPresenter) -> Unit {


    override fun invoke(p1: NewsListPresenter) {
        // Both branches call hasLoadedAllItems(true), so no further page is requested. Only the
        // non-empty branch sets mWinnersVideoList, so an empty result leaves the previous value in
        // place.
        when {
            news.isEmpty() -> {
                presenter.mView?.showEmptyView()
                presenter.mView?.stopRefreshing()
                presenter.mView?.hasLoadedAllItems(true)

            }
            else -> {
                presenter.mView?.hideEmptyView()
                presenter.mView?.stopRefreshing()
                presenter.mView?.onNewsListLoaded(news)
                presenter.mWinnersVideoList = news
                presenter.mView?.hasLoadedAllItems(true)

            }
        }
    }
}
