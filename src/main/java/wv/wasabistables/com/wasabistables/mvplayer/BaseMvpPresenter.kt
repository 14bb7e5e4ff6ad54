/*
 * Lifecycle contract for presenters: attachView hands over the view and detachView releases it.
 */
package wv.wasabistables.com.wasabistables.mvplayer

interface BaseMvpPresenter<V : BaseMvpView> {

    fun attachView(view: V)

    fun detachView()

}
