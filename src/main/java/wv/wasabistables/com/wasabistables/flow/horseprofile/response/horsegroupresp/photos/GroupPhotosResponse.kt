/*
 * Maps a group photos reply: a success flag and an Images object holding string lists under fixed
 * keys.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.photos

import com.google.gson.annotations.SerializedName

data class GroupPhotosResponse(
    @SerializedName("images")
    val images: Images? = null,
    @SerializedName("success")
    val success: Boolean = false
)
