/*
 * Holds one horse record that Gson fills from JSON through the SerializedName keys, and that
 * Android passes between components as a Parcelable. The secondary Parcel constructor and
 * writeToParcel must handle the fields in the same order. The integer `available` code drives most
 * of the logic: direct comparisons against numbers and Constants values classify the horse as
 * racing, breeding, broodmare or yearling, and getHorseAvailability turns the same code into a
 * status string. That string is matched to pick a label drawable and to decide availability. The
 * financial helpers build on one another: getNetProceeds uses getTotalRevenues and
 * getTotalExpenses, and getAmountReturned uses getNetProceeds.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.model

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

import androidx.core.content.ContextCompat

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.convertKastulDate
import wv.wasabistables.com.wasabistables.common.extensions.getActiveIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableYearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.getBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getClaimedAwayStr
import wv.wasabistables.com.wasabistables.common.extensions.getCompletedIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.getDeceasedStr
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDateShort
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.getInBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getRacingStr
import wv.wasabistables.com.wasabistables.common.extensions.getRetiredStr
import wv.wasabistables.com.wasabistables.common.extensions.getSoldAwayStr
import wv.wasabistables.com.wasabistables.common.extensions.getYearlingStr
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.horseprofile.imageresources.ImagesItem
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor
 * and any key missing from the JSON keeps its default. Several JSON keys differ from the property
 * names (for example "post_retirement_or_claim_summary" fills updates and "status_modified_date"
 * fills closingDate). Renaming a property therefore leaves its JSON key unchanged, while editing a
 * SerializedName value changes what is read. Only these constructor properties take part in the
 * generated equals, hashCode, copy and toString.
 */
