/*
 * Validates the edit-profile form field by field, builds the birthday date picker, and submits
 * profile changes, reporting every result to the attached view through mView. The save path starts
 * in editUserRequest. It checks the email, turns the form into text/plain parts through
 * generateMapCheckPass and sends them with editUser. On success it copies the form into the stored
 * user, saves it, and then calls passwordRequest, which either sends a password change or finishes
 * the save at once. Every view call goes through mView?, so calls made while no view is attached
 * do nothing. mContext, the fragment, supplies the strings and receives the picker's chosen date.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter

import java.util.Calendar
import java.util.Date
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

import org.joda.time.DateTime

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUser
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.helpers.Validator
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * The presenter's only mutable state is userBirthday. The validation methods keep nothing; each
 * one only shows or hides one field's error on the view.
 */
class EditProfilePresenter(private val mContext: EditProfileFragment) : BaseMvpPresenterImpl<EditProfileContract.View>(), EditProfileContract.Presenter {

    /**
     * Returns the configured dialog paired with a Calendar set to the current moment. The earliest
     * selectable day is fixed, and the latest day moves with today's date.
     */
    override fun pairDateSelectDialog(): Pair<CalendarDatePickerDialogFragment, Calendar> {
        val earlyDate = MonthAdapter.CalendarDay()
        // Month 0 follows the zero-based Calendar.MONTH numbering also used for lateDate below, so
        // this bound is the first of January 1910.
        earlyDate.setDay(1910, 0, 1)
        val maxDate = Calendar.getInstance()
        val lateDate = MonthAdapter.CalendarDay()
        // users must be at least 17 years old
        lateDate.setDay(DateTime(Date()).minusYears(17).getYear(), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH))

        val cdp = CalendarDatePickerDialogFragment()
                .setThemeCustom(R.style.WSBetterPickersDialogs)
                .setOnDateSetListener(mContext)
                .setFirstDayOfWeek(Calendar.MONDAY)
                .setDateRange(earlyDate, lateDate)
                .setDoneText(mContext.getString(R.string.done))
                .setCancelText(mContext.getString(R.string.cancel))

