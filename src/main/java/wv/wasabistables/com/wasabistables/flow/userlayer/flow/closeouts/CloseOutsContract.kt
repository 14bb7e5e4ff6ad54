/*
 * Declares the two sides of the close-outs screen. The view receives the ordered section list,
 * detail requests and empty-state and progress toggles, and the presenter exposes one load call.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object CloseOutsContract {

    interface View: BaseMvpView {
        /**
         * Gets the already-sectioned rows, headers included, in display order.
         */
        fun onDataLoaded(data: ArrayList<SectionCloseOutModel>)
        fun loadCloseOutDetails(item: HorsesItem)
        fun showEmptyView()
        fun hideEmptyView()
        fun showProgress()
        fun hideProgress()
    }

    interface Presenter: BaseMvpPresenter<View> {
        fun loadCloseOuts()
    }
}
