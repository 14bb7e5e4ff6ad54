/*
 * Maps a JSON object whose dateTime key holds a string, kept unparsed here.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.upcomingraces.model

import com.google.gson.annotations.SerializedName

data class End(
    @SerializedName("dateTime")
    val dateTime: String? = null
)
