/*
 * Presenter for the gifts menu screen; it adds nothing to the generic base presenter beyond
 * binding it to GiftsContract.View.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftbase.presenter

import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftbase.contract.GiftsContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class GiftsPresenter : BaseMvpPresenterImpl<GiftsContract.View>(), GiftsContract.Presenter
