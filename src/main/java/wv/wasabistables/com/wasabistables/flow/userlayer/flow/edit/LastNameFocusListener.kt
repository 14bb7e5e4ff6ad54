/*
 * Uses the same focus rule as the first-name listener, applied to the last-name icon: green with
 * focus, blue without.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class LastNameFocusListener(private val fragment: EditProfileFragment, private val profileGreenImage: Drawable, private val profileBlueImage: Drawable) : View.OnFocusChangeListener {

    override fun onFocusChange(vi: View, hasFocus: Boolean) {

        if (hasFocus) {


            // Both branches look the icon up on each focus change instead of caching it, so they
            // act on whatever view the fragment holds at that time.
            fragment.requireView().findViewById<ImageView>(R.id.lastNameImageEditProfile)?.let {
                it.setImageDrawable(profileGreenImage)

            }

        } else {


            fragment.requireView().findViewById<ImageView>(R.id.lastNameImageEditProfile)?.let {
                it.setImageDrawable(profileBlueImage)

            }
        }
    }
}
