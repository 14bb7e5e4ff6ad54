/*
 * Holds a horse's counts of starts, wins, places and shows and two fractional rates. Gson reads
 * these from JSON, and they are carried between screens as a Parcelable, including inside
 * InfoKeyValue.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A horse's race record. The percentages are fractions (0.25 = 25%).
 */
data class Stats(
        @SerializedName("starts")
        val starts: Int? = null,
        @SerializedName("wins")
        val wins: Int? = null,
        @SerializedName("places")
        val places: Int? = null,
        @SerializedName("shows")
        val shows: Int? = null,
        @SerializedName("winsPercent")
        val winsPercent: Double? = null,
        @SerializedName("inTheMoneyPercent")
        val inTheMoneyPercent: Double? = null) : Parcelable {

    /**
     * Reads the four counts as Int? and the two rates as Double?, in writeToParcel's order;
     * readValue restores null for any value the server left out.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readValue(Int::class.java.classLoader) as Int?,
            parcel.readValue(Double::class.java.classLoader) as Double?,
            parcel.readValue(Double::class.java.classLoader) as Double?)

    /**
     * writeValue stores a type tag with each value, so a null stays null instead of becoming 0,
     * and each read cast must match the type written at that position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(starts)
        parcel.writeValue(wins)
        parcel.writeValue(places)
        parcel.writeValue(shows)
        parcel.writeValue(winsPercent)
        parcel.writeValue(inTheMoneyPercent)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Stats> {
        override fun createFromParcel(parcel: Parcel): Stats = Stats(parcel)

        override fun newArray(size: Int): Array<Stats?> = arrayOfNulls(size)
    }
}