        // Copying the current time into a new Date still gives "now", so the returned Calendar
        // holds the moment of the call.
        val date = Date(Date().time)
        val calendar = Calendar.getInstance()
        calendar.time = date
        return (Pair(cdp, calendar))
    }

    /**
     * Holds the text of the last dob passed to setBirthday. A null dob is stored as the word
     * "null", because toString on a null String? returns that text.
     */
    var userBirthday: String = ""
    override fun setBirthday(dob: String?, dateMillis: Long) {
        // The view gets the original nullable value and the millis. Only the stored copy is
        // converted to text.
        mView?.setUserBirthday(dob, dateMillis)
        userBirthday = dob.toString()
    }

    /**
     * An empty address and an invalid one get the same message. Only a non-empty address that
     * passes isValidEmail clears the error.
     */
    override fun setSlackEmail(email: String) {
        if (!email.isEmpty()) {
            if (Validator.getInstance().isValidEmail(email)) {
                mView?.hideSlackEmailError()
            } else {
                mView?.setSlackEmailError(mContext.resources.getString(R.string.please_enter_valid_email))
            }
        } else {
            mView?.setSlackEmailError(mContext.resources.getString(R.string.please_enter_valid_email))

        }

    }

    /**
     * Same rule as the Slack email, except that null is treated like an empty string.
     */
    override fun setEmail(email: String?) {
        if (!email.isNullOrEmpty()) {
            if (Validator.getInstance().isValidEmail(email)) {
                mView?.hideEmailError()
            } else {
                mView?.setEmailError(mContext.resources.getString(R.string.please_enter_valid_email))
            }
        } else {
            mView?.setEmailError(mContext.resources.getString(R.string.please_enter_valid_email))

        }

    }

    /**
     * Empty, null or rejected by isValidZip all show the same zip message.
     */
    override fun setZip(zip: String?) {
        if (!zip.isNullOrEmpty()) {
            if (Validator.getInstance().isValidZip(zip)) {
                mView?.hideZipError()
            } else {
                mView?.setZipError(mContext.resources.getString(R.string.please_enter_valid_zip))
            }
        } else {
            mView?.setZipError(mContext.resources.getString(R.string.please_enter_valid_zip))

        }
    }

    /**
     * Only emptiness is checked, so a first name made only of spaces clears the error. The last
     * name, address, city and province checks below follow the same rule.
     */
    override fun setFirstName(firstName: String?) {
        if (!firstName.isNullOrEmpty()) {
            mView?.hideFirstNameError()
        } else {
            mView?.setFirstNameError(mContext.resources.getString(R.string.please_enter_your_first_name))

        }
    }

    override fun setLastName(lastName: String?) {
        if (!lastName.isNullOrEmpty()) {
            mView?.hideLastNameError()
        } else {
            mView?.setLastNameError(mContext.resources.getString(R.string.please_enter_your_last_name))
        }
    }

    override fun setAddress(address: String?) {
        if (!address.isNullOrEmpty()) {
            mView?.hideAddressError()
        } else {
            mView?.setAddressError(mContext.resources.getString(R.string.please_enter_your_address))
        }

    }

    override fun setCity(city: String?) {
        if (!city.isNullOrEmpty()) {
            mView?.hideCityError()
        } else {
            mView?.setCityError(mContext.resources.getString(R.string.please_enter_your_city_name))
        }
    }

    /**
     * An empty password clears the error text but still reports false to isValidPassword. An
     * untouched field therefore counts as invalid without showing a message.
     */
    fun checkPassword(password: String) {
        if (password.isNotEmpty()) {
            if (Validator.getInstance().isValidPassword(password)) {
                mView?.setErrorForPasswordInput(null)
                mView?.isValidPassword(true)
            } else {
                mView?.setErrorForPasswordInput(mContext.resources.getString(R.string.password_require_min))
                mView?.isValidPassword(false)
            }
        } else {
            mView?.setErrorForPasswordInput(null)
            mView?.isValidPassword(false)
        }
    }

    /**
     * A mismatch is reported only when both fields are filled. While either one is empty, the
     * error is cleared and passwordsMatch receives false.
     */
    fun checkPassword(newPassword: String?, reNewPassword: String?) {
        if (!newPassword.isNullOrEmpty() && !reNewPassword.isNullOrEmpty()) {
            if (Validator.getInstance().isMatchingPasswords(newPassword, reNewPassword)) {
                mView?.setErrorForReNewPass(null)
                mView?.passwordsMatch(true)
            } else {
                mView?.setErrorForReNewPass(mContext.resources.getString(R.string.password_dont_match))
                mView?.passwordsMatch(false)
            }
        } else {
            mView?.setErrorForReNewPass(null)
            mView?.passwordsMatch(false)
        }
    }

    /**
     * The only check made here before sending is the email. Errors shown earlier by the set*
     * methods are not consulted. currentPassword and newPassword are kept out of the profile map
     * and used only afterwards by passwordRequest.
     */
    fun editUserRequest(firstName: String?, lastName: String?, email: String?, address: String?, city: String?,
                        postalCode: String?, twitterHandle: String?, state: String?, currentPassword: String?, newPassword: String?, slackEmail: String?, birthday: String?, country: String?, address2: String, province: String): Any {
        // This user object is read before the request and changed inside the success callback, so
        // the values saved locally are the ones passed to this call.
        val user = getUser()

        mView?.hideKeyboard()

        if (Validator.getInstance().isValidEmail(email.toString())) {
            mView?.showProgress()

            BaseApiManager.editUser(generateMapCheckPass(firstName, lastName, email, address, city, state, postalCode, twitterHandle, slackEmail, birthday, country, address2, province))
                    .doOnError {
                        mView?.showMessage(it.toString())
                        mView?.hideProgress()
                    }
                    .subscribe({ responseState ->
                        mView?.hideProgress()

                        // The stored user takes every form value exactly as given, while
                        // generateMapCheckPass left out the empty ones when building the request.
                        if (responseState.success) {

                            user.firstName = firstName
                            user.lastName = lastName
                            user.email = email
                            user.address1 = address
                            user.address2 = address2
                            user.province = province
                            user.country = country
                            user.city = city
                            user.postalIndex = postalCode
                            user.state = state
                            // Handles matched by isNullOrEmptyOrEqualsNull are saved as null
                            // instead of as the text that was typed.
                            if (!twitterHandle.isNullOrEmptyOrEqualsNull()) {
                                user.twitter = twitterHandle
                            } else {
                                user.twitter = null
                            }
                            user.slackEmail = slackEmail
                            user.birthday = birthday

                            // The profile is saved before the password step, so a failed password
                            // change keeps the profile edits stored on the device.
                            saveUser(user)
                            passwordRequest(currentPassword, newPassword, user)
                        } else {
                            // Only the first error code is checked. The two token codes send the
                            // user to login, and every other code is shown as an error.
                            if (responseState.errors[0] == "ExpiredAuthToken" || responseState.errors[0] == "BadAuthToken")
                                mView?.startLogin(ErrorHandler.getResponseErrors(responseState.errors))
                            else
                                mView?.showError(ErrorHandler.getResponseErrors(responseState.errors))
                        }
                    }, GeneralErrorHandler(mView, false))

        } else {
            mView?.showMessage(mContext.resources.getString(R.string.please_check_your_email))
        }
        return "test"
    }

    /**
     * Each non-empty field becomes a text/plain part under the server's key name. Empty fields are
     * left out of the request entirely. The zip is sent under "postalIndex", and the first address
     * line under "address".
     */
    private fun generateMapCheckPass(firstName: String?, lastName: String?, newEmail: String?, address: String?,
                                     city: String?, state: String?, zip: String?, twitter: String?, slackMail: String?,
                                     birthday: String?, country: String?, address2: String?, province: String?)
            : Map<String, RequestBody> {
        val params = HashMap<String, RequestBody>()

        if (!country.isNullOrEmpty()) {
            params.put("country", RequestBody.create(MediaType.parse("text/plain"), country))
        }
        if (!address2.isNullOrEmpty()) {
            params.put("address2", RequestBody.create(MediaType.parse("text/plain"), address2))
        }
        if (!province.isNullOrEmpty()) {
            params.put("province", RequestBody.create(MediaType.parse("text/plain"), province))
        }

        if (!newEmail.isNullOrEmpty()) {
            params.put("email", RequestBody.create(MediaType.parse("text/plain"), newEmail))
        }

        // A Slack email that is not empty but fails validation is dropped without any message, and
        // the rest of the profile is still sent.
        if (!slackMail.isNullOrEmpty() && Validator.getInstance().isValidEmail(slackMail)) {
            params.put("slackEmail", RequestBody.create(MediaType.parse("text/plain"), slackMail))
        }

        if (!firstName.isNullOrEmpty()) {
            params.put("firstName", RequestBody.create(MediaType.parse("text/plain"), firstName))
        }

        if (!lastName.isNullOrEmpty()) {
            params.put("lastName", RequestBody.create(MediaType.parse("text/plain"), lastName))
        }

        if (!address.isNullOrEmpty()) {
            params.put("address", RequestBody.create(MediaType.parse("text/plain"), address))
        }

        if (!city.isNullOrEmpty()) {
            params.put("city", RequestBody.create(MediaType.parse("text/plain"), city))
        }

        if (!zip.isNullOrEmpty()) {
            params.put("postalIndex", RequestBody.create(MediaType.parse("text/plain"), zip))
        }

            params.put("twitterHandle", RequestBody.create(MediaType.parse("text/plain"), twitter))

        if (!state.isNullOrEmpty()) {
            params.put("state", RequestBody.create(MediaType.parse("text/plain"), state))
        }
        if (!birthday.isNullOrEmpty()) {
            params.put("birthday", RequestBody.create(MediaType.parse("text/plain"), birthday))
        }

        return params
    }

    /**
     * Ends every successful profile save. The view receives onUserProfileDataSaved directly, or
     * after a successful password update. For example, a current password of 4 characters with a
     * new one of 6 skips the request and finishes as saved.
     */
    private fun passwordRequest(currentPassword: String?, newPassword: String?, user: User) {
        if (!currentPassword.isNullOrBlank() && !newPassword.isNullOrBlank()) {
            // The !! on the next check cannot throw, because the isNullOrBlank test above has
            // already ruled out null.
            val current = currentPassword?.length
            val new = newPassword?.length
            val params = HashMap<String, RequestBody>()

            // the password is only changed when both entries have at least 5 characters
            if (current!! >= 5 && new!! >= 5) {
                params.put("currentPassword", RequestBody.create(MediaType.parse("text/plain"), currentPassword))
                params.put("newPassword", RequestBody.create(MediaType.parse("text/plain"), newPassword))

                BaseApiManager.updatePassword(params)
                        .doOnError {
                            mView?.showMessage(it.toString())
                            mView?.hideProgress()
                        }
                        .subscribe({ state ->
                            if (state.success) {
                                mView?.hideProgress()
                                mView?.onUserProfileDataSaved(user)
                            } else {
                                if (state.errors[0] == "ExpiredAuthToken" || state.errors[0] == "BadAuthToken")
                                    mView?.startLogin(ErrorHandler.getResponseErrors(state.errors))
                                else {
                                    mView?.showError(ErrorHandler.getResponseErrors(state.errors))
                                    mView?.passwordRequestError()
                                }
                            }

                        }, GeneralErrorHandler(mView, false))
            } else {
                mView?.hideProgress()
                mView?.onUserProfileDataSaved(user)
            }
        } else {
            mView?.hideProgress()
            mView?.onUserProfileDataSaved(user)
        }
    }

    /**
     * Unlike the other field setters, this one takes a non-null String, so only emptiness decides
     * the result.
     */
    fun setProvince(text: String) {
        if (text.isNotEmpty()) {
            mView?.hideProvinceError()
        } else {
            mView?.setProvinceError(mContext.resources.getString(R.string.please_enter_your_province))
        }
    }

    fun setAddress2(text: String) {

    }

}
