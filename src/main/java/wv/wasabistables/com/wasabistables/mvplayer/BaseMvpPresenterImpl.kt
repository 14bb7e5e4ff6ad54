package wv.wasabistables.com.wasabistables.mvplayer

open class BaseMvpPresenterImpl<V : BaseMvpView> : BaseMvpPresenter<V> {

    /**
     * Null while detached. Subclasses must check it before calling the view.
     * Kotlin callers also read it as getMView().
     */
    @get:JvmName("mViewOrNull")
    var mView: V? = null
        protected set

    fun getMView(): V? = mView

    override fun attachView(view: V) {
        mView = view
    }

    override fun detachView() {
        mView = null
    }
}
