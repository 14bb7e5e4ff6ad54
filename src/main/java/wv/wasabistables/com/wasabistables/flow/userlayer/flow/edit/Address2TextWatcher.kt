/*
 * Mirrors the second address line into the presenter and switches the field's icon and focus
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
 * Handler to handle Address2 EditText's UI functionality
 *
 * Presenter: [EditProfilePresenter]
 *
 */
class Address2TextWatcher(val fragment: EditProfileFragment, val geoTagGreenImage: Drawable, val address2FocusListener: View.OnFocusChangeListener) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Called on every edit, clearing included, so an emptied field sends an empty string.
        fragment.mPresenter.setAddress2(s.toString())
        // With text, the field shows the green icon and its focus listener is detached; when
        // empty, the listener is restored and the icon is left as it was. Needs the fragment's
        // view, as view!! throws without it.
        if (s.length > 0) {
            (fragment.view!!.findViewById(R.id.address2ImageEditProfile) as ImageView).setImageDrawable(geoTagGreenImage)
            (fragment.view!!.findViewById(R.id.address2EditTextEditProfile) as EditText?)?.onFocusChangeListener = null
        } else {
            (fragment.view!!.findViewById(R.id.address2EditTextEditProfile) as EditText?)?.onFocusChangeListener = address2FocusListener
        }
    }
}
