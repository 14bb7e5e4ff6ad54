/*
 * Copies the address-2 field's text into the sign-up presenter on every change and swaps the
 * field's icon and focus listener to match. Non-empty text shows the green geo-tag drawable and
 * detaches the focus listener; empty text reattaches the listener passed in.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signup.view

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import wv.wasabistables.com.wasabistables.R

class Address2TextWatcher(private val fragment: SignUpFragment,
                          private val geoTagGreenImage: Drawable,
                          private val address2FocusListener: View.OnFocusChangeListener) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        fragment.mPresenter.setAddress2(text.toString())
        if (text.isNotEmpty()) {
            // Needs the fragment's view to exist, since the !! throws if text changes after the
            // view is destroyed.
            fragment.view!!.findViewById<ImageView>(R.id.address2ImageSignUp)!!.setImageDrawable(geoTagGreenImage)
            fragment.view!!.findViewById<EditText>(R.id.address2EditTextSignUp)?.onFocusChangeListener = null
        } else {
            fragment.view!!.findViewById<EditText>(R.id.address2EditTextSignUp)?.onFocusChangeListener = address2FocusListener
        }
    }

    override fun afterTextChanged(s: Editable) {
    }
}
