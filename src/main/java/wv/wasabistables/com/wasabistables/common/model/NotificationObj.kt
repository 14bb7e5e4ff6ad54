/*
 * Carries a push notification's title and body, read by Gson from its JSON keys and passed between
 * Android components as a Parcelable, with writeToParcel and the Parcel constructor keeping the
 * same field order.
 */
package wv.wasabistables.com.wasabistables.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A custom push notification, shown in full by NotificationFragment (extra "notifObj").
 */
data class NotificationObj(
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("body")
        val body: String? = null) : Parcelable {

    /**
     * Reads title and then body, the order writeToParcel writes them; either may come back null.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(body)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NotificationObj> {
        override fun createFromParcel(parcel: Parcel): NotificationObj = NotificationObj(parcel)

        override fun newArray(size: Int): Array<NotificationObj?> = arrayOfNulls(size)
    }
}
