/*
 * Holds one purchase record that Gson fills from the purchase-history JSON, pointing at either a
 * single horse or a horse group, with its date, payment amount, percent and share count. viewType
 * is a local field that selects which list row layout the record uses.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup

data class Purchase(
        @SerializedName("id") val id: Int? = null,
        @SerializedName("date") val date: String? = null,
        @SerializedName("payment_amount") val paymentAmount: Double? = null,
        @SerializedName("percent") val percent: Double? = null,
        @SerializedName("horse") val horse: Horse? = null,
        @SerializedName("horseGroup") val horseGroup: HorseGroup? = null,
        @SerializedName("shares") var shares: Int = 0,
        @Expose(deserialize = false, serialize = false)
        var viewType: Int = 0) {

    /**
     * These are the values for viewType. TYPE_HORSE equals the default 0, so a record counts as a
     * horse row unless viewType is set otherwise.
     */
    companion object {
        const val TYPE_HORSES_GROUP = 1
        const val TYPE_HORSE = 0
    }

    /**
     * Uses the singular only when shares is exactly 1: 0 gives "0 shares", 1 gives "1 share", and
     * negative values also take the plural.
     */
    fun memberSharesValueText(): String {
        return if (1 > shares || 1 < shares) {
            "$shares shares"
        } else {
            "$shares share"
        }
    }
}
