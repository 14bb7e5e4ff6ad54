/*
 * Declares the MVP contract for the sheet details screen; the view adds no callbacks beyond
 * BaseMvpView, and the presenter receives a Sheet through fillData.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.details.contract

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.response.Sheet
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object SSDetailsContract {
    interface View : BaseMvpView {
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun fillData(sheet: Sheet)
    }
}
