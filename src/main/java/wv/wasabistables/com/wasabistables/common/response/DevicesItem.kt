package wv.wasabistables.com.wasabistables.common.response

import com.google.gson.annotations.SerializedName

/**
 * A device registered for push notifications. deviceId is the server's numeric id as text.
 */
data class DevicesItem(
        @SerializedName("deviceId")
        val deviceId: String? = null,
        @SerializedName("token")
        val token: String? = null)
