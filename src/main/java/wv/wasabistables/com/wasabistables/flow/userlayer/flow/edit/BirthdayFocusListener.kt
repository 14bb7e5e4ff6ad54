/*
 * Tints the birthday icon green while its field has focus and alice blue once focus leaves. The
 * soft keyboard is hidden on both transitions, and the colours are resolved through the app-wide
 * context rather than the fragment's own.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App

internal class BirthdayFocusListener(
    private val fragment: EditProfileFragment
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        if (hasFocus) {

            // The keyboard is hidden whether focus arrives or leaves; only the tint differs
            // between the two branches.
            fragment.hideKeyboard()

            fragment.view!!.findViewById<ImageView>(R.id.birthdayImageEditProfile)?.apply {
                // setColorFilter tints the drawable already shown instead of replacing it, unlike
                // the address, city and email listeners, which swap drawables.
                setColorFilter(ContextCompat.getColor(
                    App.context, R.color.green))
            }

        } else {

            fragment.hideKeyboard()

            fragment.view!!.findViewById<ImageView>(R.id.birthdayImageEditProfile)?.apply {
                setColorFilter(ContextCompat.getColor(
                    App.context, R.color.aliceBlue))
            }
        }
    }
}
// end class BirthdayFocusListener
