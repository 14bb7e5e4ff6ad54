/*
 * Handles a choice in the picture dialog by matching the tapped item's text against string
 * resources. Capture starts the camera writing into a new MediaStore entry, library opens an image
 * picker, and cancel dismisses the dialog. Both launches go through startActivityForResult with
 * the fragment's request codes, so results return to the fragment.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import android.widget.Toast

import wv.wasabistables.com.wasabistables.R

internal class PicDialogClickListener(private val fragment: EditProfileFragment, private val items: Array<CharSequence>) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {


        // Matching is by text, so item order does not matter, but each label must equal its
        // resource exactly; an item that matches nothing does nothing.
        if (items[i] == fragment.resources.getString(R.string.capture_photo)) {

            // Any failure here is reported to the user with a short message.
            try {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.TITLE, "New Picture")
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera")
                val contentResolver = fragment.activity?.contentResolver
                // The Uri is kept on the fragment because, with EXTRA_OUTPUT, the camera writes
                // the photo there. It stays null if the activity is null or insert returns null.
                fragment.imageUri = contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri)
                fragment.startActivityForResult(cameraIntent, fragment.PHOTO_CAPTURE)
            } catch (ex: Exception) {
                fragment.activity?.let { Toast.makeText(it, "Unable to open the camera", Toast.LENGTH_SHORT).show() }
            }


        } else if (items[i] == fragment.resources.getString(R.string.choose_from_library)) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            fragment.startActivityForResult(Intent.createChooser(intent, "Select File"),
                    fragment.SELECT_PICTURE_FILE)
        } else if (items[i] == fragment.resources.getString(R.string.cancel)) {
            di.dismiss()
        }


    }
}
