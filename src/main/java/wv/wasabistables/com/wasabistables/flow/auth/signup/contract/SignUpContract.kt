/*
 * Defines the two sides of the sign-up screen's view/presenter pair. The presenter receives each
 * raw field value, checkbox state and card. It answers through the view's show/hide error calls,
 * the action button toggle, the progress calls, and the success or referral-data callbacks.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signup.contract

import com.stripe.android.model.Card
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

interface SignUpContract {
    interface View: BaseMvpView {
        fun showProgress()

        fun hideProgress()

        /**
         * Exposes the card entered in the view. The presenter itself keeps its own copy, which it
         * receives through setCard.
         */
        fun getCard(): Card?

        fun onSignUpSuccess(user: User?)

        /**
         * Receives true only when the presenter's combined validity check passes. The presenter
         * calls this after every single field change.
         */
        fun controlActionButtonState(state: Boolean)

        fun setPasswordError()
        fun hidePasswordError()

        fun setFirstNameError()

        fun hideFirstNameError()

        fun setLastNameError()

        fun hideLastNameError()

        fun setAddressError()

        fun hideAddressError()

        fun setCityError()

        fun hideCityError()

        fun setProvinceError()
        fun hideProvinceError()

        fun setZipError()

        fun hideZipError()

        fun setEmailError()

        fun hideEmailError()

        /**
         * Called after a referral-code lookup succeeds, with the user the code resolved to and the
         * code itself. This User is a different class from the one onSignUpSuccess receives, hence
         * the full package name.
         */
        fun onRCDataLoaded(refUser: wv.wasabistables.com.wasabistables.flow.userlayer.flow.resp.User, rc: String?)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun getMemberInfoByRc(rc: String?)

        fun validateInput()

        fun onSubmitButtonClick()

        fun setEmail(email: String?)

        fun setPassword(password: String?)

        fun setFirstName(firstName: String?)

        fun setLastName(lastName: String?)

        fun setAddress(address: String?)

        fun setCity(city: String?)

        fun setZip(zip: String?)

        fun setCard(card: Card?)

        fun setTermsChecked(checked: Boolean)

        fun setAgreementChecked(checked: Boolean)

        fun setState(state: String?)
        /**
         * Lets the screen keep and restore an arbitrary map. The presenter only stores it and does
         * not read it itself.
         */
        fun getContentMap(): HashMap<String, Any>?
        fun setContentMap(map: HashMap<String, Any>)
    }
}
