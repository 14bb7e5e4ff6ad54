/*
 * Defines the contract between the edit-profile presenter and its view. The presenter takes field
 * values entered by the user. The view takes birthday updates, per-field error messages with
 * matching hide calls, password feedback, progress toggles and the saved user.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import kotlin.Pair
import java.util.Calendar
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object EditProfileContract{
    interface Presenter : BaseMvpPresenter<View> {

        /**
         * The birthday arrives both as text and as epoch milliseconds, the same pair that the
         * view's setUserBirthday accepts.
         */
        fun setBirthday(dob: String?, dateMillis: Long)
        fun setCity(city: String?)
        fun setAddress(address: String?)
        fun setZip(zip: String?)
        fun setFirstName(firstName: String?)
        /**
         * Unlike the other setters, this one takes a non-null String.
         */
        fun setSlackEmail(email: String)
        fun setLastName(lastName: String?)
        fun setEmail(email: String?)
        /**
         * Gives back a date picker fragment together with a Calendar, as a kotlin Pair.
         */
        fun pairDateSelectDialog(): Pair<CalendarDatePickerDialogFragment, Calendar>
    }

    interface View : BaseMvpView {
        fun setUserBirthday(dob: String?, dateMillis: Long)
        /**
         * Error setters take nullable messages; most fields also have a matching hide method
         * below.
         */
        fun setEmailError(errorMessage: String?)
        fun setErrorForPasswordInput(errorMessage: String?)
        fun setFirstNameError(errorMessage: String?)
        fun setSlackEmailError(errorMessage: String?)
        fun setLastNameError(errorMessage: String?)
        fun setAddressError(errorMessage: String?)
        fun setProvinceError(errorMessage: String?)
        fun setCityError(errorMessage: String?)
        fun setZipError(errorMessage: String?)
        fun setErrorForReNewPass(errorMessage: String?)
        /**
         * Password checks report plain booleans rather than messages.
         */
        fun passwordsMatch(passwordsMatch: Boolean)
        fun isValidPassword(isValidPassword: Boolean)
        fun passwordRequestError()
        fun hideFirstNameError()
        fun hideSlackEmailError()
        fun hideLastNameError()
        fun hideEmailError()
        fun hideAddressError()
        fun hideProvinceError()
        fun hideCityError()
        fun hideZipError()
        fun showProgress()
        fun hideProgress()
        /**
         * The saved user may be null.
         */
        fun onUserProfileDataSaved(user: User?)
    }

}
