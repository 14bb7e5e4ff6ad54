package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.view.View

/**
 * Handler to hide keyboard when focus is lost OR gained in one EditText
 *
 * Presenter: [EditProfilePresenter]
 *
 */
internal class HideKeyboardFocusListener(val fragment: EditProfileFragment) : View.OnFocusChangeListener{
    /**
     * hasFocus is ignored, so the keyboard is hidden whether focus arrives or leaves.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        fragment.hideKeyboard()
    }

}
