/*
 * Turns the state icon green when the province field gains focus and blue when it loses focus;
 * this is the same image StateFocusListener changes.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class ProvinceFocusListener(private val fragment: EditProfileFragment, private val globeGreenImage: Drawable, private val globeBlueImage: Drawable) : View.OnFocusChangeListener {

    override fun onFocusChange(vi: View, hasFocus: Boolean) {

        if (hasFocus) {


            fragment.requireView().findViewById<ImageView>(R.id.stateImageEditProfile)?.let {
                it.setImageDrawable(globeGreenImage)

            }

        } else {


            // Unlike StateFocusListener, this branch checks no selection flag, so leaving the
            // province field turns the shared icon blue whenever the icon is found.
            fragment.requireView().findViewById<ImageView>(R.id.stateImageEditProfile)?.let {
                it.setImageDrawable(globeBlueImage)

            }

        }


    }
}
