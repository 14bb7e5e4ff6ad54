/*
 * Switches the Twitter field's icon and focus listener on whether it holds text; unlike its
 * sibling watchers it sends nothing to the presenter.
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
 * Handler to handle TwitterHandle EditText's UI functionality
 *
 * Presenter: [EditProfilePresenter]
 *
 */
class TwitterHandleTextWatcher(val fragment: EditProfileFragment, val twitterGreenImage: Drawable, val twitterFocusListener: View.OnFocusChangeListener) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Non-empty text shows the green icon and detaches the focus listener, so later focus
        // changes skip it. Empty text reattaches the listener, and the icon keeps its last
        // drawable. The non-null image cast throws if that view is absent.
        if (s.length > 0) {
            (fragment.view!!.findViewById(R.id.twitterHandleImageEditProfile) as ImageView).setImageDrawable(twitterGreenImage)
            (fragment.view!!.findViewById(R.id.twitterHandleEditTextEditProfile) as EditText?)?.onFocusChangeListener = null
        } else {
            (fragment.view!!.findViewById(R.id.twitterHandleEditTextEditProfile) as EditText?)?.onFocusChangeListener = twitterFocusListener
        }
    }
}
