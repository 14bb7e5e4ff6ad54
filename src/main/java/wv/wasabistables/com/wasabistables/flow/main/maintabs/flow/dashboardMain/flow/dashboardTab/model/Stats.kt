/*
 * Holds dashboard statistics that Gson reads from JSON, with each property bound to its key by
 * @SerializedName.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a null default, so Kotlin generates a no-argument constructor. Any key
 * missing from the JSON therefore stays null, and callers must handle null for each count and
 * percentage.
 */
data class Stats (
    @SerializedName("wins")
    val wins: Int? = null,
    @SerializedName("starts")
    val starts: Int? = null,
    @SerializedName("winsPercent")
    val winsPercent: Double? = null,
    @SerializedName("purseMoneyEarned")
    val purseMoneyEarned: Double? = null,
    @SerializedName("purseMoneyEarnedPerStart")
    val purseMoneyEarnedPerStart: Double? = null,
    @SerializedName("numberOfHorses")
    val numberOfHorses: Int? = null,
    @SerializedName("timesInMoney")
    val timesInMoney: Int? = null,
    @SerializedName("timesInMoneyPercent")
    val timesInMoneyPercent: Double? = null,
    @SerializedName("percentageOwned")
    val percentageOwned: Double? = null
)
