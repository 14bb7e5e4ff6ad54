/*
 * Toggles the zip icon green while its field has focus and blue after focus leaves, with no
 * selection flag involved.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class ZipFocusListener(private val fragment: EditProfileFragment, private val zipGreenImage: Drawable, private val zipBlueImage: Drawable) : View.OnFocusChangeListener {

    override fun onFocusChange(vi: View, hasFocus: Boolean) {

        if (hasFocus) {


            // The safe call skips a missing image, but requireView still throws if the fragment
            // has no view when focus changes.
            fragment.requireView().findViewById<ImageView>(R.id.zipImageEditProfile)?.let {
                it.setImageDrawable(zipGreenImage)

            }

        } else {


            fragment.requireView().findViewById<ImageView>(R.id.zipImageEditProfile)?.let {
                it.setImageDrawable(zipBlueImage)

            }


        }


    }
}
