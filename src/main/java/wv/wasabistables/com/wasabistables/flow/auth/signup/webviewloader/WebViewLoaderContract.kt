/*
 * Declares the view and presenter interfaces that pair WebViewLoader with its presenter. The view
 * receives a url and a title, and the presenter receives the localized title strings.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signup.webviewloader

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object WebViewLoaderContract {

    interface View : BaseMvpView {
        fun loadUrl(url: String?)
        fun setTitle(result: String)
    }

    interface Presenter : BaseMvpPresenter<View> {
       fun setStrings(terms: String, privacy: String, ownership: String, default: String, helpdesk: String)
    }

}
