/*
 * Gson-mapped user profile read from snake_case JSON keys; every field is a nullable String, so
 * callers must handle missing values.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.resp

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("avatar")
    val avatar: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("id")
    val id: String? = null
)
