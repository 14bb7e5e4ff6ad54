/*
 * Declares an empty presenter and view pair for the invite screen, adding nothing beyond the base
 * MVP types.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitepeople.contract

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object InvitePeopleContract {

    interface Presenter : BaseMvpPresenter<View> {

    }

    interface View : BaseMvpView {

    }
}
