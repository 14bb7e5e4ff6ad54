/*
 * Gson model for a winners response that holds a success flag and a list of races.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.hallofwinners.model

import com.google.gson.annotations.SerializedName
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race

/**
 * If a key is absent, success stays false and races stays null.
 */
data class WinnersVideoResponse(

    @SerializedName("success")
    val success: Boolean = false,

    @SerializedName("races")
    val races: ArrayList<Race>? = null
)
