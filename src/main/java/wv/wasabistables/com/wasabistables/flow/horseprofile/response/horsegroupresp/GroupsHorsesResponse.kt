/*
 * Maps a JSON reply listing horse groups: a success flag and an optional list of HorseGroup
 * entries.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp

import com.google.gson.annotations.SerializedName

data class GroupsHorsesResponse(
    @SerializedName("success")
    val success : Boolean = false,
    @SerializedName("horseGroups")
    val horseGroups : List<HorseGroup>? = null
)
