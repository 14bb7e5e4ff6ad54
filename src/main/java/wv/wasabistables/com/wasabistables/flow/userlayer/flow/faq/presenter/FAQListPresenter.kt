/*
 * Passes a request to show an answer straight to the attached view; the request does nothing when
 * mView is null.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.presenter

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.contract.FAQListContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class FAQListPresenter : BaseMvpPresenterImpl<FAQListContract.View>(), FAQListContract.Presenter {


    fun loadHtml(question:String ,answer:String){
        mView?.showHtmlFragment(question,answer)
    }

}
