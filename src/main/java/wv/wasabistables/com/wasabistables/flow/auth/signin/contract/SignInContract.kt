/*
 * Pairs a sign-in view, which shows field errors, progress, button state and the logged-in user,
 * with a presenter that checks email and password, logs in and stores a content map. The presenter
 * drives the view through these calls.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signin.contract

import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

interface SignInContract {
    interface View : BaseMvpView{
        fun onLoginSuccess(user: User?)
        /**
         * The presenter passes true only when both email and password currently pass validation.
         */
        fun controlLoginButtonState(state: Boolean)
        fun setErrorForEmailInput()
        fun hideEmailErrorMsg()
        fun setErrorForPasswordInput()
        fun hidePasswordErrorMsg()
        fun showGeneralError()
        fun showProgress()
        fun hideProgress()
    }

    interface Presenter: BaseMvpPresenter<View>{
        fun validateInput()
        fun checkEmail(email: String?)
        fun checkPassword(password: String?)
        fun login(isLimitedMode: Boolean)
        fun setContentMap(map: HashMap<String, Any>)
        fun getContentMap(): HashMap<String, Any>?
    }
}
