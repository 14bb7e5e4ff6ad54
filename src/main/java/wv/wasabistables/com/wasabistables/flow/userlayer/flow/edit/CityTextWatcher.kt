/*
 * Mirrors the city field into the presenter and switches its globe icon and focus listener
 * according to whether the field holds any text.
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
 * Handler to handle City EditText's UI functionality
 *
 * Presenter: [EditProfilePresenter]
 *
 */
class CityTextWatcher(val fragment: EditProfileFragment, val globeGreenImage: Drawable, val cityFocusListener: View.OnFocusChangeListener) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Every change is forwarded, so deleting the last character passes an empty string to the
        // presenter.
        fragment.mPresenter.setCity(s.toString())
        // A non-empty field shows the green globe and drops its focus listener; an empty one
        // restores the listener. A missing image view fails the non-null cast, while a missing
        // EditText is skipped.
        if (s.length > 0) {
            (fragment.view!!.findViewById(R.id.cityImageEditProfile) as ImageView).setImageDrawable(globeGreenImage)
            (fragment.view!!.findViewById(R.id.cityEditTextEditProfile) as EditText?)?.onFocusChangeListener = null
        } else {
            (fragment.view!!.findViewById(R.id.cityEditTextEditProfile) as EditText?)?.onFocusChangeListener = cityFocusListener
        }
    }
}
