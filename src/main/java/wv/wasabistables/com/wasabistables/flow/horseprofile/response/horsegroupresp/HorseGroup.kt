/*
 * Holds one ownership group of horses as parsed from JSON by Gson under the serialized names, and
 * carries it between Android components as a Parcelable. The parcel constructor and writeToParcel
 * must keep the same field order, and the companion CREATOR rebuilds instances through that
 * constructor. The money helpers divide stored amounts by 100, while the group totals walk the
 * horses list and sum values each Horse supplies, giving 0.0 when the list is null. The state
 * helpers accept both capitalised and lowercase state names and drive the label drawable and the
 * display text. The date helpers turn horse and group date strings into short formatted text and
 * fall back to the current date.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

import androidx.core.content.ContextCompat

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.convertKastulDate
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDateShort
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse

/**
 * Only adminFee, maxShare, totalShares and memberShares are var and can change after construction;
 * maxShare, totalShares and memberShares are non-null Ints defaulting to 0, and getAmountReturned
 * divides by totalShares.
 */
data class HorseGroup(

        @SerializedName("image")
        val image: String? = null,
        @SerializedName("is_active")
        val isActive: Int? = null,
        @SerializedName("admin_fee")
        var adminFee: Double? = 0.00,
        @SerializedName("max_share")
        var maxShare: Int = 0,
        @SerializedName("link")
        val link: String? = null,
        @SerializedName("created_at")
        val createdAt: String? = null,
        @SerializedName("description")
        val description: String? = null,
        @SerializedName("slack_channel_id")
        val slackChannelId: String? = null,
        @SerializedName("price")
        val price: Double? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("available_shares")
        val availableShares: Int? = null,
        @SerializedName("id")
        val id: Int? = null,
        @SerializedName("state")
        val state: String? = null,
        @SerializedName("slack_channel_name")
        val slackChannelName: String? = null,
        @SerializedName("total_shares")
        var totalShares: Int = 0,
        @SerializedName("share_price")
        val sharePrice: Double? = null,
        @SerializedName("horses")
        val horses: List<Horse>? = null,
        @SerializedName("memberShares")
        var memberShares: Int = 0,
        @SerializedName("aftercare_donation")
        val aftercareDonation: Double = 0.00,
        @SerializedName("state_updated_at")
        val closingDate: String? = null

): Parcelable {

    // Reads fields in exactly the order writeToParcel writes them; readValue gives back null for a
    // written null, so the nullable fields cast with as?, while the non-null fields use a plain
    // cast. The horses list is rebuilt with Horse.CREATOR to match writeTypedList, so adding or
    // moving a field means changing both methods in step.
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Double,
            parcel.readValue(Int::class.java.classLoader) as Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as Int,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.createTypedArrayList(Horse.CREATOR),
            parcel.readValue(Int::class.java.classLoader) as Int,
            parcel.readValue(Int::class.java.classLoader) as Double,
            parcel.readString()) {
    }

    // Nullable and boxed numbers go through writeValue, which stores a type tag with each value so
    // a null survives the round trip; strings use writeString.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeValue(isActive)
        parcel.writeValue(adminFee)
        parcel.writeValue(maxShare)
        parcel.writeString(link)
        parcel.writeString(createdAt)
        parcel.writeString(description)
        parcel.writeString(slackChannelId)
        parcel.writeValue(price)
        parcel.writeString(name)
        parcel.writeValue(availableShares)
        parcel.writeValue(id)
        parcel.writeString(state)
        parcel.writeString(slackChannelName)
        parcel.writeValue(totalShares)
        parcel.writeValue(sharePrice)
        parcel.writeTypedList(horses)
        parcel.writeValue(memberShares)
        parcel.writeValue(aftercareDonation)
        parcel.writeString(closingDate)
    }

    // Returning 0 declares that the flattened form holds no special objects such as file
    // descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Adds Horse.getNetProceeds for every horse; map is used only for its side effect on total and
    // its result list is discarded, and a null list returns 0.0.
    fun netProceedsFromRacing(): Double {

        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        total =  total + (it.getNetProceeds())
                    }
        }

        return total
    }

    // A null price gives null; otherwise the value is divided by 100, so 250000.0 becomes 2500.0.
    fun costOfGroup(): Double? = price?.div(100)

    // Adds soldPrice for the horses that have one and skips the rest, giving the same total as
    // soldPrices.
    fun netOfHorsesSale(): Double{

        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        if (it.soldPrice != null)
                            total =  total + (it.soldPrice!!.toDouble())
                    }
        }

        return total
    }

    // This is the sale total that getAmountReturned adds to the racing proceeds.
    fun soldPrices(): Double{

        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        if (it.soldPrice != null)
                            total =  total + (it.soldPrice!!.toDouble())
                    }
        }

        return total
    }

    // Member's part of the racing proceeds and sale prices, by share count
    fun getAmountReturned(): Double?{
        // Example: racing 1000.0 plus sales 4000.0, with 2 of 10 shares, gives 5000.0 × 0.2 =
        // 1000.0; with totalShares at 0 the double division yields NaN or Infinity instead of
        // throwing.
        val soldPrices: Double = soldPrices()
        return (netProceedsFromRacing() + soldPrices) * (memberShares.toDouble() / totalShares.toDouble())
    }

    // Unlike netProceedsFromRacing, each horse's part is computed here as getTotalRevenues minus
    // getTotalExpenses, so a horse whose expenses exceed its revenues lowers the total.
    fun netProceedsRacing(): Double{
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        total =  total + (it.getTotalRevenues() - it.getTotalExpenses())
                    }
        }

        return total
    }

    // purseMoneyEarned is added with no null check, unlike the expense sums below that skip horses
    // with a null value.
    fun groupPurseIncome(): Double{
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        total =  total + (it.purseMoneyEarned)
                    }
        }

        return total
    }

    // prepaidTraining is also added with no null check.
    fun groupPrepaidTraining(): Double {
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        total =  total + (it.prepaidTraining)
                    }
        }

        return total
    }

    // Horses with a null trainingExpenses are skipped rather than counted as zero by the !!, which
    // runs only after the check.
    fun trainingExpenses(): Double {
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        if (it.trainingExpenses != null)
                            total =  total + (it.trainingExpenses!!)
                    }
        }

        return total
    }

    // Same skip-null pattern as trainingExpenses, here for trainingBonuses.
    fun trainingBonuses(): Double {
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        if (it.trainingBonuses != null)
                            total =  total + (it.trainingBonuses!!)
                    }
        }

        return total
    }

    // Same skip-null pattern, summing vetExpenses.
    fun vetExpenses(): Double {
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        if (it.vetExpenses != null)
                            total =  total + (it.vetExpenses!!)
                    }
        }

        return total
    }

    // Same skip-null pattern, summing jockeyBonuses.
    fun jockeyBonuses(): Double {
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        if (it.jockeyBonuses != null)
                            total =  total + (it.jockeyBonuses!!)
                    }
        }

        return total
    }

    // Same skip-null pattern, summing vanningExpenses.
    fun vanningExpenses(): Double {
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        if (it.vanningExpenses != null)
                            total =  total + (it.vanningExpenses!!)
                    }
        }

        return total
    }

    // Same skip-null pattern, summing insuranceExpenses.
    fun insuranceExpenses(): Double {
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        if (it.insuranceExpenses != null)
                            total =  total + (it.insuranceExpenses!!)
                    }
        }

        return total
    }

    // Relies on each Horse's own getTotalExpenses rather than adding up the separate expense sums
    // above.
    fun totalExpenses(): Double {
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        total =  total + (it.getTotalExpenses())
                    }
        }

        return total
    }

    // Relies on each Horse's getTotalRevenues; totalRevenues minus totalExpenses equals
    // netProceedsRacing.
    fun totalRevenues(): Double {
        var total: Double = 0.0

        horses?.let {
            it
                    .map {
                        total =  total + (it.getTotalRevenues())
                    }
        }

        return total
    }

    // Null adminFee gives null; 1500.0 becomes 15.0.
    fun adminFeeValue(): Double? = adminFee?.div(100)

    fun priceShare(): Double? = sharePrice?.div(100)

    // Example: sharePrice 50000.0 gives 500.0 per share, and 3 member shares give 1500.0; a null
    // sharePrice gives null.
    fun memberAmountPaid(): Double? {
        return priceShare()?.times(memberShares.toDouble())
    }

    // The context comes from App.context, and when it is null every branch returns null. Available
    // picks green and active picks orange; if either drawable comes back null, the elvis retries
    // with the grey one, which inactive and unknown states use directly.
    fun getLabelBackground(): Drawable? {

        val ctx: Context? = App.context?.applicationContext

        // or evaluates both equals calls; a null state matches nothing and reaches else.
        return when {
            (state.equals(STATE_AVAILABLE) or state.equals(STATE_AVAILABLE_L)) ->
                                                                    ctx?.let {
                                                                        ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_green)
                                                                    }
                    ?: ctx?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey) }

            (state.equals(STATE_ACTIVE) or state.equals(STATE_ACTIVE_L))    ->
                                                                    ctx?.let {
                                                                        ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_orange)
                                                                    }
                    ?: ctx?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey) }

            (state.equals(STATE_INACTIVE) or state.equals(STATE_INACTIVE_L))    -> ctx?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey) }

            else            -> ctx?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey) }
        }
    }

    // Matches "Available" or "available" exactly; other casings such as "AVAILABLE" do not match.
    fun isAvailable() = (state.equals(STATE_AVAILABLE) or state.equals(STATE_AVAILABLE_L))

    fun isActiveState() = (state.equals(STATE_ACTIVE) or state.equals(STATE_ACTIVE_L))

    fun isInactive() = (state.equals(STATE_INACTIVE) || state.equals(STATE_INACTIVE_L))

    // Maps either casing to the capitalised constant, so "active" gives "Active"; an unknown or
    // null state gives null.
    fun stateText(): String? {

        return when {
            isAvailable()       -> STATE_AVAILABLE
            isActiveState()     -> STATE_ACTIVE
            isInactive()        -> STATE_INACTIVE
            else                -> null
        }
    }

    // Only a count of exactly 1 takes the singular; a null count prints as "null shares still
    // available" through the string template.
    fun numOfSharesLeftText(): String{
        if (availableShares == 1) return "$availableShares share still available"
        return "$availableShares shares still available"
    }

    fun memberSharesValueText(): String{
        // The range 1..1 matches only 1, so 0 gives "0 shares".
        if (memberShares in 1..1) return "$memberShares share"
        return "$memberShares shares"
    }

    // Earliest settlement sheet date among the horses, or today when none is set
    fun settlementSheetDate(): String{

        // A null or empty list falls through to the current date at the end.
        horses?.let {
            if (it.isNotEmpty()){
                var netProceeds: DateTime? = null
                it
                        .map { horse ->
                            if (horse.settlementSheetDate != null) {
                                // The first dated horse seeds the result; later horses are
                                // compared against it.
                                if (netProceeds == null) {
                                    netProceeds = DateTime(convertKastulDate(horse.settlementSheetDate))
                                }else{
                                    netProceeds.let {
                                        // isAfter is true when the kept date is later than this
                                        // horse's date, so the earlier one replaces it; with A
                                        // then an earlier B, B is kept, and equal dates keep the
                                        // first.
                                        if (it!!.isAfter(DateTime(convertKastulDate(horse.settlementSheetDate)).millis))
                                            netProceeds = DateTime(convertKastulDate(horse.settlementSheetDate))
                                    }
                                }
                            }
                        }
                if (netProceeds != null) {
                    return netProceeds.toString().getFormattedDateShort()
                }
                // Reached when horses exist but none has a settlementSheetDate.
                return DateTime(DateTime.now().millis).toString().getFormattedDateShort()
            }
        }

        return DateTime(DateTime.now().millis).toString().getFormattedDateShort()

    }

    fun closingSheetDate(): String {
        // Any exception from convertKastulDate or DateTime parsing is swallowed, and the method
        // falls through to the current date, as it does when closingDate is null.
        try {

            closingDate?.let {
                // This local shadows the closingDate property inside the let block.
                val closingDate = DateTime(convertKastulDate(it)).toString()
                return closingDate.getFormattedDateShort()
            }
        }catch (ex: Exception){

        }
        return DateTime(DateTime.now().millis).toString().getFormattedDateShort()
    }

    // Compares value with the string form of each horse's id and returns the first match's name;
    // no match or a null list gives null.
    fun findHorseNameById(value: String): String?{

        horses?.let {
            for (i in 0 until it.size) {
                if (value == it[i].id.toString()){
                    return it[i].name
                }
            }
        }

        return null

    }

    // Divides by 100, so 2500.0 becomes 25.0.
    fun donationFee(): Double = (aftercareDonation / 100)

    // Property forms of the functions above, for the callers that read them as properties. Each
    // getter has a JVM name of its own so that it does not clash with the function.
    @get:JvmName("labelBackgroundValue") val labelBackground: Drawable? get() = getLabelBackground()
    @get:JvmName("isInactiveValue") val isInactive: Boolean get() = isInactive()

    // Android looks up a static CREATOR field on Parcelable classes, and naming the companion
    // CREATOR supplies it; the state constants live here as well.
    companion object CREATOR : Parcelable.Creator<HorseGroup> {

        const val STATE_AVAILABLE = "Available"
        const val STATE_ACTIVE    = "Active"
        const val STATE_INACTIVE  = "Inactive"



        // Lowercase forms that the state checks accept alongside the capitalised ones.
        const val STATE_AVAILABLE_L = "available"
        const val STATE_ACTIVE_L    = "active"
        const val STATE_INACTIVE_L  = "inactive"



        // Delegates to the parcel constructor, which reads fields in write order.
        override fun createFromParcel(parcel: Parcel): HorseGroup {
            return HorseGroup(parcel)
        }

        // Gives an array of the requested size with every slot null.
        override fun newArray(size: Int): Array<HorseGroup?> {
            return arrayOfNulls(size)
        }
    }

}