data class Horse(
    @Expose(deserialize = true, serialize = true)
    @SerializedName("mare_rental_fee")
    val mareRentalFee: Double = 0.0,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("logoResource")
    var logoResource: ImagesItem? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("cover_date")
    var coverDate: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("this_year_mate")
    var thisYearMate: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("trainer")
    var trainer: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("description")
    val description: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("birth_year")
    var birthYear: Int? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("farm_location")
    var farmLocation: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("covering_sire")
    var coveringSire: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("last_cover_date")
    var lastCoverDate: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("stud_fee")
    val studFee: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("training_bonuses")
    val trainingBonuses: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("link")
    val link: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("breeder")
    val breeder: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("available")
    var available: Int? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("sold_price")
    val soldPrice: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("purse_money_earned")
    val purseMoneyEarned: Double = 0.0,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("jockey_bonuses")
    val jockeyBonuses: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("why_we_calim")
    val whyWeClaim: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("acquisition_date")
    val acquisitionDate: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("dam")
    val dam: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("next_race")
    val nextRace: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("price")
    val price: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("vet_expenses")
    val vetExpenses: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("logo")
    val logo: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("select_option_divide_2")
    val selectOptionDivide2: Int? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("id")
    var id: Int? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("next_track")
    val nextTrack: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("post_retirement_or_claim_summary")
    val updates: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("training_expenses")
    val trainingExpenses: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("ownershipStepIsHalfOfPercent")
    val ownershipStepIsHalfOfPercent: Boolean = false,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("link_for_live_feed_of_next_race")
    var linkForLiveFeedOfNextRace: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("vanning_expenses")
    val vanningExpenses: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("insurance_expenses")
    val insuranceExpenses: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("breeding_sales")
    val breedingSales: Double = 0.0,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("breeding_bonuses")
    val breedingBonuses: Double = 0.0,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("name")
    var name: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("club_member_price")
    val clubMemberPrice: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("memberPercentage")
    val memberPercentage: Double = 0.0,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("sire")
    val sire: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("download")
    val download: List<InfoKeyValue>? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("info_on_horse")
    val infoOnHorse: List<InfoKeyValue>? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("expenses_modified_date")
    val settlementSheetDate: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("available_percent")
    val availablePercent: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("sex")
    var sex: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("location")
    var location: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("color")
    var color: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("tidbits_pedigree")
    val tidbitsPedigree: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("trainer_thoughts")
    val trainerThoughts: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("status_modified_date")
    val closingDate: String? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("stats")
    val stats: Stats? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("prepaid_training")
    val prepaidTraining: Double = 0.0,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("max_percent")
    val max_percent: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("memberTotalPaid")
    val memberTotalPaid: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("boarding_expenses")
    val boardingExpenses: Double? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("is_homebred")
    val isHomeBred: Int = 0,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("was_yearling")
    val wasYearling: Boolean = false,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("use_admin_fee")
    val useAdminFee: Int? = null,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("aftercare_donation")
    val aftercareDonation: Double = 0.0,

    @Expose(deserialize = true, serialize = true)
    @SerializedName("horseGroup")
    var group: HorseGroup? = null


) : Parcelable {

    // Declared in the class body rather than the constructor, so it is not written to the parcel
    // and not part of equals or copy. Every instance holds the same 99.0, which
    // getMembershipPriceFirstHorse returns when the admin fee applies.
    val MEMBERSHIP_PRICE_FIRST_HORSE: Double = 99.00

    // Arguments are positional, so the nth read fills the nth constructor parameter and must match
    // the nth write in writeToParcel. Nullable numbers come back through readValue plus a safe
    // cast, so a null written by writeValue becomes null again. Booleans are stored as a byte
    // where any nonzero value means true. Non-null Doubles and the Int isHomeBred use the
    // primitive readers, which have no null marker.
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readParcelable(ImagesItem::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readDouble(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readDouble(),
        parcel.readString(),
        parcel.createTypedArrayList(InfoKeyValue.CREATOR),
        parcel.createTypedArrayList(InfoKeyValue.CREATOR),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Stats::class.java.classLoader),
        parcel.readDouble(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readDouble(),
        parcel.readParcelable(HorseGroup::class.java.classLoader)
    )

    // A horse belongs to a group only when the group has both a name and an id
    fun isFromGroup(): Boolean {
        // Returning early on a null group keeps the `!!` dereferences below from throwing.
        if (group == null) {
            return false
        } else if (!group!!.name.isNullOrEmpty() && group!!.id != null) {
            return true
        }
        return false
    }

    // getTotalRevenues reads prepaid training through this function rather than through the field
    // directly.
    fun prepaidTrainingAmount(): Double {
        return prepaidTraining
    }

    // True when `available` equals either of two Constants values; getAmountPaid combines it with
    // wasYearling to add the yearling surcharge.
    private fun isYearling(): Boolean {
        return available == Constants.AVAILABLE_YEARLING || available == Constants.YEARLING
    }

    // Codes 1 and 11 count as racing, and any horse that passes isFromGroup counts too, whatever
    // its code.
    fun isRacingOpportunity(): Boolean {
        return available == 1 || available == 11 || isFromGroup()

    }

    // Codes 8 and 13 both also fall inside isBreeding, so a breeding opportunity always uses the
    // breeding branches of the revenue and expense totals.
    fun isBreedingOpportunity(): Boolean {
        return available == 8 || available == 13
    }

    // Compares the status string from getHorseAvailability against each known status in order, and
    // the first match wins. The result is null whenever App.context is null, because every branch
    // runs inside `let` on the application context. Some branches retry with the grey drawable if
    // their own drawable comes back null, while the grey, broodmare and final branches do not.
    fun getLabelBackground(): Drawable? {
        val applicationContext = App.context?.applicationContext
        val horseAvailability = getHorseAvailability(available)
        return when {
            // Finished or departed statuses (completed foal, claimed, retired, sold, in-broodmare,
            // deceased) all share the grey label.
            horseAvailability == getCompletedIndividualFoalStr() || horseAvailability == getClaimedAwayStr()
                    || horseAvailability == getRetiredStr() || horseAvailability == getSoldAwayStr()
                    || horseAvailability == getInBroodmareStr() || horseAvailability == getDeceasedStr()
                    || horseAvailability == getCompletedIndividualFoalStr() -> {
                applicationContext?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.rounded_border_4dp_l_grey
                    )
                }
            }
            // Green label, falling back to grey if the drawable cannot be loaded.
            horseAvailability == getAvailableStr() -> {
                applicationContext?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.rounded_border_4dp_green
                    ) ?: ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey)
                }
            }
            // Orange label for the racing status, with the same grey fallback.
            horseAvailability == getRacingStr() -> {
                applicationContext?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.rounded_border_4dp_orange
                    ) ?: ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey)
                }
            }
            // Light blue label, with no fallback, so a failed load returns null.
            horseAvailability == getBroodmareStr() -> {
                applicationContext?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.rounded_border_4dp_l_blue
                    )
                }
            }
            // This status has its own drawable rather than a coloured border.
            horseAvailability == getAvailableBroodmareStr() -> {
                applicationContext?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.rounded_4dp_available_broodmare
                    ) ?: ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey)
                }
            }
            // Available and non-available yearlings use two different purple shades.
            horseAvailability == getAvailableYearlingStr() -> {
                applicationContext?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.rounded_border_4dp_purple
                    ) ?: ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey)
                }
            }
            horseAvailability == getYearlingStr() -> {
                applicationContext?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.rounded_border_4dp_d_purple
                    ) ?: ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey)
                }
            }
            // Available individual foals get light green and active ones dark green.
            horseAvailability == getAvailableIndividualFoalStr() -> {
                applicationContext?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.rounded_border_4dp_l_green
                    ) ?: ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey)
                }
            }
            horseAvailability == getActiveIndividualFoalStr() -> {
                applicationContext?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.rounded_border_4dp_d_green
                    ) ?: ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey)
                }
            }
            else -> {
                // Any unrecognised status, including one from an unknown `available` code, gets
                // grey.
                applicationContext?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.rounded_border_4dp_l_grey
                    )
                }
            }
        }
    }

    // Revenues depend on the category. Breeding horses add breeding sales and bonuses, plus
    // prepaid training only for codes 14 and 15. Every other horse adds prepaid training and purse
    // money. Example: code 14 with sales 1000, bonuses 200 and prepaid 300 gives 1500, while code
    // 6 with the same figures gives 1200.
    fun getTotalRevenues(): Double {
        var totalRevenues = 0.0
        if (isBreeding()) {
            totalRevenues += breedingSales
            totalRevenues += breedingBonuses
            // Codes 6, 7, 8 and 13 are breeding too but skip prepaid training here.
            if (available == 14 || available == 15) {
                totalRevenues += prepaidTrainingAmount()
            }
        } else {
            totalRevenues += prepaidTrainingAmount()
            totalRevenues += purseMoneyEarned
        }

        return totalRevenues
    }

    // Sums only the non-null expense fields, so a missing figure counts as zero rather than making
    // the total null. Breeding horses count stud, boarding, vet, vanning, insurance and mare
    // rental. Others count training, training bonuses, vanning, jockey bonuses, insurance and vet.
    // Boarding and stud fees are therefore ignored for racing horses, and training and jockey
    // costs for breeding ones.
    fun getTotalExpenses(): Double {
        var totalExpenses = 0.0
        if (isBreeding()) {
            studFee?.let {
                totalExpenses += it
            }
            boardingExpenses?.let {
                totalExpenses += it
            }
            vetExpenses?.let {
                totalExpenses += it
            }
            vanningExpenses?.let {
                totalExpenses += it
            }
            insuranceExpenses?.let {
                totalExpenses += it
            }
            // mareRentalFee is non-null with default 0.0, so it is added without a null check.
            totalExpenses += mareRentalFee
        } else {
            trainingExpenses?.let {
                totalExpenses += it
            }
            trainingBonuses?.let {
                totalExpenses += it
            }
            vanningExpenses?.let {
                totalExpenses += it
            }
            jockeyBonuses?.let {
                totalExpenses += it
            }
            insuranceExpenses?.let {
                totalExpenses += it
            }
            vetExpenses?.let {
                totalExpenses += it
            }
        }
        return totalExpenses
    }

    // Codes 6, 7 and 8 (the broodmare codes) plus 13, 14 and 15; this set decides which branch the
    // revenue, expense and amount-paid calculations take.
    fun isBreeding(): Boolean {
        return available == 6 || available == 7 || available == 8 || available == 13 || available == 14 || available == 15
    }

    fun isBroodmare(): Boolean {
        return available == 6 || available == 7 || available == 8
    }

    // Can be negative when expenses exceed revenues, and that negative value then reduces
    // getAmountReturned.
    fun getNetProceeds(): Double {
        return getTotalRevenues() - getTotalExpenses()
    }

    // Only an admin-fee flag of exactly 1 yields the 99.0 fee; null, 0 or any other value yields
    // 0.0.
    fun getMembershipPriceFirstHorse(): Double {
        if (useAdminFee == null)
            return 0.0
        else if (useAdminFee == 1)
            return MEMBERSHIP_PRICE_FIRST_HORSE
        return 0.0
    }

    // A server-supplied memberTotalPaid is used as is. Otherwise the value is price times
    // memberPercentage as a percent, plus the first-horse fee for non-breeding horses. The
    // yearling surcharge is then added in either case. Example: price 10000, memberPercentage 2.5,
    // admin flag 1, racing: 250 + 99 = 349; if a yearling, plus 240 × 2.5 = 600, giving 949.
    fun getAmountPaid(): Double? {
        // The local variable shadows the property, so the adjustments below never change the
        // stored memberTotalPaid.
        var memberTotalPaid = memberTotalPaid
        if (memberTotalPaid == null) {
            // A null price leaves the result null, and each later step keeps a null as null
            // instead of treating it as zero.
            memberTotalPaid = if (price != null) {
                price * (memberPercentage / 100)
            } else {
                null
            }

            // Breeding horses never get the first-horse fee added.
            if (!isBreeding()) {
                memberTotalPaid = if (memberTotalPaid != null) {
                    memberTotalPaid + getMembershipPriceFirstHorse()
                } else {
                    null
                }
            }

        }

        // Yearlings carry an extra 240 per percent of ownership
        if (isYearling() || wasYearling) {
            memberTotalPaid = if (memberTotalPaid != null) {
                memberTotalPaid + (240 * memberPercentage)
            } else {
                null
            }

        }
        return memberTotalPaid
    }

    // Only the four "available" statuses count. Racing, broodmare, yearling and finished statuses
    // all return false.
    fun isAvailable(): Boolean {
        val horseAvailability = getHorseAvailability(available)
        return (horseAvailability == getAvailableStr() || horseAvailability == getAvailableBroodmareStr()
                || horseAvailability == getAvailableYearlingStr() || horseAvailability == getAvailableIndividualFoalStr())
    }

    fun getAmountReturned(): Double? {
        return if (soldPrice != null) {
            soldPrice?.toDouble()
                ?.plus(getNetProceeds())
                ?.times((memberPercentage / 100))
        } else {
            null
        }
    }

    // Passes settlementSheetDate through convertKastulDate, wraps the result in a Joda DateTime,
    // and formats that DateTime's string form with getFormattedDateShort.
    fun getFinLastUpdatedDate(): String {
        return getFormattedDateShort(
            DateTime(
                convertKastulDate(settlementSheetDate)
            ).toString()
        )
    }

    // Only the completed-individual-foal status counts as inactive.
    fun isInactiveFoal(): Boolean {
        val horseAvailability = getHorseAvailability(available)
        return horseAvailability == getCompletedIndividualFoalStr()
    }

    // Prefers the sized URL from logoResource and uses the plain logo string only when
    // logoResource is null. A logoResource whose small URL is null yields null, not the logo
    // string. The medium, large and original variants below follow the same rule.
    fun getLogoSmallImageResource(): String? {
        return if (logoResource != null) {
            logoResource?.smallImageUrl
        } else {
            logo?.let {
                logo
            }
        }
    }

    // Same selection as the small variant, using mediumImageUrl.
    fun getLogoMediumImageResource(): String? {
        return if (logoResource != null) {
            logoResource?.mediumImageUrl
        } else {
            logo?.let {
                logo
            }
        }
    }

    // Same selection, using largeImageUrl.
    fun getLogoLargeImageResource(): String? {
        return if (logoResource != null) {
            logoResource?.largeImageUrl
        } else {
            logo?.let {
                logo
            }
        }
    }

    // Same selection, using originalImageUrl.
    fun getLogoOriginalImageResource(): String? {
        return if (logoResource != null) {
            logoResource?.originalImageUrl
        } else {
            logo?.let {
                logo
            }
        }
    }


    // Scales the stored donation down by 100, so a stored 250.0 returns 2.5.
    fun donationFee(): Double {
        return aftercareDonation / 100
    }

    // Write order must mirror the reads in the Parcel constructor exactly. A field added or moved
    // here must be added or moved there at the same position, otherwise every later field is read
    // from the wrong bytes. Nullable boxed numbers go through writeValue so null survives, and
    // Booleans are written as 1 or 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(mareRentalFee)
        parcel.writeParcelable(logoResource, flags)
        parcel.writeString(coverDate)
        parcel.writeString(thisYearMate)
        parcel.writeString(trainer)
        parcel.writeString(description)
        parcel.writeValue(birthYear)
        parcel.writeString(farmLocation)
        parcel.writeString(coveringSire)
        parcel.writeString(lastCoverDate)
        parcel.writeValue(studFee)
        parcel.writeValue(trainingBonuses)
        parcel.writeString(link)
        parcel.writeString(breeder)
        parcel.writeValue(available)
        parcel.writeString(soldPrice)
        parcel.writeDouble(purseMoneyEarned)
        parcel.writeValue(jockeyBonuses)
        parcel.writeString(whyWeClaim)
        parcel.writeString(acquisitionDate)
        parcel.writeString(dam)
        parcel.writeString(nextRace)
        parcel.writeValue(price)
        parcel.writeValue(vetExpenses)
        parcel.writeString(logo)
        parcel.writeValue(selectOptionDivide2)
        parcel.writeValue(id)
        parcel.writeString(nextTrack)
        parcel.writeString(updates)
        parcel.writeValue(trainingExpenses)
        parcel.writeByte(if (ownershipStepIsHalfOfPercent) 1 else 0)
        parcel.writeString(linkForLiveFeedOfNextRace)
        parcel.writeValue(vanningExpenses)
        parcel.writeValue(insuranceExpenses)
        parcel.writeDouble(breedingSales)
        parcel.writeDouble(breedingBonuses)
        parcel.writeString(name)
        parcel.writeValue(clubMemberPrice)
        parcel.writeDouble(memberPercentage)
        parcel.writeString(sire)
        // writeTypedList pairs with createTypedArrayList(InfoKeyValue.CREATOR) in the constructor,
        // for both lists.
        parcel.writeTypedList(download)
        parcel.writeTypedList(infoOnHorse)
        parcel.writeString(settlementSheetDate)
        parcel.writeValue(availablePercent)
        parcel.writeString(sex)
        parcel.writeString(location)
        parcel.writeString(color)
        parcel.writeString(tidbitsPedigree)
        parcel.writeString(trainerThoughts)
        parcel.writeString(closingDate)
        parcel.writeParcelable(stats, flags)
        parcel.writeDouble(prepaidTraining)
        parcel.writeValue(max_percent)
        parcel.writeValue(memberTotalPaid)
        parcel.writeValue(boardingExpenses)
        // isHomeBred is a non-null Int, so writeInt is enough, paired with readInt.
        parcel.writeInt(isHomeBred)
        parcel.writeByte(if (wasYearling) 1 else 0)
        parcel.writeValue(useAdminFee)
        parcel.writeDouble(aftercareDonation)
        // group is the final field and must stay the last read in the constructor as well.
        parcel.writeParcelable(group, flags)
    }

    // Zero tells Android the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // A companion object named CREATOR becomes the static CREATOR field that Android looks up to
    // rebuild Horse instances from a parcel.
    companion object CREATOR : Parcelable.Creator<Horse> {
        override fun createFromParcel(parcel: Parcel): Horse {
            return Horse(parcel)
        }

        /**
         * Android fills the returned array itself, so every slot starts as null.
         */
        override fun newArray(size: Int): Array<Horse?> {
            return arrayOfNulls(size)
        }
    }

    fun getRacingOpportunityStr(): String {
        return "Racing Opportunity"
    }

    fun getBreedingOpportunityStr(): String {
        return "Breeding Opportunity"
    }

    // This label applies when isHomebred returns true.
    fun getHomebredStr(): String {
        return "Homebred"
    }

    // Any nonzero value counts, so both 1 and 2 mean homebred.
    fun isHomebred(): Boolean {
        return isHomeBred != 0
    }

    // Property forms of the functions above, for the callers that read them as properties. Each
    // getter has a JVM name of its own so that it does not clash with the function.
    @get:JvmName("labelBackgroundValue") val labelBackground: Drawable? get() = getLabelBackground()
    // The value is recomputed on every read, so it reflects later assignments to the mutable
    // logoResource.
    @get:JvmName("logoSmallImageResourceValue") val logoSmallImageResource: String? get() = getLogoSmallImageResource()
}
