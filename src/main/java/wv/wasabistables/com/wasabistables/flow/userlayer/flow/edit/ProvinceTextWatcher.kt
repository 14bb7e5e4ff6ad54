/*
 * Mirrors the province field into the presenter and switches the state icon and the field's focus
 * listener on whether it holds text.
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
 * Handler to handle Province EditText's UI functionality
 *
 * Presenter: [EditProfilePresenter]
 *
 */
class ProvinceTextWatcher(val fragment: EditProfileFragment, val globeGreenImage: Drawable, val provinceFocusListener: View.OnFocusChangeListener) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Forwarded on every edit, so an emptied field reaches the presenter as an empty string.
        fragment.mPresenter.setProvince(s.toString())
        // The icon updated here has the state id, not a province one. Only non-empty text sets it;
        // empty text just restores the focus listener.
        if (s.length > 0) {
            (fragment.view!!.findViewById(R.id.stateImageEditProfile) as ImageView).setImageDrawable(globeGreenImage)
            (fragment.view!!.findViewById(R.id.provinceEditTextEditProfile) as EditText?)?.onFocusChangeListener = null
        } else {
            (fragment.view!!.findViewById(R.id.provinceEditTextEditProfile) as EditText?)?.onFocusChangeListener = provinceFocusListener
        }
    }
}
