// Stand-in for the ru.alexbykov.nopermission library (NoPermission), which no registry serves:
// PermissionHelper, which asks for runtime permissions through the Activity and runs the
// caller's success, failure or never-ask-again action.
package ru.alexbykov.nopermission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Set up with [check] and the actions, then [run]. The answer to the request reaches the
 * Activity's onRequestPermissionsResult, which must hand it to [onRequestPermissionsResult].
 */
class PermissionHelper(private val activity: Activity?) {

    private var permissions: Array<out String> = emptyArray()
    private var successAction: Runnable? = null
    private var failureAction: Runnable? = null
    private var neverAskAgainAction: Runnable? = null

    /** The permissions needed. */
    fun check(vararg permissions: String): PermissionHelper {
        this.permissions = permissions
        return this
    }

    /** Run when every permission is granted. */
    fun onSuccess(action: Runnable): PermissionHelper {
        successAction = action
        return this
    }

    /** Run when a permission is refused. */
    fun onFailure(action: Runnable): PermissionHelper {
        failureAction = action
        return this
    }

    /** Run when a permission is refused for good ("don't ask again"). */
    fun onNeverAskAgain(action: Runnable): PermissionHelper {
        neverAskAgainAction = action
        return this
    }

    /** Runs the success action at once when all are granted already, else asks for the rest. */
    fun run() {
        val activity = activity ?: return
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            successAction?.run()
        } else {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }

    /** Reads the answer to [run]'s request and runs the matching action; other requests are ignored. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val refused = permissions.indices.filter { grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED }
        when {
            refused.isEmpty() && permissions.isNotEmpty() -> successAction?.run()
            activity != null && refused.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[it]) } -> neverAskAgainAction?.run()
            else -> failureAction?.run()
        }
    }

    private companion object {
        const val REQUEST_CODE = 4118
    }
}
