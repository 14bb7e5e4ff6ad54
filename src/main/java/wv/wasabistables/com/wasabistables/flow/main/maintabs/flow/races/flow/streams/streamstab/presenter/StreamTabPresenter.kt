/*
 * Supplies the streams tab with a fixed list of track streams and passes a chosen stream back to
 * the attached view. getData builds the list anew on every call, so each caller gets its own list.
 * openStreamDetails is public but not part of the contract, so it can only be reached through the
 * concrete presenter type. It does nothing if no view is attached.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.presenter

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model.Stream
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.contract.StreamTabContract
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class StreamTabPresenter : BaseMvpPresenterImpl<StreamTabContract.View>(),
    StreamTabContract.Presenter {


    // Presenter callable methods
    override fun getData(): ArrayList<Stream> {
        // A new list per call means changes a caller makes to it never affect later calls.
        val streams     = ArrayList<Stream>()
        // The order of the adds is the order the caller receives. There are ten entries, and
        // several of them share the same pair of links.
        streams.add(
            Stream("Oaklawn, AR","https://www.youtube.com/watch?v=Akj3d93NAKk",
            "https://www.youtube.com/embed/Akj3d93NAKk",true)
        )
        streams.add(Stream("Charles Town, WV","https://www.hollywoodcasinocharlestown.com/racing/live-video-and-replays","https://www.hollywoodcasinocharlestown.com/racing/live-video-and-replays",true))
        // Calls with only three arguments leave the fourth to Stream's default value.
        streams.add(Stream("Delaware Park, DE","http://www.delawarepark.com/racing/audio-video/","http://www.delawarepark.com/racing/audio-video/"))
        streams.add(Stream("Gulfstream Park, FL","https://livestream.com/xbtv/events/3519786","https://livestream.com/accounts/9869799/events/3519786/player?enableInfoAndActivity=true&defaultDrawer=&autoPlay=true&mute=false",true))
        streams.add(Stream("Laurel Park, MD","https://livestream.com/xbtv/marylandracing","https://livestream.com/accounts/9869799/events/6761374/player?enableInfoAndActivity=true&defaultDrawer=&autoPlay=true&mute=false",true))
        streams.add(Stream("Monmouth Park, NJ","http://www.monmouthpark.com/video.aspx?id=252","http://replays.robertsstream.com/racereplays/generic/genplayer.php?cust=Monmouth",false))
        streams.add(Stream("Penn National, PA","https://www.hollywoodpnrc.com/racing/video-and-replay","https://www.hollywoodpnrc.com/racing/video-and-replay"))
        streams.add(Stream("Pimlico, MD","https://livestream.com/xbtv/marylandracing","https://livestream.com/accounts/9869799/events/6761374/player?enableInfoAndActivity=true&defaultDrawer=&autoPlay=true&mute=false",true))
        streams.add(Stream("Timonium, MD","https://livestream.com/xbtv/marylandracing","https://livestream.com/accounts/9869799/events/6761374/player?enableInfoAndActivity=true&defaultDrawer=&autoPlay=true&mute=false",true))
        streams.add(Stream("Presque Isle, PA","https://www.presqueisledowns.com/racing/race-event-replays","https://www.presqueisledowns.com/racing/race-event-replays"))

        return streams
    }


    // Forwards the selected stream to the view
    fun openStreamDetails(stream: Stream) {
        // With no view attached, mView is null and the selection is silently dropped.
        mView?.openStreamDetails(stream)
    }
}
