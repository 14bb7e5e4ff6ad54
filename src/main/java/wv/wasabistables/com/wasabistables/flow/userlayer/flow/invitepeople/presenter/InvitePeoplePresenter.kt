/*
 * Presenter for the invite screen that adds no behavior of its own; the fragment and base class
 * hold all the logic.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitepeople.presenter

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitepeople.contract.InvitePeopleContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class InvitePeoplePresenter : BaseMvpPresenterImpl<InvitePeopleContract.View>(), InvitePeopleContract.Presenter {
}
