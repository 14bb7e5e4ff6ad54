package wv.wasabistables.com.wasabistables.common.response

import com.google.gson.annotations.SerializedName

/**
 * The member's registered devices.
 */
data class UserDevicesResponse(
        @SerializedName("success")
        val success: Boolean = false,
        @SerializedName("devices")
        val devices: List<DevicesItem?>? = null,
        @SerializedName("errors")
        val errors: Array<String>? = null)
