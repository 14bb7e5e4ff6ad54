/*
 * Sends the email field's full text to the presenter's setEmail on every change, even when the
 * text is empty. It then keeps the envelope icon green and the focus listener detached while text
 * is present, and reattaches the given focus listener once the field is cleared.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class EmailTextWatcher(
    private val fragment: EditProfileFragment,
    private val envelopeGreenImage: Drawable,
    private val emailFocusListener: View.OnFocusChangeListener
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {

        // The presenter is updated before any view lookup, so it receives the text even if the
        // lookups below find nothing.
        fragment.mPresenter.setEmail(text.toString())

        // Example: typing one character gives length 1, which sets green and removes the listener.
        // Deleting it gives length 0, which puts emailFocusListener back so the next blur shows
        // blue.
        if (text.isNotEmpty()) {

            fragment.view!!.findViewById<ImageView>(R.id.emailImageEditProfile)?.apply {
                setImageDrawable(envelopeGreenImage)
            }

            fragment.view!!.findViewById<EditText>(R.id.emailEditTextEditProfile)?.apply {
                setOnFocusChangeListener(null)
            }

        } else {

            fragment.view!!.findViewById<EditText>(R.id.emailEditTextEditProfile)?.apply {
                setOnFocusChangeListener(emailFocusListener)
            }
        }
    }

    override fun afterTextChanged(s: Editable) {

    }
}
