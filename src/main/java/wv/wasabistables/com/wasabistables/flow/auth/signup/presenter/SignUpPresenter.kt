/*
 * Holds the sign-up form state and decides when the form may be submitted. Each setter checks one
 * field, shows or hides that field's error on the view, records a validity flag and then pushes
 * the combined result of isValidInput to the view's action button. Submitting first turns the
 * stored card into a Stripe token. Only inside that token callback does signUp build the multipart
 * field map from the stored values and register the user, saving the returned auth code and user
 * on success. A referral code confirmed by getMemberInfoByRc is kept and sent along with the
 * registration.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signup.presenter

import android.content.Context
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import okhttp3.MediaType
import okhttp3.RequestBody
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.ApiConstants
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.deviceId
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.extensions.saveUserToken
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.helpers.Validator
import wv.wasabistables.com.wasabistables.flow.auth.signup.contract.SignUpContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class SignUpPresenter : BaseMvpPresenterImpl<SignUpContract.View>(), SignUpContract.Presenter {
    /**
     * Stored only for the view through getContentMap and setContentMap; nothing in this class
     * reads it.
     */
    private var mContentMap: HashMap<String, Any>? = null

    private var mPassword: String? = null
    private var mEmail: String? = null
    private var mZip: String? = null
    private var mAddress: String? = null
    private var mAddress2: String? = null
    private var mProvince: String? = null
    private var mFirstName:String? = null
    private var mLastName: String? = null
    private var mCity: String? = null
    private var mState: String? = null
    /**
     * Starts as "US" with isValidCountry true, so the country needs no input unless setCountry is
     * later called with an empty or placeholder value.
     */
    private var mCountry: String? = "US"
    private var mCard: Card? = null
    /**
     * Set from the Stripe token id in onSubmitButtonClick and sent as the cardToken part; reset to
     * null after a tokenization error.
     */
    private var mCardToken: String? = null

    private var isValidEmail = false
    private var isValidPassword = false
    private var isValidFirstName = false
    private var isValidLastName = false
    private var isValidAddress = false
    private var isValidCity = false
    /**
     * Province, state and country flags start true because those fields are optional or preset;
     * every other flag starts false so the button stays disabled until each field has been
     * entered.
     */
    private var isValidProvince= true
    private var isValidZip = false
    private var isTermsChecked = false
    private var isAgreementChecked = false
    private var isValidState = true
    private var isValidCountry= true

    /**
     * Set only after a successful lookup, so the registration map carries a code the server has
     * already resolved to a user.
     */
    private var refCode: String? =  null

    override fun getMemberInfoByRc(rc: String?) {
        // A null code skips the lookup entirely and leaves refCode unchanged.
        if (rc != null) {
            BaseApiManager.getMemberByRc(rc)
                    .doOnError {
                        // Errors reach both this message and the GeneralErrorHandler passed to
                        // subscribe.
                        mView?.showMessage(it.toString())
                    }
                    .subscribe({
                        // A failed response, or a successful one without a user, is ignored and
                        // refCode stays unset.
                        if (it != null && it.success) {
                            if (it.user != null) {
                                refCode = rc
                                mView?.onRCDataLoaded(it.user, rc)
                            }

                        }
                    }, GeneralErrorHandler(mView, false))
        }
    }

    override fun getContentMap(): HashMap<String, Any>? {
        return mContentMap
    }

    override fun setContentMap(map: HashMap<String, Any>) {
        mContentMap = map
    }

    override fun validateInput() {
        // Only recomputes the button state from the current flags; it does not re-run any field
        // validation.
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setEmail(email: String?) {
        // Null and empty are treated like a malformed address. On any failure mEmail keeps its
        // last accepted value, but the false flag keeps the button disabled.
        if (email != null && email.isNotEmpty()) {
            if (Validator.instance.isValidEmail(email)) {
                mView?.hideEmailError()
                isValidEmail = true
                mEmail = email
            } else {
                mView?.setEmailError()
                isValidEmail = false
            }
        } else {
            mView?.setEmailError()
            isValidEmail = false
        }
        // Every setter ends with this call, so the button reflects the whole form after each
        // single field change.
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setPassword(password: String?) {
        if (password != null && password.isNotEmpty()) {
            // Same pattern as setEmail: the rule comes from Validator, and a rejected password
            // leaves the previous accepted one in mPassword.
            if (Validator.instance.isValidPassword(password)) {
                mView?.hidePasswordError()
                isValidPassword = true
                mPassword = password
            } else {
                mView?.setPasswordError()
                isValidPassword = false
            }
        } else {
            mView?.setPasswordError()
            isValidPassword = false
        }
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setZip(zip: String?) {
        if (zip != null && zip.isNotEmpty()) {
            if (Validator.instance.isValidZip(zip)) {
                mView?.hideZipError()
                isValidZip = true
                mZip = zip
            } else {
                mView?.setZipError()
                isValidZip = false
            }
        } else {
            mView?.setZipError()
            isValidZip = false
        }
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setFirstName(firstName: String?) {
        // Names, address and city only need to be non-empty; null and "" both show the error.
        if (firstName == null) {
            mView?.setFirstNameError()
            isValidFirstName = false
        } else if (firstName.isNotEmpty()) {
            mView?.hideFirstNameError()
            isValidFirstName = true
            mFirstName = firstName
        } else {
            mView?.setFirstNameError()
            isValidFirstName = false
        }
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setLastName(lastName: String?) {
        if (lastName == null) {
            mView?.setLastNameError()
            isValidLastName = false
        } else if (lastName.isNotEmpty()) {
            mView?.hideLastNameError()
            isValidLastName = true
            mLastName = lastName
        } else {
            mView?.setLastNameError()
            isValidLastName = false
        }
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setAddress(address: String?) {
        if (address == null) {
            mView?.setAddressError()
            isValidAddress = false
        } else if (address.isNotEmpty()) {
            mView?.hideAddressError()
            isValidAddress = true
            mAddress = address
        } else {
            mView?.setAddressError()
            isValidAddress = false
        }
        mView?.controlActionButtonState(isValidInput())
    }

    /**
     * Province is optional. Null counts as valid and clears it, but an empty string is an error.
     */
    fun setProvince(province:String?){
        if (province == null) {
            mView?.hideProvinceError()
            isValidProvince = true
            mProvince = null
        } else if (province.isNotEmpty()) {
            mView?.hideProvinceError()
            isValidProvince = true
            mProvince = province
        } else {
            // Example: setProvince("") shows the error and sets the flag false, but mProvince
            // keeps any earlier value.
            mView?.setProvinceError()
            isValidProvince= false
        }
        mView?.controlActionButtonState(isValidInput())
    }
    override fun setCity(city: String?) {
        if (city == null) {
            mView?.setCityError()
            isValidCity = false
        } else if (city.isNotEmpty()) {
            mView?.hideCityError()
            isValidCity = true
            mCity = city
        } else {
            mView?.setCityError()
            isValidCity = false
        }
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setState(state: String?){
        // No error is shown for state; the view only gets the button update.
        if (state == null || state.isEmpty()){
            isValidState = false
            mState = null
        } else {
            // Any value containing "Select", e.g. "Select state", counts as no choice and clears
            // mState, so the map leaves state out.
            if (state.contains("Select")){
                isValidState = false
                mState = null
            } else {
                isValidState = true
                mState = state
            }
        }

        mView?.controlActionButtonState(isValidInput())
    }

    /**
     * Not part of the contract. It follows the same placeholder rule as setState, and a rejected
     * country both disables the button and clears mCountry.
     */
    fun setCountry(country: String?){
        if (country == null || country.isEmpty()){
            isValidCountry = false
            mCountry = null
        } else {
            if (country.contains("Select")){
                isValidCountry = false
                mCountry = null
            } else {
                isValidCountry = true
                mCountry = country
            }
        }

        mView?.controlActionButtonState(isValidInput())
    }


    override fun setCard(card: Card?) {
        // The card is checked lazily through isValidCard, so no error is shown for it here.
        mCard = card
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setTermsChecked(checked: Boolean) {
        isTermsChecked = checked
        mView?.controlActionButtonState(isValidInput())
    }

    override fun setAgreementChecked(checked: Boolean){
        isAgreementChecked = checked
        mView?.controlActionButtonState(isValidInput())
    }

    private val isValidCard: Boolean
        get() = mCard != null && mCard!!.validateCard()

    /**
     * All twelve conditions must hold; for example, a form complete except for an unchecked
     * agreement box returns false.
     */
    private fun isValidInput(): Boolean {
        return (isValidFirstName
                && isValidLastName
                && isValidEmail
                && isValidAddress
                && isValidCity
                && isValidZip
                && isValidCard
                && isTermsChecked
                && isAgreementChecked
                && isValidPassword
                && isValidCountry
                && isValidProvince)
    }


    override fun onSubmitButtonClick() {
        mView?.showMessage(R.string.checking_info)
        mView?.showProgress()
        val context: Context = App.context
        val card: Card? = mCard
        if (card != null) {
            val stripe = Stripe(context, "pk_live_YOUR_PUBLISHABLE_KEY")

            // createToken reports back through the callback, and registration starts only in
            // onSuccess because the map needs mCardToken.
            stripe.createToken(
                    card,
                    object : TokenCallback {
                        override fun onSuccess(token: Token) {
                            mCardToken = token.id
                            signUp()
                        }
                        // On tokenization failure no registration request is made, and the token
                        // field is cleared.
                        override fun onError(error: Exception) {
                            mCardToken = null
                            mView?.hideProgress()
                            mView?.showError(error.localizedMessage)
                        }
                    }
            )
        }
    }

    private fun signUp() {
        mView?.showProgress()
        // The map getter runs here, when the token has arrived, so it reads the field values and
        // mCardToken as they stand at that moment.
        BaseApiManager
                .register(map)
                .doOnError {
                    mView?.showMessage(it.toString())
                    mView?.hideProgress()
                }
                .subscribe({
                    mView?.hideProgress()
                    // A null response only hides the progress.
                    it?.let { response ->
                        if (response.success) {
                            // The auth code is saved first. onSignUpSuccess fires only when the
                            // response also carries a user, so a success without a user saves the
                            // token and gives the view no callback.
                            saveUserToken(response.authCode)
                            response.user?.let { user ->
                                saveUser(user)
                                mView?.onSignUpSuccess(user)
                            }
                        } else {
                            // Server-reported errors are combined into one message by ErrorHandler
                            // before being shown.
                            mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                        }
                    }
                }, GeneralErrorHandler(mView, false))
    }

    private val map: Map<String, RequestBody>
        get() {
            // Every value is sent as a separate text/plain part, keyed by the field name the
            // register call sends.
            val map = HashMap<String, RequestBody>()
            map["email"] = RequestBody.create(MediaType.parse("text/plain"), mEmail)
            // Optional fields (referral code, country, address2 and province) are added only when
            // present, so the server sees them as absent rather than empty.
            if (!isNullOrEmptyOrEqualsNull(refCode)) {
                map[Constants.RC] = RequestBody.create(MediaType.parse("text/plain"), refCode)
            }
            if (!mCountry.isNullOrEmpty()){
                map["country"] = RequestBody.create(MediaType.parse("text/plain"), mCountry)
            }
            if (!mAddress2.isNullOrEmpty()){
                map["address2"] = RequestBody.create(MediaType.parse("text/plain"), mAddress2)
            }
            if (!mProvince.isNullOrEmpty()){
                map["province"] = RequestBody.create(MediaType.parse("text/plain"), mProvince)
            }
            map["password"] = RequestBody.create(MediaType.parse("text/plain"), mPassword)
            map["firstName"] = RequestBody.create(MediaType.parse("text/plain"), mFirstName)
            map["lastName"] = RequestBody.create(MediaType.parse("text/plain"), mLastName)
            map["address"] = RequestBody.create(MediaType.parse("text/plain"), mAddress)
            map["city"] = RequestBody.create(MediaType.parse("text/plain"), mCity)
            // State is added whenever it is non-null, since setState already turns empty and
            // placeholder values into null.
            if (mState != null){
                map["state"] = RequestBody.create(MediaType.parse("text/plain"), mState)
            }

            map["postalIndex"] = RequestBody.create(MediaType.parse("text/plain"), mZip)
            map["cardToken"] = RequestBody.create(MediaType.parse("text/plain"), mCardToken)
            // The source part is always the literal "android", sent next to the value returned by
            // deviceId().
            val browser = RequestBody.create(MediaType.parse("text/plain"), "android")
            val deviceIdBody = RequestBody.create(MediaType.parse("text/plain"), deviceId())
            map[ApiConstants.DEVICE_ID] = deviceIdBody
            map[ApiConstants.SOURCE] = browser
            return map
        }

    /**
     * Not in the contract and not validated. An empty string is stored but then left out of the
     * map by the isNullOrEmpty check.
     */
    fun setAddress2(toString: String) {
        mAddress2 = toString
    }
}
