/*
 * Holds one contact's identity, contact details, photo and selection flag, and can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.model

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
    ModelClass for contacts, this holds information about the contact
 */
class ContactModel (
    var id: String? = null,
    var name: String? = null,
    var mobileNumber: String? = null,
    var photo: Bitmap? = null,
    var photoURI: Uri? = null,
    var isSelected: Boolean = false,
    var email: String? = null
) : Parcelable{
    /**
     * Reads the fields in the order writeToParcel writes them; a nonzero byte becomes isSelected
     * true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Bitmap::class.java.classLoader),
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readByte() != 0.toByte(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(mobileNumber)
        parcel.writeParcelable(photo, flags)
        parcel.writeParcelable(photoURI, flags)
        // The boolean is stored as one byte, 1 or 0.
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeString(email)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable mechanism finds this object by the name CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ContactModel> {
        override fun createFromParcel(parcel: Parcel): ContactModel {
            return ContactModel(parcel)
        }

        override fun newArray(size: Int): Array<ContactModel?> {
            return arrayOfNulls(size)
        }
    }


}
