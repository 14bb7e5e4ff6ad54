/*
 * Holds two image URLs for one photo, filled by Gson from the mediumImageUrl and largeImageUrl
 * keys and passed between screens as a Parcelable.
 */
package wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.photoresources

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A photo of a horse of a group: a thumbnail and the full-screen size.
 */
data class PhotoResourceItem(
        @SerializedName("mediumImageUrl")
        val mediumImageUrl: String? = null,
        @SerializedName("largeImageUrl")
        val largeImageUrl: String? = null) : Parcelable {

    /**
     * Reads the medium URL and then the large one, the order writeToParcel writes them; both are
     * Strings, so swapping either side would silently swap the two sizes.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mediumImageUrl)
        parcel.writeString(largeImageUrl)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PhotoResourceItem> {
        override fun createFromParcel(parcel: Parcel): PhotoResourceItem = PhotoResourceItem(parcel)

        override fun newArray(size: Int): Array<PhotoResourceItem?> = arrayOfNulls(size)
    }
}
