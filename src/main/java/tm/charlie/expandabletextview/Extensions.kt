/*
 * Helpers for views and app state: an Anko builder for ExpandableTextView, an ellipsis check,
 * system-bar styling, and an onboarding flag kept in the "onboarding" shared preferences under the
 * key "done".
 */
package tm.charlie.expandabletextview

import android.app.Activity
import android.content.Context
import android.view.ViewManager
import android.view.WindowManager
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView
import wv.wasabistables.com.wasabistables.app.App

/**
 * The text is set before init runs, so init can read it or replace it.
 */
fun ViewManager.expandableTextView(text: String = "", init: ExpandableTextView.() -> Unit) = ankoView({ ExpandableTextView(it) }, 0) {
    setText(text)
    init()
}

fun TextView.isEllipsized(): Boolean {
    // Checks only the last line, and needs the view already laid out with at least one line.
    val ellipsisCount = layout.getEllipsisCount(lineCount-1)
    return ellipsisCount > 0
}

/**
 * color is a resource id handed to setBackgroundDrawableResource; the flag lets the transparent
 * bars show that background through.
 */
fun setStatusBarWithColor(context: Activity, color: Int) {
    val window = context.window
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.apply {
        statusBarColor = context.resources.getColor(android.R.color.transparent)
        navigationBarColor = context.resources.getColor(android.R.color.transparent)
    }
    window.setBackgroundDrawableResource(color)
}

/**
 * Returns true until hideOnboarding stores "hide", because a missing key reads back as "show".
 */
fun showOnboarding(): Boolean {
    if (isOnboarding() != null) {
        if (isOnboarding().equals("show")) {
            return true
        }
    }
    return false
}
fun hideOnboarding() {
    val onboardPreference = App.context.getSharedPreferences("onboarding", Context.MODE_PRIVATE)
    onboardPreference?.edit()?.let {
        it.putString("done", "hide")
        it.apply()
    }

}

fun isOnboarding(): String? {
    val onboardPreference = App.context.getSharedPreferences("onboarding", Context.MODE_PRIVATE)
    return onboardPreference?.getString("done", "show")
}

internal fun doNothing(){}
internal fun log(message: String) {
}
