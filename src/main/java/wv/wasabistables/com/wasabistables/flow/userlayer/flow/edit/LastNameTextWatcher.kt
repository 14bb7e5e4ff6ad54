/*
 * Mirrors each last-name edit into the presenter through setLastName and keeps the last-name icon
 * in step. Non-empty text shows the green profile drawable and removes the focus listener; empty
 * text restores the supplied listener.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class LastNameTextWatcher(
    private val fragment: EditProfileFragment,
    private val profileGreenImage: Drawable,
    private val lastNameFocusListener: View.OnFocusChangeListener
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {

        // The whole current text is sent every time, even when empty, before any view lookup.
        fragment.mPresenter.setLastName(text.toString())

        if (text.isNotEmpty()) {

            fragment.view!!.findViewById<ImageView>(R.id.lastNameImageEditProfile)?.apply {
                setImageDrawable(profileGreenImage)
            }

            fragment.view!!.findViewById<EditText>(R.id.lastNameEditTextEditProfile)?.apply {
                setOnFocusChangeListener(null)
            }

        } else {

            fragment.view!!.findViewById<EditText>(R.id.lastNameEditTextEditProfile)?.apply {
                // Reattaching restores focus-driven icon changes, but the green image stays until
                // focus next changes.
                setOnFocusChangeListener(lastNameFocusListener)
            }
        }
    }

    override fun afterTextChanged(s: Editable) {

    }
}
