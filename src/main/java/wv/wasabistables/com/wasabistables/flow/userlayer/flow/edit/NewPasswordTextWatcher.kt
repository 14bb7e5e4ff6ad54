/*
 * Watches a password field and asks the presenter to check it, in one of two modes chosen by the
 * constructor. The one-argument form flags the text as not a new password and checks only
 * non-empty text. The three-argument form flags it as new, checks every change, and manages the
 * field's icon and focus listener.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

/**
 * Handler to validate password EditText
 *
 * Presenter: [EditProfilePresenter]
 *
 * Built with the fragment only, it checks the text as the one-argument family does. Built with
 * the green icon and the field's focus listener, it is the counterpart of
 * CurrentPasswordTextWatcher for the new-password field.
 */
class NewPasswordTextWatcher(private val fragment: EditProfileFragment) : TextWatcher {

    /**
     * Both stay null in the one-argument form.
     */
    private var passwordGreenImage: Drawable? = null
    private var newPasswordFocusListener: View.OnFocusChangeListener? = null

    constructor(
        fragment: EditProfileFragment,
        passwordGreenImage: Drawable,
        newPasswordFocusListener: View.OnFocusChangeListener
    ) : this(fragment) {
        this.passwordGreenImage = passwordGreenImage
        this.newPasswordFocusListener = newPasswordFocusListener
    }

    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // A set focus listener marks the three-argument form and routes the edit to the
        // new-password path.
        if (newPasswordFocusListener != null) {
            onNewPasswordTextChanged(s)
            return
        }
        // Empty text is ignored here: no flag change and no check.
        if (s.toString().length > 0) {
            fragment.isNewPassword = false
            fragment.mPresenter.checkPassword(s.toString())
        }
    }

    private fun onNewPasswordTextChanged(text: CharSequence) {

        // Unlike the other path, empty text is checked too, after isNewPassword is set to true.
        fragment.isNewPassword = true
        fragment.mPresenter.checkPassword(text.toString())

        if (text.isNotEmpty()) {

            fragment.view!!.findViewById<ImageView>(R.id.newPasswordImageEditProfile)?.apply {
                setImageDrawable(passwordGreenImage)
            }

            fragment.view!!.findViewById<EditText>(R.id.newPasswordEditTextEditProfile)?.apply {
                setOnFocusChangeListener(null)
            }

        } else {

            // Clearing the field restores the focus listener but leaves the green icon.
            fragment.view!!.findViewById<EditText>(R.id.newPasswordEditTextEditProfile)?.apply {
                setOnFocusChangeListener(newPasswordFocusListener)
            }
        }
    }
}
