/*
 * Presenter for the HTML loader tab that holds no logic: init does nothing, and it is built
 * without a view argument.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.htmlloader.presenter

import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.htmlloader.contract.HtmlLoaderContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class HtmlLoaderPresenter : BaseMvpPresenterImpl<HtmlLoaderContract.View>(), HtmlLoaderContract.Presenter {

    override fun init() {}
}
