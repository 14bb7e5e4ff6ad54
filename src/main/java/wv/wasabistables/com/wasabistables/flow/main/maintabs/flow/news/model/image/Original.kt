/*
 * Holds the original image's height, width and URL, all as strings, which Gson maps from the JSON
 * keys height, width and URL. It is Parcelable so it can travel inside Image, and it writes and
 * reads its fields in the order height, width, url.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.image

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Original(
  @SerializedName("height") var height: String? = null,
  @SerializedName("width") var width: String? = null,
  @SerializedName("URL") var url: String? = null

) : Parcelable {
    /**
     * The read order must match writeToParcel; because all three fields are strings, a mismatch
     * swaps values without any error.
     */
    constructor(parcel: Parcel) : this() {
        height = parcel.readString()
        width = parcel.readString()
        url = parcel.readString()
    }

    override fun toString(): String {
        return "Original{" +
                "height='" + height + '\''.toString() +
                ", width='" + width + '\''.toString() +
                ", URL='" + url + '\''.toString() +
                '}'.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(height)
        parcel.writeString(width)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Original> {
        override fun createFromParcel(parcel: Parcel): Original {
            return Original(parcel)
        }

        /**
         * Returns an array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<Original?> {
            return arrayOfNulls(size)
        }
    }
}
