/*
 * Lays a page's full-screen view over the activity's content view, keeping that view and the
 * page's callback until onHideCustomView removes the view and tells the page it is hidden.
 */
package wv.wasabistables.com.wasabistables.common.custom

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

/**
 * A WebChromeClient that lets a page's video go full screen: the page's full-screen view is laid
 * over the whole activity until the page leaves full screen.
 */
open class VideoEnabledWebChromeClient : WebChromeClient() {

    private var mFullscreenView: View? = null
    private var mFullscreenCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        var context = view?.context
        // Unwraps ContextWrapper layers until it reaches an Activity, because a view's context may
        // wrap the activity.
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        val content = (context as? Activity)?.findViewById<ViewGroup>(android.R.id.content)
        // A missing view or activity, or a view already shown, is refused at once by telling the
        // page that the custom view is hidden.
        if (view == null || content == null || mFullscreenView != null) {
            callback?.onCustomViewHidden()
            return
        }
        content.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mFullscreenView = view
        mFullscreenCallback = callback
    }

    override fun onHideCustomView() {
        mFullscreenView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mFullscreenView = null
        mFullscreenCallback?.onCustomViewHidden()
        mFullscreenCallback = null
    }
}
