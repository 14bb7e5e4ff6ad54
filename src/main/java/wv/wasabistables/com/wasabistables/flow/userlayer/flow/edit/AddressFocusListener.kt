/*
 * Swaps the first-address icon between the green and blue drawables it was built with as the field
 * gains or loses focus. No state is kept, and the icon is found through the fragment's current
 * view on each event.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class AddressFocusListener(
    private val fragment: EditProfileFragment,
    private val geoTagGreenImage: Drawable,
    private val geoTagBlueImage: Drawable
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        if (hasFocus) {

            fragment.view!!.findViewById<ImageView>(R.id.addressImageEditProfile)?.apply {
                setImageDrawable(geoTagGreenImage)
            }

        } else {

            // Losing focus always restores the blue drawable, whatever text the field holds.
            fragment.view!!.findViewById<ImageView>(R.id.addressImageEditProfile)?.apply {
                setImageDrawable(geoTagBlueImage)
            }
        }
    }
}
// end class AddressFocusListener
