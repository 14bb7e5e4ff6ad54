/*
 * Holds the Gson-parsed body of a horses request: a success flag, optional error messages and an
 * optional horse list, with false and null as the constructor defaults.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.response

import com.google.gson.annotations.SerializedName
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import java.util.Arrays

data class HorseResponse(
    @SerializedName("success") val success: Boolean = false,
    var errors:Array<String>? = null,
    @SerializedName("horses") val horses: ArrayList<Horse>? = null
    ) {

    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HorseResponse

        if (success != other.success) return false
        if (!Arrays.equals(errors, other.errors)) return false
        return horses == other.horses
    }

    override fun hashCode(): Int {
        var result = success.hashCode()
        // hashCode mirrors equals by hashing the array's content, so two responses that are equal
        // by content also hash alike; a null part counts as 0.
        result = 31 * result + (errors?.contentHashCode() ?: 0)
        result = 31 * result + (horses?.hashCode() ?: 0)
        return result
    }
}
