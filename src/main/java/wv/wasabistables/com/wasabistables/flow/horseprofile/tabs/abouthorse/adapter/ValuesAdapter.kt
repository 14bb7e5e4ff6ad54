/*
 * Shows a horse's "about" details as one mixed RecyclerView list of general headers, section
 * headers, stats rows and clickable item cells. Each InfoKeyValue's flags pick its view type,
 * which picks the layout and holder, and onBindViewHolder picks the bind method from the same
 * flags. Rows come in through addAll and leave through clearData, and both redraw the whole list.
 * Tapping an item cell hands its link to the host activity.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.abouthorse.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getPercentTimes100
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.InfoKeyValue
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces.UrlActionListener

/**
 * The activity is also cast to UrlActionListener when an item cell is tapped, so it must implement
 * that interface or the tap throws ClassCastException.
 */
class ValuesAdapter(val mContext: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows stay in display order; addAll only appends, so call clearData before loading a new
     * horse or the old rows remain above the new ones.
     */
    private val mList: ArrayList<InfoKeyValue> = ArrayList()

    private val TYPE_HEADER = 1
    private val TYPE_GENERAL_HEADER = 2
    private val TYPE_ITEM = 0
    private val TYPE_SINGLE_ITEM = 3
    private val mTypeFaceManager = TypeFaceManager.getInstance()

    /**
     * The flags are checked in a fixed order: isGeneralHeader, then isHeader, then isStats. A row
     * with both isHeader and isStats set becomes TYPE_HEADER, and a row with none of the flags
     * falls through to TYPE_ITEM (0).
     */
    override fun getItemViewType(position: Int): Int {
        return if (mList[position].isGeneralHeader)
            TYPE_GENERAL_HEADER
        else if (mList[position].isHeader)
            TYPE_HEADER
        else if (mList[position].isStats) {
            TYPE_SINGLE_ITEM
        } else {
            TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_GENERAL_HEADER -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.general_header_about_rv, parent, false)
                GeneralHeaderViewHolder(view)
            }
            TYPE_HEADER -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.header_horse_about_rv, parent, false)
                HeaderViewHolder(view)
            }
            TYPE_SINGLE_ITEM -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.stats_item_about_rv, parent, false)
                StatsViewHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.grid_element, parent, false)
                ItemsViewHolder(view)
            }
        }
    }

    /**
     * Each cast here relies on the holder having been created in onCreateViewHolder for the view
     * type that getItemViewType gave this row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val value = mList[position]
        if (value.isHeader) {
            setupHeader(holder as HeaderViewHolder, value)
        } else if (value.isGeneralHeader) {
            setupGeneralHeader(holder as GeneralHeaderViewHolder, value)
        } else if (value.isStats) {
            setupStats(holder as StatsViewHolder, value)
        } else {
            setupItems(holder as ItemsViewHolder, value)
        }
    }

    private fun setupStats(statsViewHolder: StatsViewHolder, item: InfoKeyValue) {
        statsViewHolder.bind(item)
    }

    private fun setupGeneralHeader(headerViewHolder: GeneralHeaderViewHolder, item: InfoKeyValue) {
        headerViewHolder.bind(item)
    }

    private fun setupHeader(headerViewHolder: HeaderViewHolder, item: InfoKeyValue) {
        headerViewHolder.bind(item);
    }

    private fun setupItems(itemViewHolder: ItemsViewHolder, item: InfoKeyValue) {
        itemViewHolder.bind(item);
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * notifyDataSetChanged rebinds every visible row, not only the appended ones.
     */
    fun addAll(data: ArrayList<InfoKeyValue>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns true for header, general header and stats rows. Only plain item rows return false.
     */
    fun isHeader(position: Int): Boolean {
        return getItemViewType(position) == TYPE_HEADER || getItemViewType(
            position
        ) == TYPE_GENERAL_HEADER || getItemViewType(
            position
        ) == TYPE_SINGLE_ITEM
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: InfoKeyValue) {
            itemView.findViewById<TextView>(R.id.headerView)?.text = item.name
        }
    }

    inner class StatsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The typeface is set once, when the holder is created, and not on each bind. Recycled
         * holders keep it.
         */
        init {
            mTypeFaceManager.setTypeFaceForTextViewList(
                arrayListOf(
                    itemView.findViewById(R.id.starts),
                    itemView.findViewById(R.id.wins),
                    itemView.findViewById(R.id.places),
                    itemView.findViewById(R.id.shows),
                    itemView.findViewById(R.id.winsPercent),
                    itemView.findViewById(R.id.moneyPercent)
                ), mTypeFaceManager.getTypeFace("Geogtq-Sb.otf")
            )
        }

        fun bind(item: InfoKeyValue) {
            // When stats is null nothing is written, so a recycled view keeps the numbers from the
            // row it showed before.
            if (item.stats != null) {
                val stats = item.stats
                itemView.findViewById<TextView>(R.id.starts)?.text = stats?.starts.toString()
                itemView.findViewById<TextView>(R.id.wins)?.text = stats?.wins.toString()
                itemView.findViewById<TextView>(R.id.places)?.text = stats?.places.toString()
                itemView.findViewById<TextView>(R.id.shows)?.text = stats?.shows.toString()
                // Both percentage fields pass through getPercentTimes100 and may be null, since
                // they are read through a safe call.
                itemView.findViewById<TextView>(R.id.winsPercent)?.text = getPercentTimes100(
                    stats?.winsPercent
                )
                itemView.findViewById<TextView>(R.id.moneyPercent)?.text = getPercentTimes100(
                    stats?.inTheMoneyPercent
                )
            }
        }
    }

    inner class GeneralHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: InfoKeyValue) {
            itemView.findViewById<TextView>(R.id.name)?.text = item.name
            // The second text view shows the row's link string, not a separate value field.
            itemView.findViewById<TextView>(R.id.value)?.text = item.link

        }
    }

    inner class ItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: InfoKeyValue) {
            itemView.findViewById<TextView>(R.id.item)?.text = item.name
            // A new listener is set on every bind and replaces the one from the row this recycled
            // view showed before, so a tap opens the current row's link.
            itemView.findViewById<TextView>(R.id.item)?.setOnClickListener {
                (mContext as UrlActionListener).openBrowser(item.link)
            }
        }
    }
}
