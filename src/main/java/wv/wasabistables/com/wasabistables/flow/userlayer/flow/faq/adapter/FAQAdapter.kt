/*
 * Shows FAQ entries in a RecyclerView. Each row shows its question, and rows with a non-empty
 * answer pass taps to the FragmentListener as (answer, question). Rows are kept in mList: addAll
 * appends to it and clearData empties it, and each one then refreshes the whole list. The listener
 * is read only at tap time, so setListener can be called any time before a tap, and while it is
 * null, taps do nothing.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.faq.model.FAQItem
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener

class FAQAdapter(private var mContext: FragmentActivity?) :
    RecyclerView.Adapter<FAQAdapter.ViewHolder>() {

    private val mList = ArrayList<FAQItem>()
    private var mListener: FragmentListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: FAQItem) {
            // Items without an answer show their question but take no taps
            if (!item.answer.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.question)?.let {
                    it.text = item.question
                }
                itemView.findViewById<RelativeLayout>(R.id.itemView)?.setOnClickListener {
                    mListener?.loadHtmlFragment(item.answer.toString(), item.question.toString())
                }
            } else {
                itemView.findViewById<TextView>(R.id.question)?.let {
                    it.text = item.question
                }
                // Holders are recycled, so a row reused from an answered item would keep its old
                // click handler and open that item's answer unless the handler is cleared here.
                itemView.findViewById<RelativeLayout>(R.id.itemView)?.setOnClickListener(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position])
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Rows are appended, not replaced, so call clearData first to avoid duplicate rows.
     */
    fun addAll(data: ArrayList<FAQItem>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setListener(listener: FragmentListener?) {
        mListener = listener
    }
}
