/*
 * Compares the confirmation field's text with the new-password field through the presenter, and
 * clears the fragment's match flag when the confirmation is empty.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import wv.wasabistables.com.wasabistables.R

/**
 * Handler to validate password and confirmed password EditText's
 *
 * Presenter: [EditProfilePresenter]
 *
 */
class PasswordMatchTextWatcher(private val fragment: EditProfileFragment) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if(s.toString().length > 0)
            // The new-password text is read fresh from the view on each edit, so typing here
            // re-checks against its current value.
            fragment.mPresenter.checkPassword((fragment.view!!.findViewById(R.id.newPasswordEditTextEditProfile) as EditText?)?.text.toString(), s.toString())
        else
            fragment.passMatch = false
    }
}
