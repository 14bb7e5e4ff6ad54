/*
 * Holds image metadata that Gson maps from the JSON keys id, original, baseURL and format. It is
 * Parcelable so it can be passed between Android components. The nested Original is written and
 * read through its own CREATOR.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.image

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Image(
    @SerializedName("id") var id: String? = null,
    @SerializedName("original") var original: Original? = null,
    @SerializedName("baseURL") var baseUrl: String? = null,
    @SerializedName("format") var format: String? = null
) : Parcelable {
    /**
     * Starts from the all-null primary constructor, then fills each field in exactly the order
     * writeToParcel writes them; any mismatch shifts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        // Passes Original's class loader so the nested parcelable can be rebuilt.
        original = parcel.readParcelable(Original::class.java.classLoader)
        baseUrl = parcel.readString()
        format = parcel.readString()
    }

    /**
     * A null field prints as the text null.
     */
    override fun toString(): String {
        return "Image{" +
                "id='" + id + '\''.toString() +
                ", original=" + original +
                ", baseUrl='" + baseUrl + '\''.toString() +
                ", format='" + format + '\''.toString() +
                '}'.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(original, flags)
        parcel.writeString(baseUrl)
        parcel.writeString(format)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It must be named CREATOR because Android looks up the Parcelable creator by that name.
     */
    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
