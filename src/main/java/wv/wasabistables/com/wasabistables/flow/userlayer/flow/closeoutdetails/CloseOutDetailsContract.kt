/*
 * Defines the contract between the close-out details screen and its presenter. The presenter
 * receives field input through the setters and checks each one. It answers through the view's
 * paired set and hide error methods and controlActionButtonState. The close-out item comes in
 * through setCloseOut, and the progress and success methods frame a submission.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeoutdetails

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object CloseOutDetailsContract {
    interface View : BaseMvpView {
        fun hideNameError()
        fun setNameError(error:String)
        fun hideAddressError()
        fun setAddressError(error:String)
        fun setCityError(error:String)
        fun hideCityError()
        fun setZipError(error:String)
        fun hideZipError()
        fun controlActionButtonState(validInput: Boolean)
        fun showSuccessView()
        fun hideProgress()
        fun showProgress()
    }

    interface Presenter : BaseMvpPresenter<View>{
        fun setName(name :String )
        fun setAddress(address :String? )
        fun setCity(city :String? )
        fun setZip(zip :String? )
        fun setCloseOut(closeout: HorsesItem)

    }
}
