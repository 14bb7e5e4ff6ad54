/*
 * Turns the country icon green while the country field has focus and blue when focus leaves,
 * unless a country has already been chosen.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class CountryFocusListener(private val fragment: EditProfileFragment, private val globeGreenImage: Drawable, private val globeBlueImage: Drawable) : View.OnFocusChangeListener {

    override fun onFocusChange(vi: View, hasFocus: Boolean) {

        if (hasFocus) {

            // requireView throws if the fragment has no view at this moment, while a missing image
            // is skipped quietly by the safe call.
            fragment.requireView().findViewById<ImageView>(R.id.countryImageEditProfile)?.let {
                it.setImageDrawable(globeGreenImage)
            }

        } else {
            // keep the icon highlighted once a country has been picked
            if (!fragment.isCountrySelected) {

                fragment.requireView().findViewById<ImageView>(R.id.countryImageEditProfile)?.let {
                    it.setImageDrawable(globeBlueImage)
                }

            }

        }


    }
}
