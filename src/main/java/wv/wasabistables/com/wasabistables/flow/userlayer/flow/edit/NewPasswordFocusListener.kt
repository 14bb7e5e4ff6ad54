/*
 * Toggles the new-password icon between green on focus and blue on blur.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class NewPasswordFocusListener(
    private val fragment: EditProfileFragment,
    private val passwordGreenImage: Drawable,
    private val passwordBlueImage: Drawable
) : View.OnFocusChangeListener {

    override fun onFocusChange(vi: View, hasFocus: Boolean) {

        if (hasFocus) {

            // The !! assertion turns a missing icon into a NullPointerException rather than the
            // silent skip that the ?.let listeners use, so the layout must contain this image.
            fragment.requireView().findViewById<ImageView>(R.id.newPasswordImageEditProfile)!!.setImageDrawable(passwordGreenImage)
        } else {

            fragment.requireView().findViewById<ImageView>(R.id.newPasswordImageEditProfile)!!.setImageDrawable(passwordBlueImage)
        }
    }
}
