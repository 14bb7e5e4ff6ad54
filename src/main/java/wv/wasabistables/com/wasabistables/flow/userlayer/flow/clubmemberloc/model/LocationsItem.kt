package wv.wasabistables.com.wasabistables.flow.userlayer.flow.clubmemberloc.model

import com.google.gson.annotations.SerializedName

/**
 * A generic user's location
 */
data class LocationsItem(
        @SerializedName("lng")
        val lng: Double? = null,
        @SerializedName("userId")
        val userId: Int? = null,
        @SerializedName("lat")
        val lat: Double? = null
)
