/*
 * Implements SSDetailsContract.Presenter by extending BaseMvpPresenterImpl with the details view
 * type; fillData is the single contract method and takes the Sheet to show.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.details.presenter

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.details.contract.SSDetailsContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.response.Sheet
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class SSDetailsPresenter : BaseMvpPresenterImpl<SSDetailsContract.View>(), SSDetailsContract.Presenter {
    override fun fillData(sheet: Sheet) {

    }
}
