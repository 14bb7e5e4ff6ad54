/*
 * Defines the streams tab contract: the presenter hands the view its list of streams, and the view
 * opens details for a chosen stream.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.contract

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model.Stream
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object StreamTabContract {

    interface View : BaseMvpView {
        fun openStreamDetails(stream: Stream)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun getData() : ArrayList<Stream>
    }
}
