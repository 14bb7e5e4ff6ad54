/*
 * User-settings MVP contract: views implement logoutAction, and presenters accept the notification
 * switch's checked state and a request to show the logout view.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.settings.contract

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object UserSettingsContract {
    interface View : BaseMvpView {
        fun logoutAction()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun handleNotificationState(checked: Boolean)
        fun showLogoutView()
    }
}
