package wv.wasabistables.com.wasabistables.flow.horseprofile.response

import com.google.gson.annotations.SerializedName
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse

/**
 * One horse with all its details.
 */
data class HorseDetailsResponse(
        @SerializedName("success")
        val success: Boolean = false,
        @SerializedName("horse")
        val horse: Horse? = null,
        @SerializedName("errors")
        val errors: Array<String>? = null)
