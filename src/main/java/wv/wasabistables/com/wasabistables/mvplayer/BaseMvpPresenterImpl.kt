package wv.wasabistables.com.wasabistables.mvplayer

open class BaseMvpPresenterImpl<V : BaseMvpView> : BaseMvpPresenter<V> {

    /**
     * Null while detached. Subclasses must check it before calling the view.
     */
    var mView: V? = null
        protected set

    override fun attachView(view: V) {
        mView = view
    }

    override fun detachView() {
        mView = null
    }
}
