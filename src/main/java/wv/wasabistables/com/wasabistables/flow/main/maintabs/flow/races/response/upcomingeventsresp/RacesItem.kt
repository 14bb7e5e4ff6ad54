package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.response.upcomingeventsresp

import com.google.gson.annotations.SerializedName
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse

/**
 * A race a club horse is entered in. stream is the address of the track's live feed; typeValue
 * is the distance.
 */
data class RacesItem(
        @SerializedName("date")
        val date: String? = null,
        @SerializedName("horse")
        val horse: Horse? = null,
        @SerializedName("track")
        val track: String? = null,
        @SerializedName("stream")
        val stream: String? = null,
        @SerializedName("jockey")
        val jockey: String? = null,
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("purse")
        val purse: String? = null,
        @SerializedName("typeValue")
        val typeValue: String? = null,
        /** The race's name or number on the card. */
        @SerializedName("race")
        val race: String? = null)
