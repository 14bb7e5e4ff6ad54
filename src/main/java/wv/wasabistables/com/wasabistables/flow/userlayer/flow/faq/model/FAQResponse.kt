/*
 * Gson wrapper for the list under the JSON key "array", null if missing.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.model

import com.google.gson.annotations.SerializedName

data class FAQResponse(
    @SerializedName("array") val array: List<FAQItem>? = null
)
