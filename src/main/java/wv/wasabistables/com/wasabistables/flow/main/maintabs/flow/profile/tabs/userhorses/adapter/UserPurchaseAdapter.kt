/*
 * Shows a user's purchase history as rows of two kinds: a purchase of a single horse and a
 * purchase of shares in a horse group, picked by each Purchase's viewType. Data enters only
 * through addAll, which replaces the whole list and redraws it. The RecyclerView then asks
 * getItemViewType for each position, creates the matching holder in onCreateViewHolder and fills
 * it in onBindViewHolder. Each holder fills its views with a fallback text or placeholder image
 * for missing fields. Row taps go to the presenter given by setPresenter; until that call, taps do
 * nothing.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getDollarChar
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDateAndTime
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.getPercentageChar
import wv.wasabistables.com.wasabistables.common.extensions.zero
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.model.Purchase
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.view.UserPurchasePresenter

/**
 * mContext may be null; the activity is used for strings, drawables and image loading, and each
 * use is skipped when it is null.
 */
class UserPurchaseAdapter(private var mContext: FragmentActivity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts as null, so the click handlers' mPresenter?. calls do nothing until setPresenter
     * runs.
     */
    private var mPresenter: UserPurchasePresenter? = null
    private val mList: ArrayList<Purchase> = ArrayList()
    /**
     * Read once, when the adapter is built, so it stays null if the adapter was created with a
     * null context.
     */
    private val NA = mContext?.resources?.getString(R.string.not_available_short)

    /**
     * Internal view-type codes; Purchase.viewType 0 maps to TYPE_HORSE_ITEM (1) and 1 maps to
     * TYPE_GROUP_HORSES (2).
     */
    private val TYPE_HORSE_ITEM = 1
    private val TYPE_GROUP_HORSES = 2

    /**
     * Any other viewType gives -1, which onCreateViewHolder handles in its else branch.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mList[position].viewType) {
            0 -> TYPE_HORSE_ITEM
            1 -> TYPE_GROUP_HORSES
            else -> -1
        }
    }

    /**
     * viewType is the code returned by getItemViewType, not the raw Purchase.viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HORSE_ITEM -> {
                val view: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_user_horses, parent, false)
                HorsesViewHolder(view)
            }
            TYPE_GROUP_HORSES -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_group_purchase_history, parent, false)
                GroupHorsesHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_user_horses, parent, false)
                HorsesViewHolder(view)
            }
        }
    }

    private fun setupHorseViewType(itemViewHolder: HorsesViewHolder, item: Purchase) {
        itemViewHolder.bind(item)
    }

    private fun setupHorsesGroupViewType(itemViewHolder: GroupHorsesHolder, item: Purchase) {
        itemViewHolder.bind(item)
    }

    /**
     * Switches on the raw Purchase.viewType (0/1), so each cast matches the holder that
     * onCreateViewHolder built for the same mapped code.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mList[position].viewType) {
            0 -> setupHorseViewType(holder as HorsesViewHolder, mList[position])
            1 -> setupHorsesGroupViewType(holder as GroupHorsesHolder, mList[position])
            else -> setupHorseViewType(holder as HorsesViewHolder, mList[position])
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * A null argument leaves the current rows untouched; a non-null list, even an empty one,
     * replaces them all.
     */
    fun addAll(data: ArrayList<Purchase>?) {
        if (data != null) {
            clearData()
            mList.addAll(data)
            notifyDataSetChanged()
        }
    }

    /**
     * Also called from addAll, so a replacement notifies the RecyclerView twice: once empty, then
     * full.
     */
    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: UserPurchasePresenter) {
        mPresenter = presenter
    }

    /**
     * Inner class so bind can read the adapter's mContext, NA and mPresenter.
     */
    inner class HorsesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(purchase: Purchase) {
            // Rows are recycled, so every field is written on each bind, with a fallback for
            // missing data, to avoid showing text left over from another purchase.
            if (purchase.horse?.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.nameHorse)?.text = NA
            } else {
                itemView.findViewById<TextView>(R.id.nameHorse)?.text = purchase.horse?.name
            }

            if (purchase.horse?.logoSmallImageResource.isNullOrEmpty()) {
                itemView.findViewById<CircleImageView>(R.id.profileImageHorse)
                        ?.setImageResource(R.drawable.horse_placeholder)
            } else {
                // With no context the image view is not touched and keeps whatever the recycled
                // row showed before.
                mContext?.applicationContext?.let {
                    ImageHelper.load(it,
                            purchase.horse?.logoSmallImageResource,
                            itemView.findViewById<CircleImageView>(R.id.profileImageHorse),
                            ContextCompat.getDrawable(it, R.drawable.horse_placeholder),
                            null)
                }
            }

            // A non-empty date is passed to getFormattedDateAndTime; an empty or null one shows
            // the short not-available string.
            if (purchase.date.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.dateBought)?.text =
                        mContext?.getString(R.string.not_available_short)
            } else {
                itemView.findViewById<TextView>(R.id.dateBought)?.text =
                        getFormattedDateAndTime(purchase.date)
            }

            // Appends the percent sign to the number, e.g. a percent of 25 shows as "25" followed
            // by getPercentageChar().
            if (purchase.percent.toString().isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.ownershipPercent)?.text =
                        "${purchase.percent}${getPercentageChar()}"
            } else {
                itemView.findViewById<TextView>(R.id.ownershipPercent)?.text =
                        mContext?.getString(R.string.not_available_short)
            }

            if (purchase.paymentAmount.toString().isNotEmpty()) {
                // A zero amount skips getCurrencyText; the Double 0.00 is joined as the text
                // "0.0", so the label is getDollarChar(), then "0.0", then whatever zero()
                // returns.
                if (purchase.paymentAmount == 0.00) {
                    itemView.findViewById<TextView>(R.id.ownershipMoney)?.text =
                            "${getDollarChar()+ 0.00+zero()}"
                } else {
                    // Single-horse amounts are formatted as stored, unlike group rows, which
                    // divide by 100 first.
                    itemView.findViewById<TextView>(R.id.ownershipMoney)?.text =
                            purchase.paymentAmount.getCurrencyText('$')
                }
            } else {
                itemView.findViewById<TextView>(R.id.ownershipMoney)?.text =
                        mContext?.getString(R.string.not_available_short)
            }

            // The label text comes from the horse's available value, and its background comes from
            // the horse's labelBackground.
            val status = getHorseAvailability(purchase.horse?.available)
            itemView.findViewById<TextView>(R.id.statusHorse)?.text = status
            itemView.findViewById<TextView>(R.id.statusHorse)?.background = purchase.horse?.labelBackground


            // Only the itemHorse layout handles taps; a purchase without a horse ignores them.
            itemView.findViewById<LinearLayout>(R.id.itemHorse)?.setOnClickListener {
                purchase.horse?.let { horse ->
                    mPresenter?.openHorseProfile(horse)
                }
            }
        }
    }

    /**
     * Same pattern as HorsesViewHolder, but it reads horseGroup instead of horse and uses the
     * group layout's ids.
     */
    inner class GroupHorsesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(purchase: Purchase) {
            if (purchase.horseGroup?.name.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.nameGroup)?.text = NA
            } else {
                itemView.findViewById<TextView>(R.id.nameGroup)?.text = purchase.horseGroup?.name
            }

            if (purchase.horseGroup?.image.isNullOrEmpty()) {
                itemView.findViewById<CircleImageView>(R.id.profileImageGroup)
                        ?.setImageResource(R.drawable.horse_placeholder)
            } else {
                mContext?.applicationContext?.let {
                    ImageHelper.load(it,
                            purchase.horseGroup?.image,
                            itemView.findViewById<CircleImageView>(R.id.profileImageGroup),
                            ContextCompat.getDrawable(it, R.drawable.horse_placeholder),
                            null)
                }
            }

            if (purchase.date.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.dateBought)?.text =
                        mContext?.getString(R.string.not_available_short)
            } else {
                itemView.findViewById<TextView>(R.id.dateBought)?.text =
                        getFormattedDateAndTime(purchase.date)
            }

            // Group rows show the text built by memberSharesValueText instead of the raw percent
            // field.
            itemView.findViewById<TextView>(R.id.ownershipPercent)?.text =
                    purchase.memberSharesValueText()

            // The zero case builds the same literal label as in HorsesViewHolder.
            if (purchase.paymentAmount.toString().isNotEmpty()) {
                if (purchase.paymentAmount == 0.00) {
                    itemView.findViewById<TextView>(R.id.ownershipMoney)?.text =
                            "${getDollarChar() + 0.00+ zero()}"
                } else {
                    // The stored amount is divided by 100 before formatting, e.g. 2500.0 becomes
                    // 25.0 and is then passed to getCurrencyText with '$'.
                    itemView.findViewById<TextView>(R.id.ownershipMoney)?.text =
                            (purchase.paymentAmount?.div(100.00)).getCurrencyText('$')
                }
            } else {
                itemView.findViewById<TextView>(R.id.ownershipMoney)?.text =
                        mContext?.getString(R.string.not_available_short)
            }
            // The status label text comes from the group's stateText, and its background comes
            // from the group's labelBackground.
            itemView.findViewById<TextView>(R.id.statusGroup)?.text = purchase.horseGroup
                    ?.stateText()
            itemView.findViewById<TextView>(R.id.statusGroup)?.background = purchase.horseGroup
                    ?.labelBackground

            // Taps on a purchase without a horseGroup do nothing; otherwise the group goes to the
            // presenter's openHorseGroupProfile.
            itemView.findViewById<RelativeLayout>(R.id.itemGroup)?.setOnClickListener {
                purchase.horseGroup?.let {
                    mPresenter?.openHorseGroupProfile(it)
                }
            }
        }
    }
}
