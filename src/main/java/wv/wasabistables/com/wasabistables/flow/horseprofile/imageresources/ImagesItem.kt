/*
 * Holds four URLs of one image, mapped by Gson from its JSON keys and carried between screens as a
 * Parcelable whose write and read sides keep the same order.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.imageresources

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One image of a horse in four sizes (also a horse's logo).
 */
data class ImagesItem(
        @SerializedName("smallImageUrl")
        val smallImageUrl: String? = null,
        @SerializedName("mediumImageUrl")
        val mediumImageUrl: String? = null,
        @SerializedName("largeImageUrl")
        val largeImageUrl: String? = null,
        @SerializedName("originalImageUrl")
        val originalImageUrl: String? = null) : Parcelable {

    /**
     * Reads the four strings by position as small, medium, large and original. Because all four
     * are Strings, a mismatch with writeToParcel would not fail; it would only swap sizes.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    /**
     * Writes small, medium, large and original, the order the Parcel constructor reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(smallImageUrl)
        parcel.writeString(mediumImageUrl)
        parcel.writeString(largeImageUrl)
        parcel.writeString(originalImageUrl)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ImagesItem> {
        override fun createFromParcel(parcel: Parcel): ImagesItem = ImagesItem(parcel)

        override fun newArray(size: Int): Array<ImagesItem?> = arrayOfNulls(size)
    }
}
