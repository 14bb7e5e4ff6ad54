/*
 * Gson maps the leaderboard request's response body into this class: a success flag, an optional
 * list of error strings, and six optional lists of users, one per ranking category. Every
 * parameter has a default, so Kotlin also generates a no-argument constructor, and any key missing
 * from the JSON keeps its default of false or null.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.leaderboardTab.responses

import com.google.gson.annotations.SerializedName

import wv.wasabistables.com.wasabistables.flow.auth.model.User

data class LeaderboardResponse(@SerializedName("success") val success: Boolean = false,
                               var errors: Array<String>? = null,
                               @SerializedName("horseNumberLeaders") val horseNumberLeaders: ArrayList<User>? = null,
                               @SerializedName("horsePercentageLeaders") val horsePercentageLeaders: ArrayList<User>? = null,
                               @SerializedName("winningLeaders") val winningLeaders: ArrayList<User>? = null,
                               @SerializedName("purseMoneyLeaders") val purseMoneyLeaders: ArrayList<User>? = null,
                               @SerializedName("effeciencyLeaders") val effeciencyLeaders: ArrayList<User>? = null,
                               @SerializedName("racesInMoneyLeaders") val racesInMoneyLeaders: ArrayList<User>? = null)
