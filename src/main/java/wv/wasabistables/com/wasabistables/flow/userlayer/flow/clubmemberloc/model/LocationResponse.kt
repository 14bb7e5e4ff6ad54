package wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.model

import com.google.gson.annotations.SerializedName

/**
 * Response of all members' locations
 */
data class LocationResponse(
        @SerializedName("success")
        val success: Boolean = false,
        @SerializedName("locations")
        val locations: List<LocationsItem>? = null
)
