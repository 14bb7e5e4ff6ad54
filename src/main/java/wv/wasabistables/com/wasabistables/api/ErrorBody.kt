package wv.wasabistables.com.wasabistables.api

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import retrofit2.Response

/**
 * The JSON body of a failed (non-2xx) answer. A body without a code keeps UNKNOWN_ERROR.
 */
data class ErrorBody(
        @SerializedName("code")
        val code: Int = UNKNOWN_ERROR) {

    companion object {
        const val UNKNOWN_ERROR = -1

        /**
         * Reads the error body of [response]; null when there is no response or no body. A body that
         * is not JSON throws (GeneralErrorHandler catches it).
         */
        fun parseError(response: Response<*>?): ErrorBody? {
            val text = response?.errorBody()?.string() ?: return null
            return Gson().fromJson(text, ErrorBody::class.java)
        }
    }
}
