/*
 * Keeps the signed-in user's state in several SharedPreferences files and syncs this install's
 * device record with the backend. The user (as Gson JSON), the generated install id and the server
 * device id share the "user" file, the auth token lives in "authCode", and the notification token
 * lives in "notifications"; mode, biometric, first-launch and last-email flags each have their own
 * file. The network helpers run only while an auth token is stored, and they write their results
 * back through the same save functions. logout depends on call order: removeUserDevice must read
 * the device id before clearUser wipes the "user" file.
 */
package wv.wasabistables.com.wasabistables.common.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import com.google.gson.Gson

import java.util.HashMap
import java.util.UUID

import okhttp3.MediaType
import okhttp3.RequestBody

import wv.wasabistables.com.wasabistables.api.ApiConstants
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.response.DevicesItem
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity
import wv.wasabistables.com.wasabistables.flow.auth.model.User

/**
 * Stores the whole user as one JSON string under the key "user", so each save replaces the earlier
 * snapshot as a whole.
 */
fun saveUser(user: User) {
    val sharedPref = App.context.getSharedPreferences(
        "user", Context.MODE_PRIVATE
    )

    val editor = sharedPref?.edit()
    val gson = Gson().toJson(user)
    editor?.putString("user", gson)
    editor?.apply()
}

fun getUser(): User {
    val sharedPref = App.context.getSharedPreferences(
        "user",
        Context.MODE_PRIVATE
    )
    val gson = Gson()
    val json = sharedPref?.getString("user", null)
    // With nothing saved, a default User() is returned instead of null, so callers always get an
    // object.
    return if (json != null) {
        gson.fromJson(json, User::class.java)
    } else {
        User()
    }
}

fun isLimitedMode(): Boolean {
    val sharedPref = App.context.getSharedPreferences(
        "advancedMode", Context.MODE_PRIVATE
    )
    // True only when a value was saved and that value is true; after clearMode the key is gone and
    // the result is false.
    return sharedPref.contains("advancedMode") && sharedPref.getBoolean("advancedMode", false)
}

fun saveUUID(uuid: String) {
    val editor = App.context.getSharedPreferences(
        "user", Context.MODE_PRIVATE
    ).edit()
    editor.putString(Constants.UUID, uuid)
    editor.apply()
}

fun getUUID(): String {
    val prefs = App.context.getSharedPreferences("user", Context.MODE_PRIVATE)
    // Gives an empty string when no id is stored, and deviceId treats that as the cue to create
    // one.
    return if (prefs.contains(Constants.UUID)) "${prefs.getString(Constants.UUID, "")}" else ""
}

/**
 * Lazily creates a random UUID on the first call and saves it, then returns the same value.
 * clearUser empties the "user" file that holds it, so the next call after logout makes a new id.
 */
fun deviceId(): String {
    return if (getUUID().isEmpty()) {
        val uuid = UUID.randomUUID().toString()
        saveUUID(uuid)
        uuid
    } else {
        getUUID()
    }
}

fun saveMode(mode: Boolean?) {
    val sharedPref = App.context.getSharedPreferences(
        "advancedMode", Context.MODE_PRIVATE
    )

    // A null mode leaves any earlier stored value as it is.
    if (mode != null) {
        val editor = sharedPref?.edit()
        editor?.putBoolean("advancedMode", mode)
        editor?.apply()
    }
}

fun clearMode() {
    val sharedPref = App.context.getSharedPreferences(
        "advancedMode", Context.MODE_PRIVATE
    )

    val editor = sharedPref?.edit()?.clear()
    editor?.apply()
}

/**
 * Only true is ever written; passing false changes nothing, so the flag can only go back to false
 * through clearBioLoginSettings.
 */
fun useBio(state: Boolean) {
    if (state) {
        val sharedPref = App.context.getSharedPreferences("useBio", Context.MODE_PRIVATE)

        val editor = sharedPref?.edit()
        editor?.putBoolean("useBio", state)
        editor?.apply()
    }
}

fun isBioLogin(): Boolean {
    val sharedPref = App.context.getSharedPreferences("useBio", Context.MODE_PRIVATE)
    return if (sharedPref != null) {
        sharedPref.getBoolean("useBio", false)
    } else {
        false
    }
}

fun fingerprintSwitcherTouched(state: Boolean) {
    // Like useBio, this only writes true; once set, isFingerPrintSwitcherTouched stays true for
    // the life of that file.
    if (state) {
        val sharedPref = App.context.getSharedPreferences("FirstNameIsRequired", Context.MODE_PRIVATE)

        val editor = sharedPref?.edit()
        editor?.putBoolean("FirstNameIsRequired", state)
        editor?.apply()
    }
}

fun isFingerPrintSwitcherTouched(): Boolean {
    val sharedPref = App.context.getSharedPreferences("FirstNameIsRequired", Context.MODE_PRIVATE)
    return if (sharedPref != null) {
        sharedPref.getBoolean("FirstNameIsRequired", false)
    } else {
        false
    }
}

