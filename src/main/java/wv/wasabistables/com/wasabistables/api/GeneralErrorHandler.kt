/*
 * An RxJava error callback that sorts a Throwable into a network failure, an HTTP error or
 * anything else. Socket, unknown-host and timeout failures always show the connection-unavailable
 * message. HTTP errors have their response parsed into an ErrorBody, and a server error is shown
 * only when its code is not UNKNOWN_ERROR and mShowError was set at construction. Any other
 * throwable is ignored. The view is held weakly, so messages are silently dropped once it has been
 * collected.
 */
package wv.wasabistables.com.wasabistables.api

import java.lang.ref.WeakReference
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.adapter.rxjava.HttpException

import rx.functions.Action1

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

/**
 * Handles generic and server errors.
 *
 */
class GeneralErrorHandler(view: BaseMvpView? = null, private val mShowError: Boolean = false) : Action1<Throwable> {

    private val mViewReference: WeakReference<BaseMvpView?> = WeakReference(view)

    override fun call(throwable: Throwable) {
        if (isNetworkError(throwable)) {
            showMessage(R.string.internet_connection_unavailable)
        } else if (throwable is HttpException) {
            try {
                // A null parse result shows nothing, and any exception thrown while parsing is
                // only printed, never rethrown.
                ErrorBody.parseError(throwable.response())?.let {
                    handleError(it)
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    private fun isNetworkError(throwable: Throwable): Boolean {
        return throwable is SocketException ||
                throwable is UnknownHostException ||
                throwable is SocketTimeoutException
    }

    /**
     * Method to show error messages to user.
     *
     * @param errorBody model of server error
     */
    private fun handleError(errorBody: ErrorBody) {
        if (errorBody.code != ErrorBody.UNKNOWN_ERROR) {
            showErrorIfRequired(R.string.server_error)
        }
    }

    private fun showErrorIfRequired(strResId: Int) {
        if (mShowError) {
            mViewReference.get()?.showError(strResId)
        }
    }

    private fun showMessage(strResId: Int) {
        mViewReference.get()?.showMessage(strResId)
    }

}
