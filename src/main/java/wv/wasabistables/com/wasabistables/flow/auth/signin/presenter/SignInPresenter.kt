/*
 * Validates sign-in email and password as they change, keeps the last valid values and sends them
 * to the login API. checkEmail and checkPassword each set a validity flag and store the value only
 * when it passes. After each check, the combined result goes to the login button. login builds a
 * map of text/plain bodies from the stored values. On success it saves mode, token, user and last
 * email before calling onLoginSuccess. The content map is only stored and handed back.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signin.presenter

import okhttp3.MediaType
import okhttp3.RequestBody

import wv.wasabistables.com.wasabistables.api.ApiConstants
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.deviceId
import wv.wasabistables.com.wasabistables.common.extensions.saveLastEmail
import wv.wasabistables.com.wasabistables.common.extensions.saveMode
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.extensions.saveUserToken
import wv.wasabistables.com.wasabistables.common.helpers.Validator
import wv.wasabistables.com.wasabistables.flow.auth.response.UserResponse
import wv.wasabistables.com.wasabistables.flow.auth.signin.contract.SignInContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class SignInPresenter : BaseMvpPresenterImpl<SignInContract.View>(), SignInContract.Presenter {
    /**
     * Null until setContentMap is called; the presenter itself never reads it.
     */
    private var mContentMap: HashMap<String, Any>? = null
    /**
     * Set only when a value passes validation and not cleared by later empty or invalid input.
     */
    private var mEmail: String?  = null
    private var mPassword: String?  = null
    private var isValidEmail: Boolean = false
    private var isValidPassword: Boolean = false

    override fun setContentMap(map: HashMap<String, Any>) {
        mContentMap = map
    }

    override fun getContentMap(): HashMap<String, Any>? {
        return mContentMap
    }

    override fun validateInput() {
        mView?.controlLoginButtonState(isValidInput())
    }

    override fun login(isLimitedMode: Boolean) {
        mView?.hideKeyboard()
        // Checks the stored values, not the validity flags, so a login before any valid input
        // shows the general error.
        if(mEmail.isNullOrEmpty() || mPassword.isNullOrEmpty()){
            mView?.showGeneralError()
        }else{
            mView?.showProgress()
            // The device id and the fixed source string are sent with the credentials.
            BaseApiManager.login(getLoginMap(mEmail, mPassword, isLimitedMode, deviceId(),"android"))
                    .doOnError { e ->
                        mView?.showMessage(e.toString())
                        // Progress is hidden here for failed calls because the success handler
                        // never runs. GeneralErrorHandler still receives the same throwable
                        // afterwards.
                        mView?.hideProgress()
                    }
                    .subscribe({ response: UserResponse ->
                        mView?.hideProgress()
                        if (response.success) {
                            // A success with no user, or with an empty email, hides progress but
                            // saves nothing and sends no callback.
                            if (response.user != null && !response.user.email.isNullOrEmpty()) {
                                // Everything is persisted before the view is told, so whatever
                                // onLoginSuccess does next can rely on the saved token and user.
                                saveMode(isLimitedMode)
                                saveUserToken(response.authCode)
                                saveUser(response.user)
                                saveLastEmail(response.user.email)
                                mView?.onLoginSuccess(response.user)
                            }
                        } else {
                            // Errors reported in the response body go to showError; transport
                            // failures take the doOnError path instead.
                            mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                        }
                    }, GeneralErrorHandler(mView, false))
        }
    }

    /**
     * Wraps each field as a text/plain body keyed by form name. isLimitedMode is added only when
     * true, so limitedMode=false yields four entries: email, password, device id and source.
     */
    private fun getLoginMap(emailStr: String?, passStr: String?, limitedMode: Boolean,
                            deviceId: String, sourceAndroid: String) : HashMap<String, RequestBody>{
        val map = HashMap<String, RequestBody>()
        val email = RequestBody.create(MediaType.parse("text/plain"), emailStr)
        if (limitedMode){
            val isLimitedMode = RequestBody.create(MediaType.parse("text/plain"), "true")
            map["isLimitedMode"] = isLimitedMode
        }
        val password = RequestBody.create(MediaType.parse("text/plain"), passStr)
        map["email"] = email
        map["password"] = password
        val source = RequestBody.create(MediaType.parse("text/plain"), sourceAndroid)
        val deviceIdBody = RequestBody.create(MediaType.parse("text/plain"), deviceId)
        map[ApiConstants.DEVICE_ID] = deviceIdBody
        map[ApiConstants.SOURCE] = source
        return map
    }

    /**
     * An empty value hides the error without counting as valid, so a blank field shows no message
     * but still disables the button.
     */
    override fun checkEmail(email: String?) {
        when{
            email.isNullOrEmpty() -> {
                mView?.hideEmailErrorMsg()
                isValidEmail  = false
            }

            // Only this branch updates mEmail.
            Validator.getInstance().isValidEmail(email) -> {
                mView?.hideEmailErrorMsg()
                isValidEmail = true
                mEmail = email
            }

            else -> {
                mView?.setErrorForEmailInput()
                isValidEmail = false
            }
        }
        mView?.controlLoginButtonState(isValidInput())
    }

    override fun checkPassword(password: String?) {
        when{
            password.isNullOrEmpty() -> {
                mView?.hidePasswordErrorMsg()
                isValidPassword = false
            }

            // Only this branch updates mPassword.
            Validator.getInstance().isValidPassword(password) -> {
                mView?.hidePasswordErrorMsg()
                isValidPassword = true
                mPassword = password
            }

            else -> {
                mView?.setErrorForPasswordInput()
                isValidPassword = false
            }
        }
        mView?.controlLoginButtonState(isValidInput())
    }

    /**
     * For example, a valid email with an empty password gives true && false, so the button stays
     * disabled.
     */
    private fun isValidInput(): Boolean{
        return (isValidEmail && isValidPassword)
    }
}
