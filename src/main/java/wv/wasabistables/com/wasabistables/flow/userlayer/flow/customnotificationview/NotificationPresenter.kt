/*
 * Supplies the notification screen's presenter, which has only the base MVP behavior and no logic
 * of its own.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.customnotificationview

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class NotificationPresenter : BaseMvpPresenterImpl<NotificationContract.View>(),
    NotificationContract.Presenter
