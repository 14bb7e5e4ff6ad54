/*
 * Shows the selected availability filters as a row of labels in a RecyclerView, one item per
 * availability id. Callers hand in the id list through setData or empty it with clearData, and
 * each call is followed by a full refresh. Each bound item maps its id onto one of three label
 * strings read from the activity's resources.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.interfaces.FilterLabelListener

class FilterLabelAdapter(private val mContext: FragmentActivity?,
                         private val fragmentTag: String?,
                         private val mListenter: FilterLabelListener?
    ) : RecyclerView.Adapter<FilterLabelAdapter.ViewHolder>() {

    private var mList: ArrayList<Int> = ArrayList()
    /**
     * All labels are resolved once, at construction; with a null activity every one of them is
     * null.
     */
    private val all = mContext?.resources?.getString(R.string.all)
    private val active = mContext?.resources?.getString(R.string.active)
    private val nonActive = mContext?.resources?.getString(R.string.nonactive)
    private val available = mContext?.resources?.getString(R.string.available)
    private val racing = mContext?.resources?.getString(R.string.racing)
    private val claimedAway = mContext?.resources?.getString(R.string.claimed_away)
    private val retired = mContext?.resources?.getString(R.string.retired)
    private val soldAway = mContext?.resources?.getString(R.string.sold_away)
    private val activeBroodmare = mContext?.resources?.getString(R.string.broodmare_active)
    private val inactiveBroodmare = mContext?.resources?.getString(R.string.broodmare_inactive)
    private val availableBroodmare = mContext?.resources?.getString(R.string.available_broodmare)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_label, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position], position)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes the caller makes
     * to it, and clearData here, act on that same list.
     */
    fun setData(data: ArrayList<Int>) {
        mList = data
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(availabilityId: Int, position: Int) {
            // Ids 1, 2, 6 and 8 read as active, and 3, 4, 5 and 7 as non-active; any other id,
            // such as 0 or 9, falls through to the all label.
            if (availabilityId.equals(1) || availabilityId.equals(2) || availabilityId.equals(6) || availabilityId.equals(8)){
                itemView.findViewById<TextView>(R.id.filterTextView)?.setText(active)
            } else if (availabilityId.equals(3) || availabilityId.equals(4) || availabilityId.equals(5) || availabilityId.equals(7)){
                itemView.findViewById<TextView>(R.id.filterTextView)?.setText(nonActive)
            } else {
                itemView.findViewById<TextView>(R.id.filterTextView)?.setText(all)
            }
            handleAction(position)
        }

        private fun handleAction(position: Int) {

        }
    }
}
