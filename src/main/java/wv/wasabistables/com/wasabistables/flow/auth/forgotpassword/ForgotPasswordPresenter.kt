/*
 * Validates the email typed on the forgot-password screen and sends the reset request through
 * BaseApiManager. checkEmail runs on each text change. It stores the address only when Validator
 * accepts it and tells the view whether to enable the action button. forgotPasswordRequest then
 * sends that stored value. Every view call goes through the nullable mView, so it is skipped while
 * mView is null.
 */
package wv.wasabistables.com.wasabistables.flow.auth.forgotpassword

import okhttp3.MediaType
import okhttp3.RequestBody

import rx.functions.Action1

import wv.wasabistables.com.wasabistables.api.ApiConstants
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.deviceId
import wv.wasabistables.com.wasabistables.common.helpers.Validator
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class ForgotPasswordPresenter : BaseMvpPresenterImpl<ForgotPasswordContract.View>(), ForgotPasswordContract.Presenter {

    private var isValidEmail = false
    /**
     * Holds the last valid address. It stays empty until checkEmail accepts one and is not cleared
     * when later input becomes invalid.
     */
    private var mEmailValue:String? = ""

    override fun checkEmail(email: String?) {
        // Empty input hides the error instead of showing it, so a cleared field is not flagged,
        // but the button is still disabled.
        if(email.isNullOrEmpty()){
            mView?.hideEmailErrorMsg()
            isValidEmail = false
            mView?.controlActionButtonState(isValidEmail)
            return
        }
        if (Validator.getInstance().isValidEmail(email)) {
            mView?.hideEmailErrorMsg()
            isValidEmail = true
            mEmailValue = email!!
            mView?.controlActionButtonState(isValidEmail)
        } else {
            mView?.setErrorForEmailInput()
            isValidEmail = false
            mView?.controlActionButtonState(isValidEmail)
        }
    }

    override fun forgotPasswordRequest() {
        mView?.hideKeyboard()
        // An empty mEmailValue means no valid address was ever accepted, so the generic error is
        // shown and no request is sent.
        if(!mEmailValue.isNullOrEmpty()){
            mView?.showProgress()
            BaseApiManager.forgotPassword(getForgotPassMap(mEmailValue))
                .doOnError{
                    mView?.showMessage(it.toString())
                    mView?.hideProgress()
                }
                .subscribe(Action1 {
                    mView?.hideProgress()
                    // A null response only hides the progress; success leads back out of the
                    // screen, and any other response shows the error message.
                    if(it != null){
                        if(it.success){
                            mView?.onForgotPasswordDone()
                        }else{
                            mView?.showErrorForgotAction()
                        }
                    }
                }, GeneralErrorHandler(mView,false))
        }else{
            mView?.showErrorForgotAction()
        }
    }

    /**
     * Builds the request parts as text/plain bodies: the email under the key "email", plus the
     * device id and the fixed source "android" under ApiConstants keys.
     */
    private fun getForgotPassMap(emails:String?): Map<String,RequestBody> {
        val map = mutableMapOf<String,RequestBody>()
        val requestFile = RequestBody.create(MediaType.parse("text/plain"), emails)
        map.put("email",requestFile)

        val source = RequestBody.create(MediaType.parse("text/plain"), "android")
        val device = RequestBody.create(MediaType.parse("text/plain"), deviceId())
        map[ApiConstants.DEVICE_ID] = device
        map[ApiConstants.SOURCE] = source
        return map
    }
}
