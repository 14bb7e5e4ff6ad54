package wv.wasabistables.com.wasabistables.common.extensions

import android.content.Context

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.auth.model.User

/*
 * The signed-in user: property and receiver forms of UserManagerExt.kt (a separate file, since
 * they compile to the same static methods), the notification switch, invites, payment data and
 * credit presets.
 */

/** The saved user, as [getUser] gives it (an empty User when none is saved). */
val user: User get() = getUser()

/** The saved auth token, as [getUserToken] gives it (null when signed out). */
val userToken: String? get() = getUserToken()

/** Receiver form of [getFullName]. */
fun User?.getFullName(): CharSequence? = getFullName(this)

/** Receiver form of [getUserLocation]. */
fun User?.getUserLocation(): CharSequence? = getUserLocation(this)

/** Receiver form of [saveUser]. */
fun User.saveUser() = saveUser(this)

private const val NOTIFICATION_STATE = "notificationState"

private fun notificationPrefs() = App.context.getSharedPreferences(Constants.NOTIFICATIONS, Context.MODE_PRIVATE)

/**
 * The push notifications switch: [Constants.ON] (also when never set) or [Constants.OFF].
 */
fun getNotificationState(): Int = notificationPrefs().getInt(NOTIFICATION_STATE, Constants.ON)

/** Stores the push notifications switch as on. */
fun turnOnNotifications() {
    notificationPrefs().edit().putInt(NOTIFICATION_STATE, Constants.ON).apply()
}

/** Stores the push notifications switch as off. */
fun turnOffNotifications() {
    notificationPrefs().edit().putInt(NOTIFICATION_STATE, Constants.OFF).apply()
}

/**
 * The user's invite link: the club's site with the user's id as referral code ("?rc=<id>", the
 * parameter MainActivity reads from app links and sign-up sends).
 */
fun getInviteLink(): String {
    val id = getUser().id
    return if (id.isNullOrEmpty()) SITE_URL else "$SITE_URL?${Constants.RC}=$id"
}

/** The invite message, with [getInviteLink]. */
fun getInviteText(): String = App.context.getString(R.string.invite_text, getInviteLink())

/** How to pay an invoice by check (copied to the clipboard). */
fun getCheckData(): String = App.context.getString(R.string.check_payment_data)

/** How to pay an invoice with Zelle (copied to the clipboard). */
fun getZelleData(): String = App.context.getString(R.string.zelle_payment_data)

private val CREDIT_PRESETS = listOf(5, 10, 25, 50, 100, 250, 500, 1000)

/**
 * The preset credit amounts the user can apply, as whole numbers ("5", "10", ...): those not
 * above the saved user's credit, so the list is empty without credit.
 */
fun getCreditDataList(): MutableList<String> {
    val credit = getUser().credit ?: 0.0
    return CREDIT_PRESETS.filter { it <= credit }.map { it.toString() }.toMutableList()
}
