/*
 * Holds one sheet entry as parsed by Gson from the sheets JSON and makes it Parcelable so it can
 * travel in Bundles or Intents; the parcel constructor and writeToParcel must handle the fields in
 * the same order.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse

data class Sheet(

        @SerializedName("horse")
        val horse: Horse? = null,

        @SerializedName("dateOfSettlement")
        val dateOfSettlement: String? = null,

        @SerializedName("dateBought")
        val dateBought: String? = null,

        @SerializedName("url")
        val url: String? = null

) : Parcelable {

    /**
     * Reads horse, dateOfSettlement, dateBought and url in exactly the order writeToParcel writes
     * them; any mismatch would shift values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(Horse::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(horse, flags)
        parcel.writeString(dateOfSettlement)
        parcel.writeString(dateBought)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android's Parcelable machinery requires that name.
     */
    companion object CREATOR : Parcelable.Creator<Sheet> {
        override fun createFromParcel(parcel: Parcel): Sheet {
            return Sheet(parcel)
        }

        override fun newArray(size: Int): Array<Sheet?> {
            return arrayOfNulls(size)
        }
    }
}
