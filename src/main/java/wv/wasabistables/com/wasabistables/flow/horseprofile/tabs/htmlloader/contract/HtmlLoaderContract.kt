/*
 * Pairs the HTML loader tab's view, which reports loaded data, with a presenter that exposes a
 * single init step.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.htmlloader.contract

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object HtmlLoaderContract {
    interface View : BaseMvpView {
        fun onDataLoaded()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun init()
    }
}
