/*
 * Drives a RecyclerView from a flat list of SectionCloseOutModel rows, each being a section
 * header, a single-horse closeout or a horse-group closeout. getItemViewType and onBindViewHolder
 * test the row flags in the same order, so the holder made for a view type is the one cast during
 * bind. Horse and group rows show an image or placeholder, a name, a status label and a coloured
 * closeout status. Taps on those rows go to the presenter's loadDetails, so setPresenter must run
 * before any row is tapped. addAll, addElement and clearData change the list and redraw every row.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.textColor

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem

class CloseOutSectionAdapter(private val context: FragmentActivity?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Reading this lateinit before setPresenter has been called throws
     * UninitializedPropertyAccessException, which would happen on the first row tap.
     */
    private lateinit var mPresenter: CloseOutsPresenter
    private val mList: ArrayList<SectionCloseOutModel> = ArrayList()

    private val TYPE_HEADER = 1
    /**
     * Zero is also the fallback type for rows with no flag set.
     */
    private var TYPE_ITEM: Int = 0
    private val TYPE_HORSE_GROUP = 2
    /**
     * Colours are resolved once from the application context; when context is null they stay null
     * and the status text colour is left unchanged.
     */
    private val redColor = context?.applicationContext?.let { ContextCompat.getColor(it, R.color.red) }
    private val greenColor = context?.applicationContext?.let { ContextCompat.getColor(it, R.color.green) }
    private val greyColor = context?.applicationContext?.let { ContextCompat.getColor(it, R.color.grey) }
    private val logoPlaceHolder: Drawable? =
            context?.applicationContext
                    ?.let {
                        ContextCompat.getDrawable(it,
                                R.drawable.horse_placeholder)
                    }
    private val mContext = context as Activity
    private val mTypeFaceManager = TypeFaceManager.getInstance()
    /**
     * Flag order decides conflicts: a model with both isHeader and isHorseType true is shown as a
     * header, and one with no flag set becomes TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mList[position].isHeader -> TYPE_HEADER
            mList[position].isHorseType -> TYPE_ITEM
            mList[position].isGroupHorseType -> TYPE_HORSE_GROUP
            else -> TYPE_ITEM
        }
    }

    /**
     * Any view type other than the three known ones gets the single-horse layout, matching the
     * fallback in getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var viewHolder: RecyclerView.ViewHolder
        val view: View
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_header_closeouts, parent, false)
            viewHolder = HeaderViewHolder(view)
        } else if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_closeout_horse_type, parent, false)
            viewHolder = HorseItemViewHolder(view)
        } else if (viewType == TYPE_HORSE_GROUP) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_closeout_horse_group_type, parent, false)
            viewHolder = GroupHorsesItemViewHolder(view)
        } else {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_closeout_horse_type, parent, false)
            viewHolder = HorseItemViewHolder(view)
        }
        return viewHolder
    }

    /**
     * These branches mirror getItemViewType, so each cast matches the holder that
     * onCreateViewHolder made for this position's view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model: SectionCloseOutModel = mList[position]
        if (model.isHeader) {
            val viewHolder = holder as HeaderViewHolder
            setupHeader(viewHolder, model)
        } else if (model.isHorseType) {
            val viewHolder = holder as HorseItemViewHolder
            setupItems(viewHolder, model.closeOut)
        } else if (model.isGroupHorseType) {
            val viewHolder = holder as GroupHorsesItemViewHolder
            setupHorseGroup(viewHolder, model.closeOut)
        } else {
            val viewHolder = holder as HorseItemViewHolder
            setupItems(viewHolder, model.closeOut)
        }
    }

    private fun setupHeader(headerViewHolder: HeaderViewHolder, item: SectionCloseOutModel) {
        headerViewHolder.bind(item)
    }

    /**
     * Binding happens only when closeOut is present; otherwise the holder's views are not touched.
     */
    private fun setupItems(itemHorseItemViewHolder: HorseItemViewHolder, item: HorsesItem?) {
        if (item != null) {
            itemHorseItemViewHolder.bind(item)
        }
    }

    private fun setupHorseGroup(groupHorseItemViewHolder: GroupHorsesItemViewHolder, item: HorsesItem?) {
        if (item != null) {
            groupHorseItemViewHolder.bind(item)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Appends to the rows already held, so call clearData first to replace the list;
     * notifyDataSetChanged then rebinds every visible row.
     */
    fun addAll(data: ArrayList<SectionCloseOutModel>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    /**
     * True only for rows whose isHeader flag is set, since only those map to TYPE_HEADER.
     */
    fun isHeader(position: Int): Boolean {
        return getItemViewType(position) == TYPE_HEADER
    }

    fun setPresenter(presenter: CloseOutsPresenter) {
        this.mPresenter = presenter
    }

    fun addElement(item: SectionCloseOutModel) {
        mList.add(item)
        notifyDataSetChanged()
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: SectionCloseOutModel) {
            // toString on a null headerTitle yields the text "null".
            itemView.findViewById<TextView>(R.id.headerTitle).text = item.headerTitle.toString()
        }
    }

    inner class HorseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: HorsesItem) {
            val horse = item.horse

            // The small logo is loaded through ImageHelper, with the placeholder, only when
            // isNullOrEmptyOrEqualsNull is false for it; otherwise the placeholder is set
            // directly.
            if (!horse?.getLogoSmallImageResource().isNullOrEmptyOrEqualsNull()) {
                ImageHelper.load(mContext, item.horse?.getLogoSmallImageResource(),
                        itemView.findViewById<CircleImageView>(R.id.profileImageHorse), logoPlaceHolder, null)
            } else {
                itemView.findViewById<CircleImageView>(R.id.profileImageHorse).
                        setImageDrawable(logoPlaceHolder)
            }

            itemView.findViewById<TextView>(R.id.closeoutStatus).text = item.statusViewText
            itemView.findViewById<TextView>(R.id.nameHorse)?.text = horse?.name
            // The availability label comes from the horse's available value via
            // getHorseAvailability, and its background from the horse itself.
            val status = getHorseAvailability(horse?.available)
            itemView.findViewById<TextView>(R.id.statusHorse)?.text = status
            itemView.findViewById<TextView>(R.id.statusHorse)?.background = horse?.getLabelBackground()
            // Only a statusValue of exactly "available" gets green; any other value, including
            // null, gets grey.
            if (item.statusValue == "available") {
                greenColor?.let {
                    itemView.findViewById<TextView>(R.id.closeoutStatus).textColor = it
                }
            } else {
                greyColor?.let {
                    itemView.findViewById<TextView>(R.id.closeoutStatus).textColor = it
                }
            }
            // The listener is reset on every bind and captures the current item, so a recycled
            // view opens details for the row it now shows.
            itemView.findViewById<LinearLayout>(R.id.itemCloseOut)?.
                    setOnClickListener {
                mPresenter.loadDetails(item)
            }
        }
    }

    inner class GroupHorsesItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: HorsesItem) {
            val horseGroup = item.horseGroup
            // The group image follows the same rule as the horse logo: it is loaded when present,
            // and the placeholder is shown otherwise.
            if (!horseGroup?.image.isNullOrEmptyOrEqualsNull()) {
                ImageHelper.load(mContext, item.horseGroup?.image,
                        itemView.findViewById<CircleImageView>(R.id.profileImageHorseGroup), logoPlaceHolder, null)
            } else {
                itemView.findViewById<CircleImageView>(R.id.profileImageHorseGroup).
                        setImageDrawable(logoPlaceHolder)
            }
            itemView.findViewById<TextView>(R.id.statusGroup).text = item.statusViewText
            itemView.findViewById<TextView>(R.id.nameHorseGroup)?.text = horseGroup?.name
            // The group label text comes from stateText and its background from the group's
            // getLabelBackground.
            itemView.findViewById<TextView>(R.id.statusHorseGroup)?.text = horseGroup?.stateText()
            itemView.findViewById<TextView>(R.id.statusHorseGroup)?.background =
                horseGroup?.getLabelBackground()

            // The same green or grey rule is applied to statusGroup, the group row's closeout
            // status view.
            if (item.statusValue == "available") {
                greenColor?.let {
                    itemView.findViewById<TextView>(R.id.statusGroup).textColor = it
                }
            } else {
                greyColor?.let {
                    itemView.findViewById<TextView>(R.id.statusGroup).textColor = it
                }
            }

            // Rebinding replaces this listener too, so a tap always passes the item last bound to
            // this holder.
            itemView.findViewById<LinearLayout>(R.id.itemCloseOutGroup)?.
                    setOnClickListener {
                mPresenter.loadDetails(item)
            }
        }
    }
}
