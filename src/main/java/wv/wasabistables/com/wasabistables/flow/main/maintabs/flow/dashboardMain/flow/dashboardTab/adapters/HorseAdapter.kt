/*
 * Displays a dashboard list that mixes single horses and horse groups in one RecyclerView, using
 * two row layouts. Each HorseViewModel carries a viewType of 0 or 1. getItemViewType maps that
 * value to an adapter type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * passes the horse or group to the holder's bind. The holders are inner classes so they can reach
 * the host activity, which receives row taps through FragmentListener to open profiles or show
 * details. The list is filled with addAll and emptied with clearData, and both calls redraw every
 * row.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.getPercentText
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.HorseViewModel
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.tabs.userhorses.view.UserPurchasePresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener

/**
 * mContext is cast to Activity for image loading and to FragmentListener in click handlers. A null
 * context throws when those paths run, and so does an activity that does not implement
 * FragmentListener.
 */
class HorseAdapter(
        private val mContext: FragmentActivity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the rows in display order. addAll only appends and clearData empties it, so replacing
     * the content means calling clearData first.
     */
    private val mList = ArrayList<HorseViewModel>()
    /**
     * These are adapter view types, kept separate from the model's 0 and 1, so RecyclerView sees 1
     * and 2.
     */
    private val TYPE_HORSE_ITEM = 1
    private val TYPE_GROUP_HORSES = 2
    private var mPresenter: UserPurchasePresenter? = null

    // Model view type 0 is a single horse, 1 is a horse group
    override fun getItemViewType(position: Int): Int {
        // Any other model value gives -1, which onCreateViewHolder handles as a single horse.
        return when (mList[position].viewType) {
            0 -> TYPE_HORSE_ITEM
            1 -> TYPE_GROUP_HORSES
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder =
                if (viewType == TYPE_HORSE_ITEM) {
                    val view: View = LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_horse_dashboard_new, parent, false)
                    HorsesViewHolder(view)
                } else if (viewType == TYPE_GROUP_HORSES) {
                    val view: View = LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_group_dashboard_new, parent, false)
                    GroupHorsesHolder(view)
                } else {
                    // Fallback for -1: a model with an unknown viewType still gets a horse row.
                    // This matches the else branch of onBindViewHolder, which casts to
                    // HorsesViewHolder.
                    val view: View = LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_horse_dashboard_new, parent, false)
                    HorsesViewHolder(view)
                }

        return holder
    }

    private fun setupHorseViewType(itemViewHolder: HorsesViewHolder, item: Horse) {
        itemViewHolder.bind(item)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mList[position]
        // Dispatches on the model's viewType rather than on the holder class. The casts hold
        // because getItemViewType chose the holder from the same value. A null horse or horseGroup
        // skips binding entirely.
        when (model.viewType) {
            0 -> {
                model.horse?.let {
                    setupHorseViewType(holder as HorsesViewHolder, it)
                }
            }
            1 -> {
                model.horseGroup?.let {
                    setupHorsesGroupViewType(holder as GroupHorsesHolder, it)
                }
            }
            else -> model.horse?.let {
                setupHorseViewType(holder as HorsesViewHolder, it)
            }
        }
    }

    private fun setupHorsesGroupViewType(itemViewHolder: GroupHorsesHolder, item: HorseGroup) {
        itemViewHolder.bind(item)
    }

    override fun getItemCount(): Int = mList.size

    /**
     * notifyDataSetChanged rebinds every visible row instead of animating the inserted range.
     */
    fun addAll(data: ArrayList<HorseViewModel>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: UserPurchasePresenter) {
        mPresenter = presenter
    }

    inner class HorsesViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * The order of calls matters. setupOwnerShipPercent installs an empty click listener on
         * ssAction, and handleActions then replaces it with the real one. Calling handleActions
         * first would leave the button doing nothing.
         */
        fun bind(horse: Horse) {
            setupName(horse)
            setupOwnerShipPercent(horse)
            setupLogo(horse)
            setupHorseStatus(horse)
            handleActions(horse)
        }

        private fun handleActions(horse: Horse) {
            // Tapping the row opens the horse profile, with false as the second argument. Tapping
            // ssAction asks the host to show details for the same horse.
            itemView?.findViewById<LinearLayout>(R.id.itemHorse)?.setOnClickListener {
                (mContext as FragmentListener).openHorseProfile(horse, false)
            }
            itemView?.findViewById<ImageView>(R.id.ssAction)?.setOnClickListener {
                (mContext as FragmentListener).showSSDetails(horse)
            }
        }

        @SuppressLint("SetTextI18n")
        private fun setupHorseStatus(horse: Horse) {
            // The label text comes from the availability extension, and the background drawable is
            // supplied by the horse itself.
            itemView?.findViewById<TextView>(R.id.statusHorse)?.text = horse.available.getHorseAvailability()
            itemView?.findViewById<TextView>(R.id.statusHorse)?.background = horse.labelBackground
        }

        private fun setupLogo(horse: Horse) {
            // A null or empty logo URL skips loading and shows the placeholder directly. Otherwise
            // ImageHelper loads the URL into the circle image, with the same placeholder.
            if (horse.logoSmallImageResource?.isNotEmpty() == true) {
                ImageHelper.load(mContext as Activity,
                        horse.logoSmallImageResource,
                        itemView.findViewById<CircleImageView>(R.id.profileImageHorse),
                        ContextCompat.getDrawable(mContext as Activity, R.drawable.horse_placeholder),
                        null)
            } else {
                itemView?.findViewById<CircleImageView>(R.id.profileImageHorse)
                        ?.setImageDrawable(ContextCompat.getDrawable(mContext as Activity, R.drawable.horse_placeholder))
            }
        }

        private fun setupOwnerShipPercent(horse: Horse) {
            // A null percentage counts as 0.0. For example, null or 0.0 shows the short
            // not-available text and hides ssAction. A value of 12.5 on a horse that is not
            // available shows the formatted percent and makes ssAction visible.
            val memberPer: Double = horse.memberPercentage ?: 0.0
            if (memberPer > 0) {
                itemView?.findViewById<TextView>(R.id.totalOwnershipHorse)?.text = getPercentText(horse.memberPercentage ?: 0.0, '$')
                if (!horse.isAvailable()) {
                    itemView?.findViewById<ImageView>(R.id.ssAction)?.visibility = View.VISIBLE
                } else {
                    itemView?.findViewById<ImageView>(R.id.ssAction)?.visibility = View.GONE
                }
            } else {
                itemView?.findViewById<ImageView>(R.id.ssAction)?.visibility = View.GONE
                itemView?.findViewById<TextView>(R.id.totalOwnershipHorse)?.text = mContext?.resources?.getString(R.string.not_available_short)
            }
            itemView?.findViewById<ImageView>(R.id.ssAction)?.setOnClickListener { }
        }

        private fun setupName(horse: Horse) {
            // Both a null name and an empty name fall back to the short not-available string.
            if (horse.name.isNullOrEmpty()) {
                itemView?.findViewById<TextView>(R.id.nameHorse)?.text = mContext?.resources?.getString(R.string.not_available_short)
            } else {
                itemView?.findViewById<TextView>(R.id.nameHorse)?.text = horse.name
            }
        }
    }

    inner class GroupHorsesHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * The same ordering applies here: setupOwnerShare sets an empty listener on ssGroupAction,
         * which handleActions must then overwrite.
         */
        fun bind(group: HorseGroup) {
            setupName(group)
            setupOwnerShare(group)
            setupLogo(group)
            setupHorseStatus(group)
            handleActions(group)
        }

        private fun handleActions(group: HorseGroup) {
            // This uses a non-null findViewById, so item_group_dashboard_new must contain
            // itemGroup or binding throws.
            itemView.findViewById<RelativeLayout>(R.id.itemGroup).setOnClickListener {
                (mContext as FragmentListener).openHorsesGroupProfile(group)
            }
            itemView?.findViewById<ImageView>(R.id.ssGroupAction)?.setOnClickListener {
                (mContext as FragmentListener).showSSGroupDetails(group)
            }
        }

        private fun setupHorseStatus(group: HorseGroup) {
            // The status text and background both come from the group, mirroring the single-horse
            // label.
            itemView?.findViewById<TextView>(R.id.statusGroup)?.text = group.stateText()
            itemView?.findViewById<TextView>(R.id.statusGroup)?.background = group.labelBackground
        }

        private fun setupLogo(group: HorseGroup) {
            // With no group image, the horse placeholder is shown without calling ImageHelper.
            if (group.image?.isNotEmpty() == true) {
                ImageHelper.load(mContext as Activity,
                        group.image,
                        itemView.findViewById<CircleImageView>(R.id.profileImageGroup),
                        ContextCompat.getDrawable(mContext as Activity, R.drawable.horse_placeholder),
                        null)
            } else {
                itemView?.findViewById<CircleImageView>(R.id.profileImageGroup)
                        ?.setImageDrawable(ContextCompat.getDrawable(mContext as Activity, R.drawable.horse_placeholder))
            }
        }

        private fun setupOwnerShare(group: HorseGroup) {
            if (group.isAvailable()) {
                itemView?.findViewById<ImageView>(R.id.ssGroupAction)?.visibility = View.GONE
            }
            // With memberShares above zero, the share value text is shown, and ssGroupAction
            // appears only when the group is not available. Zero or less hides the button and
            // shows the short not-available text. Each branch sets visibility explicitly, so a
            // recycled row never keeps a stale state.
            if (group.memberShares > 0) {
                if (!group.isAvailable()) {
                    itemView?.findViewById<ImageView>(R.id.ssGroupAction)?.visibility = View.VISIBLE
                } else {
                    itemView?.findViewById<ImageView>(R.id.ssGroupAction)?.visibility = View.GONE
                }
                itemView?.findViewById<TextView>(R.id.share)?.text = group.memberSharesValueText()
            } else {
                itemView?.findViewById<ImageView>(R.id.ssGroupAction)?.visibility = View.GONE
                itemView?.findViewById<TextView>(R.id.share)?.text = mContext?.resources?.getString(R.string.not_available_short)
            }
            itemView?.findViewById<ImageView>(R.id.ssGroupAction)?.setOnClickListener { }
        }

        private fun setupName(group: HorseGroup) {
            // Null and empty group names both show the short not-available string.
            if (group.name.isNullOrEmpty()) {
                itemView?.findViewById<TextView>(R.id.nameGroup)?.text = mContext?.resources?.getString(R.string.not_available_short)
            } else {
                itemView?.findViewById<TextView>(R.id.nameGroup)?.text = group.name
            }
        }
    }
}
