/*
 * Holds a saved card summary: last four digits, brand, id, default flag, expiry and holder name.
 * Gson fills it by the SerializedName keys. As a Parcelable it can travel in Bundles, rebuilt
 * through CREATOR by the Parcel constructor, which must read fields in the same order that
 * writeToParcel writes them.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CreditCard(
  @SerializedName("last4") val last4: String? = null,
  @SerializedName("brand") val brand: String? = null,
  @SerializedName("id") val id: String? = null,
  @SerializedName("isDefault") var isDefault: Boolean = false,
  @SerializedName("expMonth") val expMonth: Int? = null,
  @SerializedName("expYear") val expYear: Int? = null,
  @SerializedName("firstName") val firstName: String? = null,
  @SerializedName("lastName") val lastName: String? = null
): Parcelable {
  /**
   * Reads must follow writeToParcel order exactly: last4, brand, id, isDefault, expMonth, expYear,
   * firstName, lastName.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readValue(Boolean::class.java.classLoader) as Boolean,
    parcel.readValue(Int::class.java.classLoader) as Int?,
    parcel.readValue(Int::class.java.classLoader) as Int?,
    parcel.readString(),
    parcel.readString()
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(last4)
    parcel.writeString(brand)
    parcel.writeString(id)
    // writeValue stores a type tag with each value, so a null expMonth or expYear comes back as
    // null from readValue.
    parcel.writeValue(isDefault)
    parcel.writeValue(expMonth)
    parcel.writeValue(expYear)
    parcel.writeString(firstName)
    parcel.writeString(lastName)
  }

  override fun describeContents(): Int {
    // Zero means the parcel holds no file descriptors.
    return 0
  }

  companion object CREATOR : Parcelable.Creator<CreditCard> {
    override fun createFromParcel(parcel: Parcel): CreditCard {
      return CreditCard(parcel)
    }

    override fun newArray(size: Int): Array<CreditCard?> {
      // Returns an array of nulls that the caller fills.
      return arrayOfNulls(size)
    }
  }
}
