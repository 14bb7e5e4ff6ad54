// Stand-in for the org.jetbrains.anko library (Anko layouts), which no registry serves: ankoView,
// which builds a view, lets the caller set it up and adds it to the parent.
package org.jetbrains.anko.custom

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import androidx.appcompat.view.ContextThemeWrapper

/**
 * Makes a view with [factory] (in the parent's context, themed with [theme] unless it is 0), runs
 * [init] on it and adds it to this parent. The parent must be a ViewGroup, which gives the context.
 */
fun <T : View> ViewManager.ankoView(factory: (Context) -> T, theme: Int, init: T.() -> Unit): T {
    val parent = this as? ViewGroup ?: throw IllegalArgumentException("ankoView needs a ViewGroup parent, not $this")
    val context = if (theme != 0) ContextThemeWrapper(parent.context, theme) else parent.context
    val view = factory(context)
    view.init()
    parent.addView(view)
    return view
}
