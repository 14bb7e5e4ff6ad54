package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model

import com.google.gson.annotations.SerializedName
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse

/**
 * A race a club horse ran: its result, chart and replay video. date is "yyyy-MM-dd" ("0000-00-00"
 * when unknown).
 */
data class Race(
        @SerializedName("id")
        val id: Int? = null,
        @SerializedName("title")
        val title: String? = null,
        @SerializedName("date")
        val date: String? = null,
        @SerializedName("track")
        val track: String? = null,
        @SerializedName("type")
        val type: String? = null,
        /** Finishing position. */
        @SerializedName("finish")
        val finish: Double? = null,
        @SerializedName("chartUrl")
        val chartUrl: String? = null,
        @SerializedName("videoUrl")
        val videoUrl: String? = null,
        @SerializedName("horse")
        val horse: Horse? = null)
