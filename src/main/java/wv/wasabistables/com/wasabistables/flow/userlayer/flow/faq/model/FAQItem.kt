/*
 * One FAQ entry read by Gson; a field missing from the JSON stays null.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.model

import com.google.gson.annotations.SerializedName

data class FAQItem(
    @SerializedName("question") val question: String? = null,
    @SerializedName("answer") val answer: String? = null
)
