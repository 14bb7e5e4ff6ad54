/*
 * Checks the typed password through the presenter as a new password. Once the reenter field holds
 * text, it also checks the two against each other.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import wv.wasabistables.com.wasabistables.R

/**
 * Handler to validate confirmed password EditText
 *
 * Presenter: [EditProfilePresenter]
 *
 */
class ReenterPasswordTextWatcher(val fragment: EditProfileFragment) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Empty text does nothing, leaving isNewPassword and any earlier result untouched.
        if (s.toString().length > 0) {
            fragment.isNewPassword = true
            fragment.mPresenter.checkPassword(s.toString())

            // The two-argument check runs only when the reenter field is non-empty; the !! makes a
            // missing field throw.
            if ((fragment.view!!.findViewById(R.id.reenterNewPasswordEditTextEditProfile) as EditText?)?.text?.toString()?.length!! > 0) fragment.mPresenter.checkPassword(s.toString(), (fragment.view!!.findViewById(R.id.reenterNewPasswordEditTextEditProfile) as EditText?)?.text?.toString())
        }
    }
}
