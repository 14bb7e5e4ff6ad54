/*
 * Holds the parsed financial analysis reply: three horse lists, a success flag and error codes,
 * each mapped from its JSON key by Gson's SerializedName.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.model

import com.google.gson.annotations.SerializedName

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse

/**
 * Fin Analysis Response Model
 */
data class FinAnalysisResponse(
        @SerializedName("activeHorses") val activeHorses: ArrayList<Horse> = ArrayList(),
        @SerializedName("activeBroodmares") val activeBroodmares: ArrayList<Horse> = ArrayList(),
        @SerializedName("success") val success: Boolean = false,
        @SerializedName("inactiveHorses") val inactiveHorses: ArrayList<Horse> = ArrayList(),
        @SerializedName("errors") var errors: Array<String>
) {

    /**
     * Compares only the errors array, by content. The horse lists and the success flag take no
     * part, and hashCode follows the same rule so equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FinAnalysisResponse
        if (!errors.contentEquals(other.errors)) return false
        return true
    }

    override fun hashCode(): Int {
        return errors.contentHashCode()
    }
}
