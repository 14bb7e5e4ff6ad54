/*
 * Mirrors the address field into the presenter. Depending on whether the field holds text, it sets
 * the green icon and detaches the focus listener, or restores the listener.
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
 * Handler to handle Address EditText's UI functionality
 *
 * Presenter: [EditProfilePresenter]
 *
 */
class AddressTextWatcher(val fragment: EditProfileFragment, val geoTagGreenImage: Drawable, val addressFocusListener: View.OnFocusChangeListener) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Sent before any view work and on every edit, so clearing the field stores an empty
        // string.
        fragment.mPresenter.setAddress(s.toString())
        // Only the non-empty branch touches the icon; an empty field just gets its focus listener
        // back. Both branches read fragment.view, which must exist.
        if (s.length > 0) {
            (fragment.view!!.findViewById(R.id.addressImageEditProfile) as ImageView).setImageDrawable(geoTagGreenImage)
            (fragment.view!!.findViewById(R.id.addressEditTextEditProfile) as EditText?)?.onFocusChangeListener = null
        } else {
            (fragment.view!!.findViewById(R.id.addressEditTextEditProfile) as EditText?)?.onFocusChangeListener = addressFocusListener
        }
    }
}
