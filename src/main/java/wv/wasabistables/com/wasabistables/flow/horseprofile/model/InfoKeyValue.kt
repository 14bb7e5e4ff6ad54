package wv.wasabistables.com.wasabistables.flow.horseprofile.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.photoresources.PhotoResourceItem

/**
 * A row of a horse's about and photos lists. From the server (a horse's "download" and
 * "info_on_horse" entries) it is a named link; the presenters also build header rows (name, and
 * for a general header the value in link), a stats row and photo rows (link or imageResource).
 */
class InfoKeyValue() : Parcelable {
    @SerializedName("name")
    var name: String? = null
    @SerializedName("link")
    var link: String? = null
    var isHeader: Boolean = false
    var isGeneralHeader: Boolean = false
    var isStats: Boolean = false
    var stats: Stats? = null
    var imageResource: PhotoResourceItem? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        link = parcel.readString()
        isHeader = parcel.readByte() != 0.toByte()
        isGeneralHeader = parcel.readByte() != 0.toByte()
        isStats = parcel.readByte() != 0.toByte()
        stats = parcel.readParcelable(Stats::class.java.classLoader)
        imageResource = parcel.readParcelable(PhotoResourceItem::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(link)
        parcel.writeByte(if (isHeader) 1 else 0)
        parcel.writeByte(if (isGeneralHeader) 1 else 0)
        parcel.writeByte(if (isStats) 1 else 0)
        parcel.writeParcelable(stats, flags)
        parcel.writeParcelable(imageResource, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<InfoKeyValue> {
        override fun createFromParcel(parcel: Parcel): InfoKeyValue = InfoKeyValue(parcel)

        override fun newArray(size: Int): Array<InfoKeyValue?> = arrayOfNulls(size)
    }
}
