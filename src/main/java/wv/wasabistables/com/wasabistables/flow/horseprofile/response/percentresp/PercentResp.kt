/*
 * Maps a percentages reply: a success flag, an optional integer list and required error strings,
 * with equality defined by hand.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.response.percentresp

import com.google.gson.annotations.SerializedName

data class PercentResp(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("percents")
    val percents: ArrayList<Int>? = null,
    @SerializedName("errors")
    var errors: Array<String>
){
    // Equality and hash code depend only on the contents of errors.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PercentResp

        // contentEquals compares elements, so two replies with errors ["x"] are equal even if
        // success or percents differ.
        if (!errors.contentEquals(other.errors)) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same array contents that equals compares, so equal objects get equal hashes.
        return errors.contentHashCode()
    }
}
