/*
 * Toggles the re-enter-password icon green on focus and blue on blur, matching the new-password
 * listener.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class ReenterNewPasswordFocusListener(
    private val fragment: EditProfileFragment,
    private val passwordGreenImage: Drawable,
    private val passwordBlueImage: Drawable
) : View.OnFocusChangeListener {

    override fun onFocusChange(vi: View, hasFocus: Boolean) {

        if (hasFocus) {

            // The non-null assertion throws if the layout lacks this image, rather than skipping
            // it as the ?.let listeners do.
            fragment.requireView().findViewById<ImageView>(R.id.reenterNewPasswordImageEditProfile)!!.setImageDrawable(passwordGreenImage)
        } else {

            fragment.requireView().findViewById<ImageView>(R.id.reenterNewPasswordImageEditProfile)!!.setImageDrawable(passwordBlueImage)
        }
    }
}
