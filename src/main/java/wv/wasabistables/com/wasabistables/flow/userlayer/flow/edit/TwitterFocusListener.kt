/*
 * Shows the green Twitter icon beside the handle field while it has focus and the blue one
 * afterwards, looking the image up on every change.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import wv.wasabistables.com.wasabistables.R

internal class TwitterFocusListener(private val fragment: EditProfileFragment, private val twitterGreenImage: Drawable, private val twitterBlueImage: Drawable) : View.OnFocusChangeListener {

    override fun onFocusChange(vi: View, hasFocus: Boolean) {

        if (hasFocus) {


            fragment.requireView().findViewById<ImageView>(R.id.twitterHandleImageEditProfile)?.let {
                it.setImageDrawable(twitterGreenImage)

            }

        } else {


            // Unlike the Slack listener, this one clears no error, and a missing image is skipped
            // instead of throwing.
            fragment.requireView().findViewById<ImageView>(R.id.twitterHandleImageEditProfile)?.let {
                it.setImageDrawable(twitterBlueImage)

            }


        }


    }
}
