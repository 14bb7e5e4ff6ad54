/*
 * Models the JSON reply to a sheets request: an optional list of sheets, error strings and a
 * success flag that defaults to false.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.response

import com.google.gson.annotations.SerializedName
import java.util.Arrays

data class SheetResponse(

        @SerializedName("sheets") val sheets: ArrayList<Sheet?>? = null,
        var errors: Array<String>,
        @SerializedName("success") val success: Boolean = false) {

    // errors is compared and hashed by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SheetResponse

        if (sheets != other.sheets) return false
        if (!Arrays.equals(errors, other.errors)) return false

        return success == other.success
    }

    override fun hashCode(): Int {
        // Combines the fields with the usual 31 multiplier; a null sheets list contributes 0,
        // matching equals, which treats two null lists as equal.
        var result = sheets?.hashCode() ?: 0
        result = 31 * result + Arrays.hashCode(errors)
        result = 31 * result + success.hashCode()
        return result
    }
}
