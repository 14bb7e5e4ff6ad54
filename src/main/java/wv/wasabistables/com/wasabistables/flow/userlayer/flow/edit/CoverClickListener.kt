/*
 * Flags the next picture request as a cover change, clears the avatar flag, and opens the picture
 * dialog.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.view.View

internal class CoverClickListener(private val fragment: EditProfileFragment) : View.OnClickListener {

    override fun onClick(view: View) {

        fragment.avatarReq = false
        fragment.coverReq = true
        fragment.showPicDialog()
    }
}
