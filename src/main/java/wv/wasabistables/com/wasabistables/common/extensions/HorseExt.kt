package wv.wasabistables.com.wasabistables.common.extensions

import android.annotation.SuppressLint

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup

/*
 * The club horses kept for the session (loaded when the main screen starts), and the share texts
 * of horses and groups.
 */

/** How many club horses [loadClubHorses] asks for in its one request. */
private const val CLUB_HORSES_AMOUNT = 1000

@Volatile
private var cachedHorses: ArrayList<Horse>? = null

/**
 * Loads all club horses (every status) and keeps them for [getCachedHorses]. A failed request
 * keeps what was kept before.
 */
@SuppressLint("CheckResult")
fun loadClubHorses() {
    BaseApiManager.clubHorses(0, CLUB_HORSES_AMOUNT, "all", false)
        .doOnError { }
        .subscribe({
            if (it.success && it.horses != null) {
                cachedHorses = it.horses
            }
        }, GeneralErrorHandler(null, false))
}

/**
 * The club horses of the last [loadClubHorses], or null before they have loaded.
 */
fun getCachedHorses(): ArrayList<Horse>? = cachedHorses

/**
 * The kept club horses that can be bought (Horse.isAvailable), e.g. for a co-ownership gift, or
 * null before the club horses have loaded.
 */
fun getAvailableHorses(): ArrayList<Horse>? = cachedHorses?.filterTo(ArrayList()) { it.isAvailable() }

/**
 * The text shared for a horse: its name and its page on the club's site (whose last path segment,
 * the horse's link, MainActivity opens as an app link).
 */
fun Horse?.getShareTextHorseProfileNative(): String =
    shareText(this?.name, this?.link?.let { "${SITE_URL}horses/$it" })

/**
 * The text shared for a horse group: its name and its page on the club's site.
 */
fun HorseGroup?.getShareTextHorseProfileNative(): String =
    shareText(this?.name, this?.link?.let { "${SITE_URL}groups/$it" })

private fun shareText(name: String?, link: String?): String =
    App.context.getString(R.string.share_horse_text, name ?: emptyString(), link ?: SITE_URL)
