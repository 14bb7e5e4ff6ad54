/*
 * Gson-mapped response holding a success flag and an optional User payload.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.resp

import com.google.gson.annotations.SerializedName

data class ShortUserResp(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("user")
    val user: User? = null
)
