/*
 * Calls a presenter may make on any view: context, errors, messages, keyboard and login.
 */
package wv.wasabistables.com.wasabistables.mvplayer

import android.app.Activity

interface BaseMvpView {
    fun getContext(): Activity?
    fun showError(error: String?)
    fun showError(stringResId: Int)
    fun showMessage(srtResId: Int)
    fun showMessage(message: String?)
    fun hideKeyboard()
    fun startLogin(error: String?)
}
