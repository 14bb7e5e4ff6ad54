/*
 * On a state pick, reads the spinner's displayed name, passes it through getStateAbbreviation and
 * stores the result in mState. It then sets isStateSelected and turns the state icon green.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView

import com.jaredrummler.materialspinner.MaterialSpinner

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getStateAbbreviation

internal class StateSpinnerItemSelectedListener(private val fragment: EditProfileFragment, private val globeGreenImage: Drawable) : MaterialSpinner.OnItemSelectedListener<Any> {

    override fun onItemSelected(view: MaterialSpinner?, i: Int, l: Long, o: Any?) {
        fragment.mState = getStateAbbreviation((view as TextView).text?.toString())

        // This flag is what stops StateFocusListener from reverting the icon to blue on blur.
        fragment.isStateSelected = true
        fragment.requireView().findViewById<ImageView>(R.id.stateImageEditProfile)?.let { stateImageEditProfile ->
            stateImageEditProfile.setImageDrawable(globeGreenImage)
        }

    }


}
