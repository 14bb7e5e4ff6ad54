/*
 * Shows the green profile icon beside the first-name field while it has focus and the blue one
 * once focus leaves.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class FirstNameFocusListener(private val fragment: EditProfileFragment, private val profileGreenImage: Drawable, private val profileBlueImage: Drawable) : View.OnFocusChangeListener {

    override fun onFocusChange(vi: View, hasFocus: Boolean) {

        if (hasFocus) {


            fragment.requireView().findViewById<ImageView>(R.id.firstNameImageEditProfile)?.let {
                it.setImageDrawable(profileGreenImage)

            }

        } else {


            // Unlike the country and state listeners, this one checks no selection flag, so losing
            // focus reverts the icon to blue even when the field holds text.
            fragment.requireView().findViewById<ImageView>(R.id.firstNameImageEditProfile)?.let {
                it.setImageDrawable(profileBlueImage)

            }
        }
    }
}
