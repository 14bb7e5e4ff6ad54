/*
 * Reacts to a country pick in four steps. It stores the displayed country text on the fragment and
 * shows either the state spinner or the province field. It then records that a country was chosen,
 * which CountryFocusListener reads so the globe icon stays green.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.jaredrummler.materialspinner.MaterialSpinner

import wv.wasabistables.com.wasabistables.R

internal class CountrySpinnerItemSelectedListener(private val fragment: EditProfileFragment, private val globeGreenImage: Drawable) : MaterialSpinner.OnItemSelectedListener<Any> {

    override fun onItemSelected(view: MaterialSpinner?, i: Int, l: Long, o: Any?) {
        // MaterialSpinner is a TextView, so its shown text is the selected label; the position, id
        // and item arguments are not used.
        fragment.mCountry = (view as TextView).text?.toString()

        // US uses the state spinner, other countries a free-text province field
        if (fragment.mCountry == "US") {
            fragment.requireView().findViewById<MaterialSpinner>(R.id.stateSpinnerEditProfile)?.let {
                it.visibility = View.VISIBLE
            }


            fragment.requireView().findViewById<TextInputLayout>(R.id.provinceEditProfile)?.let {
                it.visibility = View.GONE
            }

        } else {
            fragment.requireView().findViewById<MaterialSpinner>(R.id.stateSpinnerEditProfile)?.let {
                it.visibility = View.GONE
            }


            fragment.requireView().findViewById<TextInputLayout>(R.id.provinceEditProfile)?.let {
                it.visibility = View.VISIBLE
            }

        }
        // Set after the visibility switch; CountryFocusListener checks this flag before reverting
        // the icon to blue on blur.
        fragment.isCountrySelected = true

        fragment.requireView().findViewById<ImageView>(R.id.countryImageEditProfile)?.let { countryImageEditProfile ->
            countryImageEditProfile.setImageDrawable(globeGreenImage)
        }

    }
}
