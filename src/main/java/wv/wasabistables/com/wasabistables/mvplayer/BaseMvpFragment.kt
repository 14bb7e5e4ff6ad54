/*
 * Base fragment that ties a presenter to the fragment's view lifecycle and forwards toolbar
 * changes to the host activity. onAttach stores the host as a ToolbarChangeListener, and
 * onViewCreated attaches the presenter, which onDestroyView detaches. The presenter therefore
 * holds the fragment only while its view exists. The view calls show toasts through the host
 * activity, with the same host-error filter as the activity base.
 */
package wv.wasabistables.com.wasabistables.mvplayer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.fragment.app.Fragment

import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity

abstract class BaseMvpFragment<V : BaseMvpView, T : BaseMvpPresenter<in V>> : Fragment(),
    BaseMvpView {
    /**
     * Set in onAttach, so the toolbar helpers below throw if called before the fragment is
     * attached.
     */
    private lateinit var mToolbarListener: ToolbarChangeListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ToolbarChangeListener, or this cast throws.
        mToolbarListener = context as ToolbarChangeListener
    }

    protected abstract var mPresenter: T

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses overriding onViewCreated must call super before using the presenter, as
        // UserSheetsFragment does before loading.
        mPresenter.attachView(this as V)
    }

    override fun onDestroyView() {
        // Detaching before super.onDestroyView makes the presenter drop the view before it is torn
        // down.
        mPresenter.detachView()
        super.onDestroyView()
    }

    /**
     * Returns the host activity, so every context and this.context in this class is that activity,
     * or null when detached.
     */
    override fun getContext(): Activity? {
        return this.activity
    }

    override fun showError(error: String?) {
        if (!error.toString().contains("UnknownHostException") && !error.toString().contains("Unable to resolve host") && !error.toString().contains(
                "No address associated with hostname"
            )
        )
            Toast.makeText(this.context, error, Toast.LENGTH_SHORT).show()
    }

    override fun showError(stringResId: Int) {
        Toast.makeText(this.context, stringResId, Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(srtResId: Int) {
        // A null context skips the toast, and any exception from showing it is ignored.
        try {
            this.context?.let {
                Toast.makeText(it, srtResId, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {

        }

    }

    override fun showMessage(message: String?) {
        if (!message.toString().contains("UnknownHostException") && !message.toString().contains("Unable to resolve host") && !message.toString().contains(
                "No address associated with hostname"
            )
        ) {
            Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show()
            Log.d("testmsg", "message: $message")
        }
    }

    override fun hideKeyboard() {
        // Uses the window token of the fragment's view, and nothing happens when there is no view.
        view?.let {
            val imm: InputMethodManager =
                context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }


    override fun startLogin(error: String?) {
        startActivityForResult(
            Intent(
                activity,
                LoginActivity::class.java
            ).putExtra("mode", Constants.LIGHT_THEME).putExtra("loginMode", "mode_sign_in")
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), Constants.LOGIN_CODE
        )
        // Because context is the activity here, the activity's transition can be overridden.
        context?.overridePendingTransition(
            android.R.anim.slide_in_left,
            android.R.anim.slide_out_right
        )
        showMessage(error)
    }

    fun setToolbarTitle(title: String) {
        mToolbarListener.onTitleChanged(title)

    }


    fun setToolbarColor(color: Int) {
        mToolbarListener.onColorChanged(color)

    }

    fun showBackButton(value: Boolean) {
        mToolbarListener.setBackButtonEnabled(value)

    }

    fun isLastOnBackStack(tag: String): Boolean {
        return mToolbarListener.isLastOnBackStack(tag)
    }

    fun setSubTitle(title: String, tag: String) {
        mToolbarListener.changeSubtitle(title, tag)
    }

    fun changeTitleColor(color: Int) {
        mToolbarListener.changeTitleColor(color)
    }

    override fun onResume() {
        super.onResume()
        // The soft keyboard is hidden each time the fragment resumes.
        hideKeyboard()
    }
}
