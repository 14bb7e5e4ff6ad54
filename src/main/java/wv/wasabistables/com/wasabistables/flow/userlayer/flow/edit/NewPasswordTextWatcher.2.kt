package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

/**
 * Counterpart of CurrentPasswordTextWatcher for the new-password field.
 */
internal class NewPasswordTextWatcher(
    private val fragment: EditProfileFragment,
    private val passwordGreenImage: Drawable,
    private val newPasswordFocusListener: View.OnFocusChangeListener
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {

        // Set before checkPassword, so the flag marks this field for the whole call.
        fragment.isNewPassword = true
        fragment.mPresenter.checkPassword(text.toString())

        if (text.isNotEmpty()) {

            fragment.view!!.findViewById<ImageView>(R.id.newPasswordImageEditProfile)?.apply {
                setImageDrawable(passwordGreenImage)
            }

            // With the listener removed, losing focus cannot revert the green icon while text
            // exists.
            fragment.view!!.findViewById<EditText>(R.id.newPasswordEditTextEditProfile)?.apply {
                setOnFocusChangeListener(null)
            }

        } else {

            // The field is empty again, so focus changes switch the icon; setting a listener
            // replaces the previous one.
            fragment.view!!.findViewById<EditText>(R.id.newPasswordEditTextEditProfile)?.apply {
                setOnFocusChangeListener(newPasswordFocusListener)
            }
        }
    }

    override fun afterTextChanged(s: Editable) {

    }
}
