/*
 * Gson model for the dashboard reply, holding a success flag, stats, error strings, horses and
 * horse groups; all constructor parameters have defaults, so any key missing from the JSON keeps
 * its default.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.response

import com.google.gson.annotations.SerializedName

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.model.Stats

data class DashboardResponse(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("stats")
    val stats: Stats? = null,
    var errors: Array<String>? = null,
    @SerializedName("horses")
    val horses: List<Horse>? = null,
    @SerializedName("horseGroups")
    val horseGroups: List<HorseGroup>? = null
)
