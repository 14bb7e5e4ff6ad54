/*
 * Holds one quarter's breeding revenues and expenses for a horse, filled by Gson from the JSON
 * keys in the annotations and passed between Android components as a Parcelable. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so both must change
 * together. The helper methods add up the nullable amounts, counting null as zero, into revenues,
 * expenses and net, and build a quarter label.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse

data class BroodmareStatement(
    @SerializedName("date") val date: String? = null,
    @SerializedName("year") val year: Int? = null,
    @SerializedName("fk_horse_id") val fkHorseId: Int? = null,
    @SerializedName("boarding_expenses") val boardingExpenses: Double? = null,
    @SerializedName("breeding_sales") val breedingSales: Double? = null,
    @SerializedName("horse") val horse: Horse? = null,
    @SerializedName("stud_fees") val studFees: Double? = null,
    @SerializedName("vanning_expenses") val vanningExpenses: Double? = null,
    @SerializedName("insurance_expenses") val insuranceExpenses: Double? = null,
    @SerializedName("breeding_bonuses") val breedingBonuses: Double? = null,
    @SerializedName("vet_expenses") val vetExpenses: Double? = null,
    @SerializedName("mare_rental_fee") val mareRentalFee: Double? = null,
    @SerializedName("id") val id: Int? = null,
    @SerializedName("quarter") val quarter: String? = null): Parcelable {
    /**
     * Numbers go through readValue, so a null that was written comes back as null instead of 0;
     * the order matches writeToParcel field for field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readParcelable(Horse::class.java.classLoader),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    ) {
    }

    /**
     * Any field added, removed or reordered here must be mirrored in the parcel constructor, or
     * later values are read into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeValue(year)
        parcel.writeValue(fkHorseId)
        parcel.writeValue(boardingExpenses)
        parcel.writeValue(breedingSales)
        parcel.writeParcelable(horse, flags)
        parcel.writeValue(studFees)
        parcel.writeValue(vanningExpenses)
        parcel.writeValue(insuranceExpenses)
        parcel.writeValue(breedingBonuses)
        parcel.writeValue(vetExpenses)
        parcel.writeValue(mareRentalFee)
        parcel.writeValue(id)
        parcel.writeString(quarter)
    }

    override fun describeContents(): Int = 0

    /**
     * Android looks up a static field named CREATOR to rebuild instances, and naming the companion
     * CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<BroodmareStatement> {
        override fun createFromParcel(parcel: Parcel): BroodmareStatement {
            return BroodmareStatement(parcel)
        }

        override fun newArray(size: Int): Array<BroodmareStatement?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Quarter "2" gives "2nd Quarter " followed by the year, and any quarter outside "1" to "4",
     * null included, gives "N/A Quarter ". A null year is appended as the text null.
     */
    fun dateValue() : String {
        var value = when(quarter){
            "1" -> "1st"
            "2" -> "2nd"
            "3" -> "3rd"
            "4" -> "4th"
            else -> "N/A"
        }+" Quarter "
        value += year
        return value
    }

    /**
     * Adds breeding bonuses and sales, skipping nulls: bonuses 100.0 and sales null give 100.0.
     */
    fun getTotalRevenues() : Double{
        var currentIteration = 0.00
        breedingBonuses?.let {
            currentIteration += it
        }
        breedingSales?.let {
            currentIteration += it
        }
        return currentIteration
    }

    /**
     * Adds all six expense fields, skipping nulls, so a statement with no amounts gives 0.0.
     */
    fun getTotalExpenses() : Double{
        var currentIteration = 0.00
        studFees?.let {
            currentIteration += it
        }
        boardingExpenses?.let {
            currentIteration += it
        }
        vetExpenses?.let {
            currentIteration += it
        }
        vanningExpenses?.let {
            currentIteration += it
        }
        insuranceExpenses?.let {
            currentIteration += it
        }
        mareRentalFee?.let {
            currentIteration += it
        }
        return currentIteration
    }

    /**
     * Can be negative: revenues 100.0 and expenses 250.0 give -150.0.
     */
    fun getTotalNet() : Double {
        return getTotalRevenues()-getTotalExpenses()
    }

    /**
     * Returns the size of the net regardless of sign. For the example above it gives 150.0.
     */
    fun getPositiveTotalNet() : Double{
        return if(getTotalNet()<0){
            getTotalExpenses()-getTotalRevenues()
        } else getTotalNet()
    }
}
