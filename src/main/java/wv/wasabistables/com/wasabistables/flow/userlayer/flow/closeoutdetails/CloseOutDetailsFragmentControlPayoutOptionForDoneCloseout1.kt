/*
 * Click listener object whose onClick takes no action on the clicked view.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeoutdetails

import android.view.View

internal object CloseOutDetailsFragmentControlPayoutOptionForDoneCloseout1 : View.OnClickListener {
    override fun onClick(it: View?) {

    }
}
