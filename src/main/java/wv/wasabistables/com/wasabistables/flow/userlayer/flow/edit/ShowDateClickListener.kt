package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.view.View

/**
 * Handler to handle when date field is clicked
 *
 * Presenter: [EditProfilePresenter]
 *
 */
internal class ShowDateClickListener(private val fragment: EditProfileFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        //Hides Keyboard and shows the Date Selection
        fragment.hideKeyboard()
        // This runs on every click, so repeated taps call showDateSelection each time.
        fragment.showDateSelection()
    }
} // close OnClickListener
