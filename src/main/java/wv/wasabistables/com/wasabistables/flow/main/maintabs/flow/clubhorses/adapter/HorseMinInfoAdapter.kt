/*
 * Binds horses to rows of a recycler list, showing the name, the logo, an availability label and,
 * for some availability values, a percentage. The list is filled through addAll, clearData or
 * reAddOldItems, and each of these triggers a full redraw. Each ViewHolder records the horse it
 * last bound. The availability text is worked out on a worker thread and is dropped if the row has
 * been reused by then. Row taps go to the presenter given through setPresenter.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_min_info_horse.view.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.availableBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.availableIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.availableStr
import wv.wasabistables.com.wasabistables.common.extensions.availableYearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.presenter.ClubHorsesPresenter

/**
 * * Adapter for Horse Item in Horses Item List
 */
class HorseMinInfoAdapter(private var mContext: FragmentActivity?)
    : RecyclerView.Adapter<HorseMinInfoAdapter.ViewHolder>() {
    /**
     * Stays null until setPresenter is called, and until then row taps do nothing.
     */
    private var mPresenterCH: ClubHorsesPresenter? = null
    /**
     * Public and mutable, so callers who change it directly must call a notify method themselves.
     */
    var mList: ArrayList<Horse> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_min_info_horse, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = mList[position]
        holder.bind(element)
    }
    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Copies the items, empties the list and re-adds the copy. The items stay the same, but every
     * visible row is rebound, and two full-change notifications are sent.
     */
    fun reAddOldItems() {
        val tempItems = ArrayList(mList)
        mList.clear()
        mList = ArrayList()
        clearData()
        addAll(tempItems)
    }

    /**
     * Appends rather than replaces, so calling it twice with the same data shows duplicates.
     */
    fun addAll(data: ArrayList<Horse>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: ClubHorsesPresenter) {
        this.mPresenterCH = presenter
    }

    inner class ViewHolder(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        private var boundHorse: Horse? = null

        /**
         * Recycled holders call bind again for new positions, so every view that bind touches must
         * be set here each time.
         */
        fun bind(horse: Horse) {
            boundHorse = horse
            setupHorseName(horse)
            // The availability is worked out off the main thread, and three separate UI posts then
            // apply the result.
            doAsync {
                val isAvailable = getHorseAvailability(horse.available)
                horse.labelBackground
                uiThread {
                    // If the holder was rebound to another horse before this post ran, the post
                    // leaves the row alone, so a stale label never overwrites a newer one.
                    if (boundHorse !== horse) return@uiThread
                    itemView.statusHorse?.text = isAvailable
                    itemView.statusHorse?.backgroundDrawable = horse.labelBackground
                }
                // Only these four availability strings show the percentage row. For example, with
                // availablePercent 40 it reads "40% available". Any other value hides the row.
                if (isAvailable == availableIndividualFoalStr || isAvailable == availableStr ||
                        isAvailable == availableBroodmareStr || isAvailable == availableYearlingStr) {
                    uiThread {
                        if (boundHorse !== horse) return@uiThread
                        itemView.availablePercentValue?.visibility = View.VISIBLE
                        itemView.availablePercentValue?.text = "${horse.availablePercent}% available"
                    }
                } else {
                    uiThread {
                        if (boundHorse !== horse) return@uiThread
                        itemView.availablePercentValue?.visibility = View.GONE
                    }
                }
            }
            setupHorseLogo(horse)
            // The listener is replaced on every bind, so a tap always opens the horse currently
            // shown.
            itemView.mainLayout?.setOnClickListener {
                mPresenterCH?.openHorseProfile(horse)
            }
        }

        private fun setupHorseName(horse: Horse) {
            if (horse.name.isNullOrEmpty()) {
                // If mContext is null, the text is set to null and the name field is blank.
                itemView.nameHorse?.text = mContext?.resources?.getString(R.string.not_available_short)
            } else {
                itemView.nameHorse?.text = horse.name
            }
        }

        private fun setupHorseLogo(horse: Horse) {
            if (horse.logoSmallImageResource.isNullOrEmpty()) {
                itemView.profileImageHorse?.setImageResource(R.drawable.horse_placeholder)
            } else {
                // When mContext is null, nothing is loaded and the holder keeps whatever image it
                // last showed.
                mContext?.applicationContext?.let {
                    ImageHelper.load(it, horse.logoSmallImageResource,
                            itemView.profileImageHorse,
                            ContextCompat.getDrawable(it, R.drawable.horse_placeholder), null)
                }
            }
        }

        private fun setupHorseStatus(isAvailable: String) {


        }

    }
}
