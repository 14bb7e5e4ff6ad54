package wv.wasabistables.com.wasabistables.common.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.model.ContactModel

/*
 * The phone's contacts, for the invites by SMS and e-mail. Reading them needs the READ_CONTACTS
 * permission; without it the lists are empty. Both run off the main thread (UserInvitesPresenter).
 */

/**
 * One entry per phone number of the contacts, sorted by name: id, name, mobileNumber, photo.
 */
fun getContacts(context: Context): ArrayList<ContactModel> {
    val phone = ContactsContract.CommonDataKinds.Phone.NUMBER
    return readContacts(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone) { contact, value ->
        contact.mobileNumber = value
    }
}

/**
 * One entry per e-mail address of the contacts, sorted by name: id, name, email, photo.
 */
fun getEmailContacts(context: Context): ArrayList<ContactModel> {
    val email = ContactsContract.CommonDataKinds.Email.ADDRESS
    return readContacts(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI, email) { contact, value ->
        contact.email = value
    }
}

private fun readContacts(context: Context, uri: Uri, valueColumn: String, setValue: (ContactModel, String?) -> Unit): ArrayList<ContactModel> {
    val contacts = ArrayList<ContactModel>()
    val projection = arrayOf(
        ContactsContract.Data.CONTACT_ID,
        ContactsContract.Data.DISPLAY_NAME,
        ContactsContract.Data.PHOTO_URI,
        valueColumn
    )
    try {
        context.contentResolver.query(uri, projection, null, null, ContactsContract.Data.DISPLAY_NAME + " ASC")?.use { cursor ->
            while (cursor.moveToNext()) {
                val contact = ContactModel()
                contact.id = cursor.getString(0)
                contact.name = cursor.getString(1)
                contact.photoURI = cursor.getString(2)?.let { Uri.parse(it) }
                contact.photo = contact.photoURI?.let { loadPhoto(context, it) }
                setValue(contact, cursor.getString(3))
                contacts.add(contact)
            }
        }
    } catch (e: SecurityException) {
        e.crashLog("readContacts")
    }
    return contacts
}

private fun loadPhoto(context: Context, uri: Uri): Bitmap? = try {
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
} catch (e: Exception) {
    null
}
