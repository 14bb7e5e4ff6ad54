/*
 * Holds the two Gson-parsed closeout lists, single horses and horse groups, both nullable.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response

import com.google.gson.annotations.SerializedName

data class Closeouts(
    @SerializedName("horse") val horse: List<HorsesItem?>? = null,
    @SerializedName("horseGroup") val horseGroup: List<HorsesItem?>? = null
)
