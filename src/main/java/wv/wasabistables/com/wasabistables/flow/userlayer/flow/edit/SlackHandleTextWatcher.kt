/*
 * Forwards a non-empty handle to the presenter, turning the icon green and dropping the focus
 * listener. On an empty field it hides the handle error and restores the listener.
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
 * Handler to handle SlackHandle EditText's UI functionality
 *
 * Presenter: [EditProfilePresenter]
 *
 */
class SlackHandleTextWatcher(val fragment: EditProfileFragment, val envelopeGreenImage: Drawable, val slackFocusListener: View.OnFocusChangeListener) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.length > 0) {
            // Unlike the address watchers, empty text is never sent, so the presenter keeps the
            // last non-empty handle after the field is cleared.
            fragment.mPresenter.setSlackEmail(s.toString())
            (fragment.view!!.findViewById(R.id.slackHandleImageEditProfile) as ImageView).setImageDrawable(envelopeGreenImage)
            (fragment.view!!.findViewById(R.id.slackHandleEditTextEditProfile) as EditText?)?.onFocusChangeListener = null
        } else {
            // An empty field shows no handle error.
            fragment.hideSlackEmailError()
            (fragment.view!!.findViewById(R.id.slackHandleEditTextEditProfile) as EditText?)?.onFocusChangeListener = slackFocusListener
        }
    }
}