fun clearBioLoginSettings() {
    val sharedPref = App.context.getSharedPreferences("useBio", Context.MODE_PRIVATE)

    val editor = sharedPref?.edit()?.clear()
    editor?.apply()
}

@SuppressLint("CheckResult")
fun silentUserUpdate() {
    // Skipped when no auth token is stored. On success the fresh user replaces the cached one in
    // full through saveUser.
    if (!getUserToken().isNullOrEmpty()) {
        BaseApiManager.userDetails()
            .doOnError { }
            .subscribe({
                if (it.success) {
                    it.user?.let { user -> saveUser(user) }
                }
            }, GeneralErrorHandler(null, false))
    }
}

@SuppressLint("CheckResult")
fun addUserDevice(tokenValue: String) {
    val deviceToken = getUserToken()
    // The backend calls go ahead only while an auth token is stored, and tokenValue is the value
    // sent as the device token.
    if (!deviceToken.isNullOrEmpty()) {
        val deviceInfo = HashMap<String, RequestBody>()
        val deviceTokenBody = RequestBody.create(
            MediaType.parse("text/plain"),
            tokenValue
        )

        deviceInfo[ApiConstants.DEVICE_TOKEN] = deviceTokenBody

        val deviceTypeBody = RequestBody.create(
            MediaType.parse("text/plain"),
            "android"
        )

        deviceInfo[ApiConstants.DEVICE_TYPE] = deviceTypeBody
        BaseApiManager.userDevices()
            .doOnError { }
            .subscribe({
                if (it.success) {
                    if (it.devices != null) {
                        // Device entries with no token become the text "null" here, so they only
                        // match a tokenValue of exactly "null".
                        val deviceList = it.devices.map { it?.token.toString() }
                        // Registers only when the server does not yet list this token, which keeps
                        // repeated calls from creating duplicate device records.
                        if (!deviceList.contains(tokenValue)) {
                            BaseApiManager.addUserDevice(deviceInfo)
                                .doOnError { }
                                .subscribe({
                                    if (it.success) {
                                        if (it.device != null) {
                                            // Persists the server-assigned device id (read later
                                            // by getDevice and removeUserDevice) and the token the
                                            // server echoed back.
                                            saveDevice(it.device)
                                            it.device.token?.let { token -> saveDeviceToken(token) }
                                        }
                                    }
                                }, GeneralErrorHandler(null, false))
                        }
                    }
                }
            }, GeneralErrorHandler(null, false))
    }
}

fun saveDevice(device: DevicesItem) {
    val editor = App.context.getSharedPreferences(
        "user", Context.MODE_PRIVATE
    ).edit()
    // The id is stored as an Int; getDevice reads it back with getInt.
    device.deviceId?.toInt()?.let { editor.putInt(Constants.USER_DEVICE, it) }
    device.token?.let { saveDeviceToken(it) }
    editor.apply()
}

fun saveDeviceToken(token: String) {
    val editor = App.context.getSharedPreferences(
        "notifications", Context.MODE_PRIVATE
    ).edit()
    editor.putString(Constants.USER_TOKEN_NOTIFICATIONS, token)
    editor.apply()
}

fun getDeviceToken(): String {
    val prefs =
        App.context.getSharedPreferences("notifications", Context.MODE_PRIVATE)
    // No push service hands the app a token, so until a registration has saved one, this
    // install's id stands for it.
    return if (prefs.contains(Constants.USER_TOKEN_NOTIFICATIONS)) "${prefs.getString(Constants.USER_TOKEN_NOTIFICATIONS, "")}" else deviceId()
}

fun getDevice(): Int {
    val prefs = App.context.getSharedPreferences("user", Context.MODE_PRIVATE)
    var device = 0
    if (prefs.contains(Constants.USER_DEVICE)) {
        // getInt throws ClassCastException if the key holds a value of another type, and this
        // catch turns that case into the default 0.
        try {
            device = prefs.getInt(Constants.USER_DEVICE, 0)
        } catch (e: Exception) {
        }
    }
    return device
}

@SuppressLint("CheckResult")
fun removeUserDevice() {
    // A stored id of 0 means no registered device, so nothing is sent.
    if (getDevice() != 0) {
        val data = HashMap<String, RequestBody>()
        val deviceBody = RequestBody.create(
            MediaType.parse("text/plain"),
            getDevice().toString()
        )
        data[ApiConstants.DEVICE_ID] = deviceBody
        BaseApiManager.removeUserDevice(data)
            .doOnError { }
            .subscribe({
                // The local id is reset only after the server confirms removal; after a failed
                // request the id stays and can be retried.
                if (it.success)
                    deleteUserDevice()
            }, GeneralErrorHandler(null, false))
    }
}

