/*
 * Disables the cover-change and profile-image layouts in the fragment's view when run. A layout
 * that is not found is skipped, but requireView throws if the fragment has no view.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.widget.RelativeLayout

import wv.wasabistables.com.wasabistables.R

internal class DisableLayoutsRunnable(private val fragment: EditProfileFragment) : Runnable {

    override fun run() {
        fragment.requireView().findViewById<RelativeLayout>(R.id.changeCoverLayout)?.let {
            it.isEnabled = false

        }

        fragment.requireView().findViewById<RelativeLayout>(R.id.pickProfileImageEditProfile)?.let {
            it.isEnabled = false

        }


    }
}
