/*
 * Forwards each edit of the current-password field to the presenter and drives the password icon.
 * Every change first clears the fragment's isNewPassword flag, then passes the full text to
 * checkPassword, and only then updates the UI. Non-empty text sets the green image and detaches
 * the focus listener; empty text reattaches it.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class CurrentPasswordTextWatcher(
    private val fragment: EditProfileFragment,
    private val passwordGreenImage: Drawable,
    private val currentPasswordFocusListener: View.OnFocusChangeListener
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {

        // The flag is cleared before the presenter call, so checkPassword already runs with it
        // false. It is reset on every change, including a deletion down to empty.
        fragment.isNewPassword = false
        fragment.mPresenter.checkPassword(text.toString())

        if (text.isNotEmpty()) {

            fragment.view!!.findViewById<ImageView>(R.id.passwordImageEditProfile)?.apply {
                setImageDrawable(passwordGreenImage)
            }

            fragment.view!!.findViewById<EditText>(R.id.currentPasswordEditTextEditProfile)?.apply {
                setOnFocusChangeListener(null)
            }

        } else {

            // An empty field gets its focus listener back but keeps the green image until focus
            // next changes.
            fragment.view!!.findViewById<EditText>(R.id.currentPasswordEditTextEditProfile)?.apply {
                setOnFocusChangeListener(currentPasswordFocusListener)
            }
        }
    }

    override fun afterTextChanged(s: Editable) {

    }
}
