/*
 * Wraps the purchase-history reply: a success flag, a count, the purchase list and any error
 * messages. equals and hashCode are written by hand so that the errors array takes part by
 * content.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.Arrays

data class PurchaseHistoryResponse(
        @SerializedName("success") val success: Boolean = false,
        @SerializedName("count") val count: Int? = null,
        @SerializedName("purchases") val purchases: ArrayList<Purchase>? = ArrayList(),
        @SerializedName("errors") var errors: Array<String>?
) {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires exactly the same runtime class, so a subclass instance never equals this one.
        if (javaClass != other?.javaClass) return false

        other as PurchaseHistoryResponse

        if (success != other.success) return false
        if (count != other.count) return false
        // Uses ArrayList.equals, which compares elements in order using Purchase's data-class
        // equals.
        if (purchases != other.purchases) return false
        if (!Arrays.equals(errors, other.errors)) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with the usual 31 multiplier, in the same order that equals checks
        // them, so equal objects give equal hashes.
        var result = success.hashCode()
        // A null count hashes as 0, the same as a count of 0.
        result = 31 * result + (count ?: 0)
        result = 31 * result + (purchases?.hashCode() ?: 0)
        result = 31 * result + (errors?.let { Arrays.hashCode(it) } ?: 0)
        return result
    }
}
