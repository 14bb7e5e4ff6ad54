/*
 * Hides the fragment's keyboard whenever the field's focus changes, whether gained or lost.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.view.View

internal class HideKeyboardFocusListener2(val fragment: EditProfileFragment) : View.OnFocusChangeListener{
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        fragment.hideKeyboard()
    }
}
