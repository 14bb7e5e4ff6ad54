/*
 * Re-checks the confirmation field against the new-password field on every edit by passing both
 * strings to the presenter's two-argument checkPassword. It then updates the re-enter icon: green
 * and no focus listener while text is present, and the supplied listener restored once the field
 * is empty.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class ReenterNewPasswordTextWatcher(
    private val fragment: EditProfileFragment,
    private val passwordGreenImage: Drawable,
    private val reenterNewPasswordFocusListener: View.OnFocusChangeListener
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * The comparison runs only when this field changes; an edit to the new-password field alone
     * does not trigger it from here. If the new-password view is not found, the first argument
     * passed is null.
     */
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {

        // Compare the re-entered value against the new password field
        fragment.mPresenter.checkPassword(
            fragment.view!!.findViewById<EditText>(R.id.newPasswordEditTextEditProfile)?.text?.toString(),
            text.toString()
        )

        // Example: new password "abc" and re-entered "ab" both go to checkPassword. The re-entered
        // text is non-empty, so the icon turns green even though the two values differ.
        if (text.isNotEmpty()) {

            fragment.view!!.findViewById<ImageView>(R.id.reenterNewPasswordImageEditProfile)?.apply {
                setImageDrawable(passwordGreenImage)
            }

            fragment.view!!.findViewById<EditText>(R.id.reenterNewPasswordEditTextEditProfile)?.apply {
                setOnFocusChangeListener(null)
            }

        } else {

            fragment.view!!.findViewById<EditText>(R.id.reenterNewPasswordEditTextEditProfile)?.apply {
                // Only an empty confirmation field regains the focus listener; the green image
                // remains until the next focus change.
                setOnFocusChangeListener(reenterNewPasswordFocusListener)
            }
        }
    }

    override fun afterTextChanged(s: Editable) {

    }
}
