/*
 * Maps a JSON object with displayName and email keys through Gson's SerializedName; a field stays
 * null when its key is missing.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model

import com.google.gson.annotations.SerializedName

data class Creator(
    @SerializedName("displayName")
    val displayName: String? = null,
    @SerializedName("email")
    val email: String? = null
)
