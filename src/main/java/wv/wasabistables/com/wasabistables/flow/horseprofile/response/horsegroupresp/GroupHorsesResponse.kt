/*
 * Maps a JSON reply about one horse group: a success flag, an optional group and optional error
 * strings.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp

import com.google.gson.annotations.SerializedName

/**
 * The generated equals compares errors by array reference, not by contents.
 */
data class GroupHorsesResponse(
    @SerializedName("success")
    val success : Boolean = false,
    @SerializedName("horseGroup")
    val group : HorseGroup?  = null,
    @SerializedName("errors")
    var errors : Array<String>?
)
