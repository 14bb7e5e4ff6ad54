package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.text.Editable
import android.text.TextWatcher

/**
 * Handler to validate password EditText
 *
 * Presenter: [EditProfilePresenter]
 *
 */
class NewPasswordTextWatcher(private val fragment: EditProfileFragment) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Clearing the field does nothing: isNewPassword keeps its last value and no check runs.
        if (s.toString().length > 0) {
            fragment.isNewPassword = false
            fragment.mPresenter.checkPassword(s.toString())
        }
    }
}
