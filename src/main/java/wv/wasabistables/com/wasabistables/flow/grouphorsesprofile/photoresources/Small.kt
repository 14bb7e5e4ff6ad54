/*
 * Holds one image size's width, url and height, filled by Gson and passed between Android
 * components as a Parcelable. The parcel constructor reads the fields back in the order
 * writeToParcel writes them.
 */
package wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.photoresources

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Small(@SerializedName("width")
                 val width: Int? = null,
                 @SerializedName("url")
                 val url: String? = null,
                 @SerializedName("height")
                 val height: Int? = null) : Parcelable {
    /**
     * Reads must follow the write order of width, url, height; a safe cast turns anything but an
     * Int into null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used rather than writeInt so that a null width or height survives the
        // round trip.
        parcel.writeValue(width)
        parcel.writeString(url)
        parcel.writeValue(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Small> {
        override fun createFromParcel(parcel: Parcel): Small {
            return Small(parcel)
        }

        override fun newArray(size: Int): Array<Small?> {
            return arrayOfNulls(size)
        }
    }
}
