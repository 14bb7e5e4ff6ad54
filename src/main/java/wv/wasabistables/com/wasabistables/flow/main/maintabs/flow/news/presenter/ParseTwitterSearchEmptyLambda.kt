/*
 * Stops the refresh and progress indicators and shows the empty view when a search callback holds
 * no tweets to display: null data, a null tweet list or an empty one.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

class ParseTwitterSearchEmptyLambda(private val task: ParseTwitterSearchDataCallback): (NewsListPresenter) -> Unit {
    override fun invoke(it: NewsListPresenter) {
        // All three branches make the same view calls, and a non-empty tweet list matches none of
        // them, so the view is left unchanged.
        if (task.data == null) {
            task.presenter.mView?.stopRefreshing()
            task.presenter.mView?.hideProgress()
            task.presenter.mView?.showEmptyView()
        } else if (task.data.tweets == null) {
            task.presenter.mView?.stopRefreshing()
            task.presenter.mView?.hideProgress()
            task.presenter.mView?.showEmptyView()
        } else if (task.data.tweets!!.isEmpty()) {
            task.presenter.mView?.stopRefreshing()
            task.presenter.mView?.hideProgress()
            task.presenter.mView?.showEmptyView()
        }
    }
}
