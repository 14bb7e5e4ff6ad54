/*
 * Holds one invoice as parsed by Gson from the API and lets it be passed between Android
 * components as a Parcelable. The parcel constructor and writeToParcel must keep the same field
 * order. The display helpers read status, createdDate and the nested broodmare statement to build
 * labels, and use the statement's net with the horse's memberPercentage to work out the member's
 * share.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDatetimeForInvoicePlus30days
import wv.wasabistables.com.wasabistables.common.extensions.roundToDecimals

data class Invoice (
    @SerializedName("broodmareStatement") val broodmareStatement : BroodmareStatement? = null,

    @SerializedName("fk_member_id") val fkMemberId : Int? = null,
    @SerializedName("fk_statement_id") val fkStatementId : Int? = null,
    @SerializedName("id") var id : Int? = null,
    @SerializedName("created_date") val createdDate : String? = null,
    @SerializedName("modified_date") val modifiedDate : String? = null,
    @SerializedName("status") val status : String? = null
) :
    Parcelable {
    /**
     * Named CREATOR so Android finds it as the Parcelable creator; it also holds the raw status
     * codes that statusValue matches against.
     */
    companion object CREATOR : Parcelable.Creator<Invoice> {
        const val ZELLESENT = "zelleSent" //zelle sent
        const val PAID = "paid"//paid
        const val DUE = "due"//due
        const val PENDING = "pending"//pending
        const val CHECKSENT = "checkSent"//check sent
        const val CHECK_SENT = "check_sent"//check sent

        override fun createFromParcel(parcel: Parcel): Invoice {
            return Invoice(parcel)
        }

        override fun newArray(size: Int): Array<Invoice?> {
            return arrayOfNulls(size)
        }
    }

    fun statusValue() = when(status){
        // Only the due label carries a date, built from createdDate by the extension helper.
        DUE -> "Due ${getFormattedDatetimeForInvoicePlus30days(createdDate)}"
        ZELLESENT -> "Zelle Money Sent"
        PAID -> "Paid"
        PENDING -> "Pending"
        // Both spellings of the check-sent code map to one label.
        CHECKSENT, CHECK_SENT -> "Check Sent"
        else -> "n/a"
    }

    /**
     * Returns n/a only when createdDate is null.
     */
    fun amountForPercentDatePlus15daysText() : String {
        return if (createdDate != null) {
            "Your amount on ${getFormattedDatetimeForInvoicePlus30days(createdDate)} for ${broodmareStatement?.horse?.memberPercentage}%:"
        } else "n/a"
    }

    // Member's share of the statement net, rounded; null without statement or horse
    fun getAmount() : Double? = broodmareStatement?.let {
        // Example: a total net of 1200 and a memberPercentage of 25 gives 1200 * 25 / 100 = 300,
        // which is then passed to roundToDecimals.
        it.horse?.let { it1 -> roundToDecimals(it.getTotalNet().times(
            it1.memberPercentage
        ).div(100)) }
    }

    /**
     * Uses the same share formula as getAmount, but starts from getPositiveTotalNet instead of
     * getTotalNet.
     */
    fun getAmountToPay() : Double? = broodmareStatement?.let {
        it.horse?.let { it1 -> roundToDecimals(it.getPositiveTotalNet().times(
            it1.memberPercentage
        ).div(100)) }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The safe casts turn values that
     * were written as null back into null Ints.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(BroodmareStatement::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Throws NullPointerException when there is no statement, so actionButtonText needs
     * broodmareStatement to be set.
     */
    private fun isPayout() = (broodmareStatement?.getTotalNet() ?: throw NullPointerException()) > 0
    private fun isPayment() = (broodmareStatement?.getTotalNet() ?: throw NullPointerException()) < 0

    /**
     * A positive net means a payout and a negative net means a payment; a net of exactly zero
     * falls through to Submit.
     */
    fun actionButtonText() = when {
        isPayout() -> "Receive payout"
        isPayment() -> "Pay invoice"
        else -> "Submit"
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(broodmareStatement, flags)
        // writeValue is used so that null Ints survive the round trip.
        parcel.writeValue(fkMemberId)
        parcel.writeValue(fkStatementId)
        parcel.writeValue(id)
        parcel.writeString(createdDate)
        parcel.writeString(modifiedDate)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

}
