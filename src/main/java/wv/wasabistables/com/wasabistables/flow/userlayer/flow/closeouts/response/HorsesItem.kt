/*
 * Models one closeout payout entry that Gson reads from JSON and that Android passes between
 * components as a Parcelable. The parcel constructor reads fields in the same order writeToParcel
 * writes them, and CREATOR uses that constructor to rebuild items. Computed properties turn the
 * raw status and payout date into display text and a completion flag. The companion constants hold
 * the status strings those properties compare against.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDate
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup

data class HorsesItem(

    @SerializedName("horse")
    val horse: Horse? = null,
    @SerializedName("horseGroup")
    var horseGroup: HorseGroup? = null,
    @SerializedName("payout_option")
    val payoutOption: String? = null,
    @SerializedName("fk_member_id")
    val fkMemberId: Int? = null,
    @SerializedName("payout_date")
    val payoutDate: String? = null,
    @SerializedName("fk_horse_id")
    val fkHorseId: Int? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("bonus_amount")
    val bonusAmount: Double? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("payout_amount")
    val payoutAmount: Double? = null,
    @SerializedName("status")
    val status: String? = null

) : Parcelable {

    /**
     * Reads must match writeToParcel field for field; nullable numbers go through readValue so a
     * written null comes back null, and swapping any two reads shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Horse::class.java.classLoader),
        parcel.readParcelable(HorseGroup::class.java.classLoader),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(horse, flags)
        parcel.writeParcelable(horseGroup, flags)
        parcel.writeString(payoutOption)
        parcel.writeValue(fkMemberId)
        parcel.writeString(payoutDate)
        parcel.writeValue(fkHorseId)
        parcel.writeString(createdAt)
        parcel.writeValue(bonusAmount)
        parcel.writeValue(id)
        parcel.writeValue(payoutAmount)
        parcel.writeString(status)
    }

    val statusValue: String get() {
        return status ?: "n/a"
    }

    /**
     * Maps status to a label: available and checkSent get fixed text, paid is joined with the
     * formatted payout date, and any other value is shown as is; for example, paid with a date
     * that formats as Yesterday yields Paid Yesterday.
     */
    val statusViewText: String get() {

        if (status == null) {
            return "n/a"
        } else {
            if (status == "available") {
                return "Available for payout"
            } else if (status == CHECK_SENT) {
                return "Check sent";
            } else if (status == PAID) {
                // A paid item whose formatted date fails any of these checks shows n/a rather than
                // a bare Paid on.
                if (getDate() != null && getDate().length > 0 && !isNullOrEmptyOrEqualsNull(
                        getDate()
                    )
                ) {
                    if (getDate() == "Today") {
                        return "Paid Today";
                    } else if (getDate() == "Yesterday") {
                        return "Paid Yesterday";
                    }
                    return "Paid on " + getDate()
                } else {
                    return "n/a"
                }
            } else {
                return status ?: "n/a"
            }
        }
    }

    /**
     * Formats payoutDate anew on every call, and statusViewText calls it several times per read.
     */
    private fun getDate(): String {
        return getFormattedDate(payoutDate).toString()
    }

    /**
     * True when the amount and date are both set and status is not available, so a null status
     * with both set counts; also true when status is paid and payoutOption is credit, even with no
     * amount or date.
     */
    val isCompleted: Boolean get() {

        var _status = false

        if (payoutAmount != null && payoutDate != null && status != AVAILABLE) {
            _status = true
        }

        if (status == PAID && payoutOption == "credit") {
            _status = true
        }

        return _status
    }


    override fun describeContents(): Int {

        return 0
    }

    /**
     * Acts as the Parcelable CREATOR that Android looks up, and holds the status constants
     * compared against the status field.
     */
    companion object CREATOR : Parcelable.Creator<HorsesItem> {

        const val AVAILABLE = "available"

        const val CHECK_SENT = "checkSent"

        const val DONE = "done"

        const val PAID = "paid"

        override fun createFromParcel(parcel: Parcel): HorsesItem {
            return HorsesItem(parcel)
        }

        override fun newArray(size: Int): Array<HorsesItem?> {
            return arrayOfNulls(size)
        }
    }
}
