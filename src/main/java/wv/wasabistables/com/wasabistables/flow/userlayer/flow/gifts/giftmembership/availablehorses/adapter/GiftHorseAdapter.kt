/*
 * Lists horses to pick from for a gift, one row per horse with its name, an availability label,
 * the available percent and a small logo. Rows are bound from an internal list that addAll fills
 * and clearData empties. Tapping a row hands its Horse to the presenter given through
 * setPresenter. The context and the presenter are both nullable, so rows still render without
 * them, but with less content and no tap handling.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.availablehorses.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_gift_horse.view.*

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableStr
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.gifts.giftmembership.availablehorses.presenter.GiftHorseListPresenter

/**
 * mContext is used only to get the fallback name string and to load logos; when it is null, both
 * steps are skipped.
 */
class GiftHorseAdapter(private var mContext: FragmentActivity?) : RecyclerView.Adapter<GiftHorseAdapter.ViewHolder>() {
    /**
     * Backing list for every row. addAll appends to it, so callers must clear it first to avoid
     * duplicate rows.
     */
    private val mList: ArrayList<Horse> = arrayListOf()
    /**
     * This stays null until setPresenter is called, and rows tapped before then do nothing.
     */
    private var mPresenterCH: GiftHorseListPresenter? = null
/**
 * Create View Holder to manage item layout
 */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gift_horse, parent, false)
        return ViewHolder(view)
    }
/**
 * Bind data with View Holder
 */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: Horse = mList[position]
        holder.bind(item)
    }
/**
 * A function that returns the size of the List of elements
 *
 * @return the size of the List of elements
 */
    override fun getItemCount(): Int {
        return mList.size
    }
/**
 * Class that creates the references, to be able to use them
 * in the data related to each element of our list
 *
 */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: Horse) {
        setupHorseName(item)
        // The availability text is computed once, then used both as the label and to decide
        // whether the percent line is shown.
        val availableStr = item.available.getHorseAvailability()

        itemView.statusHorse?.text = availableStr
        itemView.statusHorse?.background = item.getLabelBackground()

        // For example, availablePercent 25 shows "25% available" only when the status equals
        // getAvailableStr(). Any other status sets the view to GONE, which is needed because a
        // recycled row would otherwise keep the previous horse's percent visible.
        if (availableStr == getAvailableStr()) {
            itemView.availablePercentValue?.visibility = View.VISIBLE
            itemView.availablePercentValue?.text = "${item.availablePercent}% available"
        } else {
            itemView.availablePercentValue?.visibility = View.GONE
        }


        setupHorseLogo(item)
        // The listener is set again on every bind, so a recycled row forwards the horse it
        // currently shows.
        itemView.mainLayout?.setOnClickListener {
            mPresenterCH?.selectedHorse(item)
        }
    }
        private fun setupHorseName(item: Horse) {
            // A null or empty name falls back to the not_available_short string.
            if (item.name.isNullOrEmpty())
                itemView.nameHorse?.text = mContext?.resources?.getString(R.string.not_available_short)
            else
                itemView.nameHorse?.text = item.name
        }
        /**
         * Loads the horse logo, or the placeholder when there is none
         */
        private fun setupHorseLogo(item: Horse) {
            // A missing logo sets the placeholder directly. Otherwise the logo is loaded with the
            // application context, and the placeholder drawable is also passed to
            // ImageHelper.load.
            if (item.getLogoSmallImageResource().isNullOrEmpty())
                itemView.profileImageHorse?.setImageResource(R.drawable.horse_placeholder)
            else {
                mContext?.applicationContext?.let {
                    ImageHelper.load(it, item.getLogoSmallImageResource(), itemView.profileImageHorse,
                            ContextCompat.getDrawable(it, R.drawable.horse_placeholder), null)
                }
            }
        }
    }
    /**
     * Appends rather than replaces, then redraws every row through notifyDataSetChanged.
     */
    fun addAll(data: ArrayList<Horse>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }
    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }
    fun setPresenter(presenter: GiftHorseListPresenter) {
        mPresenterCH = presenter
    }
}
