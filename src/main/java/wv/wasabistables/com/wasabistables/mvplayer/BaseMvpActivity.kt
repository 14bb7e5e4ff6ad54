/*
 * Base activity that holds a presenter and registers itself as that presenter's view from onCreate
 * until onDestroy. It implements the view calls with short toasts and drops text messages that
 * mention host resolution failures, so offline errors stay silent. startLogin routes to the login
 * screen for a result.
 */
package wv.wasabistables.com.wasabistables.mvplayer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import wv.wasabistables.com.wasabistables.baselayer.activity.BaseActivity
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity

abstract class BaseMvpActivity<V : BaseMvpView, T : BaseMvpPresenter<in V>> : BaseActivity(),
    BaseMvpView {


    protected abstract var mPresenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is unchecked, so a subclass must itself implement V for the presenter's calls
        // to work.
        mPresenter.attachView(this as V)
    }

    override fun getContext(): Activity? {
        return this
    }

    override fun showError(error: String?) {
        // Example: a text containing UnknownHostException or Unable to resolve host is not shown,
        // while the resource-id overloads below are never filtered.
        if (!error.toString().contains("UnknownHostException") && !error.toString().contains("Unable to resolve host") && !error.toString().contains(
                "No address associated with hostname"
            )
        )
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }

    override fun showError(stringResId: Int) {
        Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(srtResId: Int) {
        Toast.makeText(this, srtResId, Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(message: String?) {
        if (!message.toString().contains("UnknownHostException") && !message.toString().contains("Unable to resolve host") && !message.toString().contains(
                "No address associated with hostname"
            )
        )
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy leaves the presenter without a reference to the
        // destroyed activity.
        mPresenter.detachView()
    }

    /**
     * Does nothing here, unlike the fragment base class, which hides the keyboard.
     */
    override fun hideKeyboard() {
    }


    override fun startLogin(error: String?) {
        // Opens login in sign-in mode with LOGIN_CODE. REORDER_TO_FRONT reuses an existing
        // login activity instead of stacking a new one.
        startActivityForResult(
            Intent(
                this,
                LoginActivity::class.java
            ).putExtra("mode", Constants.LIGHT_THEME).putExtra("loginMode", "mode_sign_in")
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), Constants.LOGIN_CODE
        )
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        // The error text is shown after login starts and goes through the same host-error filter.
        showMessage(error)
    }


}
