package wv.wasabistables.com.wasabistables.common.response

import com.google.gson.annotations.SerializedName

/**
 * Answer to registering a device: the device as the server stored it.
 */
data class UserDeviceResponse(
        @SerializedName("success")
        val success: Boolean = false,
        @SerializedName("device")
        val device: DevicesItem? = null,
        @SerializedName("errors")
        val errors: Array<String>? = null)
