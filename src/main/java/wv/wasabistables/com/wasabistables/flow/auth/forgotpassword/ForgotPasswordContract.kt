/*
 * Defines both sides of the forgot-password screen: the presenter checks the typed email and sends
 * the reset request, and the view responds by toggling the email error, the action button, the
 * progress dialog and result messages.
 */
package wv.wasabistables.com.wasabistables.flow.auth.forgotpassword

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

interface ForgotPasswordContract {

    interface Presenter : BaseMvpPresenter<View>{
        fun checkEmail(email:String?)
        fun forgotPasswordRequest()
    }

    interface View : BaseMvpView{
        fun setErrorForEmailInput()
        fun hideEmailErrorMsg()
        fun onForgotPasswordDone()
        fun showErrorForgotAction()
        fun controlActionButtonState(state:Boolean)
        fun showProgress()
        fun hideProgress()
    }
}