fun deleteUserDevice() {
    val editor = App.context.getSharedPreferences(
        "user", Context.MODE_PRIVATE
    ).edit()
    // Writes 0 instead of removing the key; getDevice reads both cases as 0.
    editor.putInt(Constants.USER_DEVICE, 0)
    editor.apply()
}

fun clearUser() {
    val sharedPref = App.context.getSharedPreferences(
        "user",
        Context.MODE_PRIVATE
    )

    // Clearing the "user" file also removes the install UUID and the stored device id, besides the
    // user JSON.
    val editor = sharedPref?.edit()?.clear()
    editor?.apply()

    App.context.deleteCache()
}

fun saveUserToken(token: String?) {
    val sharedPref = App.context.getSharedPreferences("authCode", Context.MODE_PRIVATE)

    val editor = sharedPref?.edit()
    // Passing null for a SharedPreferences string removes the key, so getUserToken then returns
    // null.
    editor?.putString("authCode", token)
    editor?.apply()
}

fun setFirstLaunch(boolean: Boolean) {
    val sPref =
        App.context.getSharedPreferences(ApiConstants.FIRST_LAUNCH, Context.MODE_PRIVATE)

    val editor = sPref?.edit()
    editor?.putBoolean(ApiConstants.FIRST_LAUNCH, boolean)
    editor?.apply()
}

fun isFirstLaunch(): Boolean {
    val sPref =
        App.context.getSharedPreferences(ApiConstants.FIRST_LAUNCH, Context.MODE_PRIVATE)

    // Defaults to true until setFirstLaunch writes a value.
    return sPref!!.getBoolean(ApiConstants.FIRST_LAUNCH, true)
}

fun getUserToken(): String? {
    val sharedPref = App.context.getSharedPreferences("authCode", Context.MODE_PRIVATE)
    return if (sharedPref != null) {
        sharedPref.getString("authCode", null)
    } else {
        null
    }
}

fun getFullName(user: User?): CharSequence? {
    // Both names must be non-empty; for example, firstName "Ann" with an empty lastName gives "".
    return if (!user?.firstName.isNullOrEmpty() && !user?.lastName.isNullOrEmpty()){
        "${user?.firstName} ${user?.lastName}"
    } else
        ""
}

/**
 * Joins the user's location parts based on country; a null user or one that matches no branch
 * gives "".
 */
fun getUserLocation(user: User?):  CharSequence? {
    var location: String? = ""
    // For "US": city "Austin" with state "TX" gives "Austin, TX", and state alone gives "TX";
    // province is ignored.
    if (user?.country == "US") {
        if (!user.city.isNullOrEmpty()){
            location += user.city
            if (!user.state.isNullOrEmpty()){
                location += ", ${user.state}"
            }
        } else if (!user.state.isNullOrEmpty()) {
            location += "${user.state}"
        }
    } else if (!user?.country.isNullOrEmpty() && !user?.province.isNullOrEmpty()) {
        if (!user?.city.isNullOrEmpty()) {
            location = user?.city
            if (!user?.state.isNullOrEmpty()) {
                location += ", ${user?.state}"
            }
        } else if (!user?.state.isNullOrEmpty()) {
            location += "${user?.state}"
        }
    } else if (!user?.province.isNullOrEmpty()){
        if (!user?.province.isNullOrEmpty() && !user?.city.isNullOrEmpty()){
            location = "${user?.province}, ${user?.city}"
        }else {
            location = user?.province
        }
    }
    return location
}

fun saveLastEmail(email: String?) {
    val sharedPref = App.context.getSharedPreferences("email", Context.MODE_PRIVATE)

    val editor = sharedPref?.edit()
    editor?.putString("email", email)
    editor?.apply()
}

fun getLastEmail(): String? {
    val sharedPref = App.context.getSharedPreferences("email", Context.MODE_PRIVATE)
    // Null until saveLastEmail runs; logout does not clear this file, so the last email outlives a
    // sign-out.
    return sharedPref?.getString("email", null)
}

fun clearToken() {
    val sharedPref = App.context.getSharedPreferences("authCode", Context.MODE_PRIVATE)

    val editor = sharedPref?.edit()?.clear()
    editor?.apply()
}

fun logout(context: Context?) {
    // Must run before clearUser, which wipes the device id from the "user" file; afterwards
    // getDevice() would return 0 and no removal request would be sent. The id and the auth token
    // are read synchronously here, so only the network call outlives the clearing below.
    removeUserDevice()
    // Only the mode, user and auth-token files are wiped. Biometric, first-launch, email and
    // notification-token settings stay, and FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
    // start the login screen.
    try {
        clearMode()
        clearUser()
        clearToken()
        val intent = Intent(context, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    } catch (e: Exception) {
    }
}

/**
 * Check if user login
 *
 * @return boolean
 */
fun isUserLoggedIn(user: User): Boolean {
    // Reads only the loggedIn flag of the passed object and checks neither the stored token nor
    // the preferences.
    return user.loggedIn
}
