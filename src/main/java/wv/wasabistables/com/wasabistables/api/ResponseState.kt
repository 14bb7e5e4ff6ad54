/*
 * Gson-mapped success flag plus the server's error strings. Equality is overridden so that two
 * instances with equal array contents compare equal, because generated data-class equality
 * compares arrays by reference.
 */
package wv.wasabistables.com.wasabistables.api

import com.google.gson.annotations.SerializedName

import java.util.Arrays

data class ResponseState(var success: Boolean = false, @SerializedName("errors") var errors: Array<String>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ResponseState

        if (success != other.success) return false
        if (!Arrays.equals(errors, other.errors)) return false

        return true
    }

    override fun hashCode(): Int {
        return success.hashCode() * 31 + Arrays.hashCode(errors)
    }
}
