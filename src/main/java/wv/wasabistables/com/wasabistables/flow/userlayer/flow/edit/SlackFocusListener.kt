/*
 * Colors the Slack-handle envelope icon green on focus and blue on blur, and clears the Slack
 * email error on the fragment when focus leaves.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class SlackFocusListener(private val fragment: EditProfileFragment, private val envelopeGreenImage: Drawable, private val envelopeBlueImage: Drawable) : View.OnFocusChangeListener {

    override fun onFocusChange(vi: View, hasFocus: Boolean) {

        if (hasFocus) {

            fragment.requireView().findViewById<ImageView>(R.id.slackHandleImageEditProfile)!!.setImageDrawable(envelopeGreenImage)
        } else {

            // The error is hidden before the icon swap, so leaving the field clears it even if the
            // !! lookup that follows throws.
            fragment.hideSlackEmailError()

            fragment.requireView().findViewById<ImageView>(R.id.slackHandleImageEditProfile)!!.setImageDrawable(envelopeBlueImage)
        }
    }
}
