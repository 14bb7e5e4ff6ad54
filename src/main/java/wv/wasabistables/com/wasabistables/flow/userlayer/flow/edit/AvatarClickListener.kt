/*
 * Marks the next picture request as an avatar change, clears the cover flag, and opens the
 * fragment's picture dialog.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.view.View

internal class AvatarClickListener(private val fragment: EditProfileFragment) : View.OnClickListener {

    override fun onClick(view: View) {

        fragment.avatarReq = true
        fragment.coverReq = false
        fragment.showPicDialog()
    }
}
