/*
 * Holds the result of an auth call: an optional user, a success flag, a limited-mode flag, error
 * strings and an auth code, with JSON keys fixed by SerializedName.
 */
package wv.wasabistables.com.wasabistables.flow.auth.response

import com.google.gson.annotations.SerializedName

import wv.wasabistables.com.wasabistables.flow.auth.model.User

data class UserResponse(
        val user: User?,
        var success: Boolean = false,
        @SerializedName("isLimitedMode")
        val isLimitedMode: Boolean = false,
        @SerializedName("errors")
        var errors: Array<String>,
        @SerializedName("authCode")
        var authCode: String) {

    // Equality compares errors by content and leaves isLimitedMode out
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserResponse

        if (user != other.user) return false
        if (success != other.success) return false
        // contentEquals is needed because array equals compares identity, so equal error lists in
        // separate arrays would otherwise differ.
        if (!errors.contentEquals(other.errors)) return false
        if (authCode != other.authCode) return false

        return true
    }

    override fun hashCode(): Int {
        // Mirrors equals field by field, so the two stay consistent: errors are hashed by content
        // and isLimitedMode is skipped.
        var result = user?.hashCode() ?: 0
        result = 31 * result + success.hashCode()
        result = 31 * result + errors.contentHashCode()
        result = 31 * result + authCode.hashCode()
        return result
    }
}
