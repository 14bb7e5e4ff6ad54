/*
 * Holds the parsed closeout-details reply: an optional HorsesItem, a success flag that defaults to
 * false, and an array of error messages. Gson fills each field from the JSON key named in its
 * SerializedName annotation.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeoutdetails.responsedetails

import com.google.gson.annotations.SerializedName

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem

data class CloseoutDetailsResponse(@SerializedName("closeout") val closeout: HorsesItem? = null,
                                   @SerializedName("success") val success: Boolean = false,
                                   @SerializedName("errors") var errors: Array<String>) {

    // Only success and errors take part in equality; errors are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CloseoutDetailsResponse

        if (success != other.success) return false
        if (errors != null) {
            if (other.errors == null) return false
            if (!errors.contentEquals(other.errors)) return false
        } else if (other.errors != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = success.hashCode()
        // contentHashCode pairs with contentEquals in equals, so two responses that compare equal
        // also hash alike; closeout is left out of both.
        result = 31 * result + (errors?.contentHashCode() as Int)
        return result
    }
}
