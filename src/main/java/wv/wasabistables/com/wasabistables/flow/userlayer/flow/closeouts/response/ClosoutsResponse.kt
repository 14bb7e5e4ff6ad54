/*
 * Wraps a Gson-parsed closeouts reply: a success flag, the optional Closeouts payload and the
 * error strings.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response

import com.google.gson.annotations.SerializedName

data class ClosoutsResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("closeouts") val closeouts: Closeouts? = null,
    @SerializedName("errors") var errors: Array<String>
) {

    // Compares errors by content; closeouts is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ClosoutsResponse

        if (success != other.success) return false
        // Arrays compare by reference, so two parsed responses with the same messages would
        // otherwise never be equal.
        if (!errors.contentEquals(other.errors)) return false

        return true
    }

    /**
     * Combines success with the array's content hash using factor 31, so equal responses hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = success.hashCode()
        result = 31 * result + errors.contentHashCode()
        return result
    }
}
