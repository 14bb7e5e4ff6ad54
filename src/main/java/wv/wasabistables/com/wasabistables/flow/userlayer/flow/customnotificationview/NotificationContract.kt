/*
 * Pairs the notification screen's View and Presenter types, adding nothing beyond the base MVP
 * interfaces.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.customnotificationview

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object NotificationContract {

    interface View : BaseMvpView


    interface Presenter : BaseMvpPresenter<NotificationContract.View>
}
