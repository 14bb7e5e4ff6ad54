/*
 * Holds a Gson-mapped type/id pair that can be passed between Android components through a Parcel;
 * the secondary constructor must read fields in exactly the order writeToParcel writes them.
 */
package wv.wasabistables.com.wasabistables.common.services.modelserverresp

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Entity(
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("id")
        val id: Int? = null
) : Parcelable {
    /**
     * Reads type first, then id; a missing or non-Int id becomes null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // writeValue keeps a null id distinct from zero.
        parcel.writeValue(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Entity> {
        override fun createFromParcel(parcel: Parcel): Entity {
            return Entity(parcel)
        }

        override fun newArray(size: Int): Array<Entity?> {
            return arrayOfNulls(size)
        }
    }
}
