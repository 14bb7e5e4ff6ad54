/*
 * Switches the password icon between the green and blue drawables it was given as the
 * current-password field gains or loses focus.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class CurrentPasswordFocusListener(
    private val fragment: EditProfileFragment,
    private val passwordGreenImage: Drawable,
    private val passwordBlueImage: Drawable
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        if (hasFocus) {

            // Both lookups use !!, so a missing password image throws here, where the sibling
            // listeners would silently skip it.
            fragment.view!!.findViewById<ImageView>(R.id.passwordImageEditProfile)!!.setImageDrawable(
                passwordGreenImage)

        } else {

            fragment.view!!.findViewById<ImageView>(R.id.passwordImageEditProfile)!!.setImageDrawable(
                passwordBlueImage)
        }
    }
}
// end class CurrentPasswordFocusListener
