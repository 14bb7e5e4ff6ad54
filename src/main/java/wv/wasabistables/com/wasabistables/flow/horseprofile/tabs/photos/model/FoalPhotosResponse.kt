/*
 * Gson response for foal photos: a success flag and a list of per-foal photo groups.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.model

import com.google.gson.annotations.SerializedName

data class FoalPhotosResponse(
    @field:SerializedName("images") val images: List<FoalPhoto>? = null,
    @field:SerializedName("success") val success: Boolean = false
)
