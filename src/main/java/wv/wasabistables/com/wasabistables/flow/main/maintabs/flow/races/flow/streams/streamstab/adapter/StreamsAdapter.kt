/*
 * Shows Stream items in a RecyclerView, one inflated item_stream row per item that displays the
 * stream's name, and hands a tap on a row to the presenter as openStreamDetails. setData swaps in
 * the caller's list and redraws every row. The presenter may be set before or after rows are
 * bound, because the click listener reads mPresenter only when the row is tapped.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model.Stream
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.streamstab.presenter.StreamTabPresenter

/**
 * One row per track stream; a tap opens the stream's details through the presenter.
 */
class StreamsAdapter(private val mContext: FragmentActivity?) : RecyclerView.Adapter<StreamsAdapter.ViewHolder>() {
    /**
     * After setData this is the caller's own list object, so later changes to that list show only
     * after another notify.
     */
    private var mList: ArrayList<Stream> = ArrayList()
    /**
     * Until setPresenter is called, taps on rows do nothing because of the safe call.
     */
    private var mPresenter: StreamTabPresenter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stream, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position])
    }

    override fun getItemCount(): Int = mList.size

    fun setPresenter(presenter: StreamTabPresenter) {
        mPresenter = presenter
    }

    /**
     * Replaces the rows with [data].
     */
    fun setData(data: ArrayList<Stream>) {
        mList = data
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(stream: Stream) {
            itemView.findViewById<TextView>(R.id.nameStream)?.text = stream.name
            // The listener is replaced on each bind, so a recycled row opens the stream it shows
            // now and not the one it showed before.
            itemView.setOnClickListener {
                mPresenter?.openStreamDetails(stream)
            }
        }
    }
}
