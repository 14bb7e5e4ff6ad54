/*
 * Mirrors the zip field into the presenter and switches its icon and focus listener on whether the
 * field holds text.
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
 * Handler to handle Zip EditText's UI functionality
 *
 * Presenter: [EditProfilePresenter]
 *
 */
class ZipTextWatcher(val fragment: EditProfileFragment, val zipGreenImage: Drawable, val zipFocusListener: View.OnFocusChangeListener) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // No format or length check happens here; every edit, including an empty one, reaches
        // setZip unchanged.
        fragment.mPresenter.setZip(s.toString())
        // A single character is enough for the green icon and for detaching the listener; deleting
        // it restores only the listener.
        if (s.length > 0) {
            (fragment.view!!.findViewById(R.id.zipImageEditProfile) as ImageView).setImageDrawable(zipGreenImage)
            (fragment.view!!.findViewById(R.id.zipEditTextEditProfile) as EditText?)?.onFocusChangeListener = null
        } else {
            (fragment.view!!.findViewById(R.id.zipEditTextEditProfile) as EditText?)?.onFocusChangeListener = zipFocusListener
        }
    }
}
