/*
 * Turns the state icon green on focus. On blur it turns the icon blue only if
 * StateSpinnerItemSelectedListener has not yet set isStateSelected.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class StateFocusListener(private val fragment: EditProfileFragment, private val globeGreenImage: Drawable, private val globeBlueImage: Drawable) : View.OnFocusChangeListener {

    override fun onFocusChange(vi: View, hasFocus: Boolean) {

        if (hasFocus) {

            // ProvinceFocusListener writes the same image, so whichever listener runs last decides
            // the icon; requireView throws if the fragment has no view.
            fragment.requireView().findViewById<ImageView>(R.id.stateImageEditProfile)?.let {
                it.setImageDrawable(globeGreenImage)
            }

        } else {
            // keep the icon highlighted once a state has been picked
            if (!fragment.isStateSelected) {

                fragment.requireView().findViewById<ImageView>(R.id.stateImageEditProfile)?.let {
                    it.setImageDrawable(globeBlueImage)
                }

            }

        }


    }
}
