package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A track's live video: its name, its public page (url), the address of the player itself
 * (streamUrl), and whether that player can be shown in the app (playInApp); otherwise the page is
 * opened.
 */
data class Stream(
        val name: String?,
        val url: String?,
        val streamUrl: String?,
        val playInApp: Boolean = false) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(streamUrl)
        parcel.writeByte(if (playInApp) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Stream> {
        override fun createFromParcel(parcel: Parcel): Stream = Stream(parcel)

        override fun newArray(size: Int): Array<Stream?> = arrayOfNulls(size)
    }
}
