package wv.wasabistables.com.wasabistables.common.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** The club's web site, the base of shared and invite links (a placeholder address). */
internal const val SITE_URL = "https://www.company.example/"

/**
 * Deletes everything in the app's cache folder.
 */
fun Context.deleteCache() {
    cacheDir?.listFiles()?.forEach { it.deleteRecursively() }
}

/**
 * Colours the status bar and the navigation bar of an activity.
 *
 * @param statusBarColor colour resource of the status bar
 * @param navigationBarColor colour resource of the navigation bar
 */
fun setStatusBarColor(activity: Activity, @ColorRes statusBarColor: Int, @ColorRes navigationBarColor: Int) {
    val window = activity.window ?: return
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = ContextCompat.getColor(activity, statusBarColor)
    window.navigationBarColor = ContextCompat.getColor(activity, navigationBarColor)
}

/**
 * Sets the margins, in dp, on [params] and gives them to [view].
 */
fun Activity.setViewMargins(params: ViewGroup.MarginLayoutParams, left: Int, top: Int, right: Int, bottom: Int, view: View?) {
    fun px(dp: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()
    params.setMargins(px(left), px(top), px(right), px(bottom))
    view?.layoutParams = params
}

/**
 * A link that a browser can open: blanks trimmed, and "http://" put before a link without a
 * scheme, e.g. "example.com" gives "http://example.com".
 *
 * @return the link, or "" for null or a blank text
 */
fun validateUrl(url: String?): String {
    val link = url?.trim() ?: return emptyString()
    return when {
        link.isEmpty() -> emptyString()
        Uri.parse(link).scheme.isNullOrEmpty() -> "http://$link"
        else -> link
    }
}

/**
 * Opens a link in a browser outside the app.
 *
 * @param browserPackage the browser app to use, or null for the user's default browser
 */
fun openChrome(context: Context, url: String, browserPackage: String?) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    browserPackage?.let { intent.setPackage(it) }
    try {
        context.startActivity(intent)
    } catch (e: Exception) {
        e.crashLog("openChrome")
    }
}

/**
 * The file path of a picked image's content URI, read from the media store.
 *
 * @return the path, the URI's own path for a file URI, or null when it cannot be found
 */
fun Uri.getRealPathFromURI(context: Activity): String? {
    if (scheme == "file") return path
    return try {
        context.contentResolver.query(this, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
        }
    } catch (e: Exception) {
        e.crashLog("getRealPathFromURI")
        null
    }
}

/**
 * Logs this exception as an error under [tag].
 */
fun Throwable.crashLog(tag: String) {
    Log.e(tag, message ?: javaClass.simpleName, this)
}
