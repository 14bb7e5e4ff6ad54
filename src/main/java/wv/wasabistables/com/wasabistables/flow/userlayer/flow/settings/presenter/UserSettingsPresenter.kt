/*
 * Handles the settings screen's requests: it turns the notification switch state into device
 * registration and notification calls, and it builds a yes/no logout confirmation whose positive
 * button calls back into the view's logoutAction. The fragment passed in supplies the activity
 * that serves as the dialog's context and string source.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.settings.presenter

import android.app.AlertDialog

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.addUserDevice
import wv.wasabistables.com.wasabistables.common.extensions.getDeviceToken
import wv.wasabistables.com.wasabistables.common.extensions.removeUserDevice
import wv.wasabistables.com.wasabistables.common.extensions.turnOffNotifications
import wv.wasabistables.com.wasabistables.common.extensions.turnOnNotifications
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.settings.contract.UserSettingsContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.settings.view.UserSettingsFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class UserSettingsPresenter(private var mContext: UserSettingsFragment) : BaseMvpPresenterImpl<UserSettingsContract.View>(), UserSettingsContract.Presenter {

    /**
     * When checked, the device token is fetched and passed to addUserDevice before notifications
     * are turned on. When unchecked, removeUserDevice takes no token.
     */
    override fun handleNotificationState(checked: Boolean) {
        if (checked) {
            addUserDevice(getDeviceToken())
            turnOnNotifications()
        } else {
            removeUserDevice()
            turnOffNotifications()
        }
    }

    override fun showLogoutView() {
        val builder = AlertDialog.Builder(mContext.activity, R.style.dialog)
        builder.setTitle(mContext.activity?.getString(R.string.log_out))
        builder.setMessage(mContext.activity?.getString(R.string.are_you_sure))
        // Yes hands the logout to the attached view through mView, so nothing happens if no view
        // is attached. No only closes the dialog.
        builder.setPositiveButton(mContext.activity?.getString(R.string.yes)) { _, _ ->
            mView?.logoutAction()
        }
        builder.setNegativeButton(mContext.activity?.getString(R.string.no)) { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }
}
