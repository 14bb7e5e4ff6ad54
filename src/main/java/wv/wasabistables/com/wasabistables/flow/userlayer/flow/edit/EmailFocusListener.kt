/*
 * Shows the green envelope drawable on the email icon while the email field has focus and the blue
 * one after it loses focus. EmailTextWatcher detaches this listener while the field has text.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class EmailFocusListener(
    private val fragment: EditProfileFragment,
    private val envelopeGreenImage: Drawable,
    private val envelopeBlueImage: Drawable
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        if (hasFocus) {

            // ?.apply skips the swap if the image view is not found, but view!! still throws when
            // the fragment has no view.
            fragment.view!!.findViewById<ImageView>(R.id.emailImageEditProfile)?.apply {
                setImageDrawable(envelopeGreenImage)
            }

        } else {

            fragment.view!!.findViewById<ImageView>(R.id.emailImageEditProfile)?.apply {
                setImageDrawable(envelopeBlueImage)
            }
        }
    }
}
// end class EmailFocusListener
