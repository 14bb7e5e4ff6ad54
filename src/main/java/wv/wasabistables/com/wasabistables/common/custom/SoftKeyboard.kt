package wv.wasabistables.com.wasabistables.common.custom

import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

/**
 * Tells when the soft keyboard opens or closes over [layout]. After each layout pass it compares
 * the window's visible height with the root view's height: the keyboard counts as shown when it
 * covers more than a quarter of the root while the input method is taking text. A null layout
 * never reports anything.
 */
class SoftKeyboard(private val layout: ViewGroup?, private val im: InputMethodManager) {

    interface SoftKeyboardChanged {
        fun onSoftKeyboardHide()
        fun onSoftKeyboardShow()
    }

    private var mCallback: SoftKeyboardChanged? = null
    private var mShown = false

    private val mLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        layout?.rootView?.let { root ->
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val shown = root.height - visible.height() > root.height / 4 && im.isAcceptingText
            if (shown != mShown) {
                mShown = shown
                if (shown) mCallback?.onSoftKeyboardShow() else mCallback?.onSoftKeyboardHide()
            }
        }
    }

    init {
        layout?.viewTreeObserver?.addOnGlobalLayoutListener(mLayoutListener)
    }

    fun setSoftKeyboardCallback(callback: SoftKeyboardChanged) {
        mCallback = callback
    }
}
