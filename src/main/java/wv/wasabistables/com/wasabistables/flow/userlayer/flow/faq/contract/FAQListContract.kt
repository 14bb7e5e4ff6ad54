/*
 * Holds the MVP interfaces for the FAQ list: the view can open an answer page from a question and
 * an answer, and the presenter adds nothing to its base.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.contract

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object FAQListContract {

    interface View : BaseMvpView {
        fun showHtmlFragment(question: String, answer: String)
    }

    interface Presenter : BaseMvpPresenter<View> {

    }

}
