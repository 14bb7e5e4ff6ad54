/*
 * Copies the city field's text into the sign-up presenter on every change and swaps the field's
 * icon and focus listener to match. Non-empty text shows the green globe drawable and detaches the
 * focus listener; empty text reattaches the listener passed in.
 */
package wv.wasabistables.com.wasabistables.flow.auth.signup.view

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import wv.wasabistables.com.wasabistables.R

class CityTextWatcher(private val fragment: SignUpFragment,
                          private val globeGreenImage: Drawable,
                          private val cityFocusListener: View.OnFocusChangeListener) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        fragment.mPresenter.setCity(text.toString())
        if (text.isNotEmpty()) {
            // Needs the fragment's view to exist, since the !! throws if text changes after the
            // view is gone.
            fragment.view!!.findViewById<ImageView>(R.id.cityImageSignUp)!!.setImageDrawable(globeGreenImage)
            fragment.view!!.findViewById<EditText>(R.id.cityEditTextSignUp)?.onFocusChangeListener = null
        } else {
            fragment.view!!.findViewById<EditText>(R.id.cityEditTextSignUp)?.onFocusChangeListener = cityFocusListener
        }
    }

    override fun afterTextChanged(s: Editable) {
    }
}
