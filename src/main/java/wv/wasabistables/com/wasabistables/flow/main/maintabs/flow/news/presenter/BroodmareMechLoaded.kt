/*
 * Main-thread callback that stops the refresh indicator and gives the broodmare posts to the view,
 * if one is attached.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

class BroodmareMechLoaded(private val presenter: NewsListPresenter, private val posts: ArrayList<NewsPost>) : (NewsListPresenter) -> Unit {
    override fun invoke(p1: NewsListPresenter) {
        presenter.mView?.stopRefreshing()
        presenter.mView?.onNewsListLoaded(posts)
    }
}
