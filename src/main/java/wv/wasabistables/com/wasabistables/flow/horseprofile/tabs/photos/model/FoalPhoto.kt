/*
 * Gson model for one foal: its "foal" value and its list of image strings.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.model

import com.google.gson.annotations.SerializedName

data class FoalPhoto(
    @field:SerializedName("images") val images: List<String>? = null,
    @field:SerializedName("foal") val foal: String? = null,
    var isHeader: Boolean = false
)
