/*
 * Holds a photo-list reply that Gson fills from the JSON keys images, success, count and errors.
 * Equality and hashing are written by hand so that the errors array is compared by its content
 * rather than by reference.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.response

import com.google.gson.annotations.SerializedName

data class PhotosResponse(@SerializedName("images")
                          val images: ArrayList<String>? = null,
                          @SerializedName("success")
                          val success: Boolean = false,
                          @SerializedName("count")
                          val count: Int? = null,
                          @SerializedName("errors")
                          var errors: Array<String>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PhotosResponse

        if (images != other.images) return false
        if (success != other.success) return false
        if (count != other.count) return false
        // A data class compares arrays by identity, so contentEquals is needed for two replies
        // holding the same error strings to count as equal.
        if (!errors.contentEquals(other.errors)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = images?.hashCode() ?: 0
        result = 31 * result + success.hashCode()
        result = 31 * result + (count ?: 0)
        // contentHashCode keeps the hash consistent with the content-based equals above; a null
        // images or count adds 0 to the sum.
        result = 31 * result + errors.contentHashCode()
        return result
    }
}
