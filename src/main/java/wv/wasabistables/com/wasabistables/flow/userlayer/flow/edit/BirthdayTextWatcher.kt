/*
 * Watches the birthday field's text. While the field holds any characters, the icon is tinted
 * green and the field's focus listener is removed, so losing focus cannot turn it back to alice
 * blue. Once the field is emptied, the listener passed in is attached again. The keyboard is
 * hidden before and during every change.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App

internal class BirthdayTextWatcher(
    private val fragment: EditProfileFragment,
    private val birthdayFocusListener: View.OnFocusChangeListener
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        fragment.hideKeyboard()
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {

        fragment.hideKeyboard()

        // Example: text arriving in an empty field tints the icon green and detaches the listener.
        // Clearing it back to empty reattaches the listener but leaves the green tint until focus
        // next changes.
        if (text.isNotEmpty()) {

            fragment.view!!.findViewById<ImageView>(R.id.birthdayImageEditProfile)?.apply {
                setColorFilter(ContextCompat.getColor(App.context, R.color.green))
            }

            fragment.view!!.findViewById<EditText>(R.id.birthdayTextViewEditProfile)?.apply {
                setOnFocusChangeListener(null)
            }

        } else {

            fragment.view!!.findViewById<EditText>(R.id.birthdayTextViewEditProfile)?.apply {
                setOnFocusChangeListener(birthdayFocusListener)
            }
        }
    }

    /**
     * Nothing runs after the change; all the work is done in onTextChanged.
     */
    override fun afterTextChanged(s: Editable) {

    }
}
