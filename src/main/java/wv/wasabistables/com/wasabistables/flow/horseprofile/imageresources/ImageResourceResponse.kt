package wv.wasabistables.com.wasabistables.flow.horseprofile.imageresources

import com.google.gson.annotations.SerializedName

/**
 * A horse's photos.
 */
data class ImageResourceResponse(
        @SerializedName("success")
        val success: Boolean = false,
        @SerializedName("images")
        val images: ArrayList<ImagesItem>? = null,
        @SerializedName("errors")
        val errors: Array<String>? = null)
