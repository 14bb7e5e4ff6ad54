/*
 * Shows a list of horses as rows with a name, photo, status badge and a collapsible panel of money
 * figures, where at most one panel is open at a time. Horses enter through addAll and leave
 * through clearData, and each row is filled by ViewHolder.bind when the RecyclerView asks for it.
 * The open row is tracked by its position in selectedItem, and bind uses that to restore the open
 * or closed state on reused views. While a panel is expanding, the holder asks the presenter to
 * scroll that row into view, so setPresenter must be called first or no scrolling happens.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_inactive_horses_fin_analysis.view.*
import net.cachapa.expandablelayout.ExpandableLayout
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableYearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.getBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getClaimedAwayStr
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getDeceasedStr
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.getInBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getPercentText
import wv.wasabistables.com.wasabistables.common.extensions.getRacingStr
import wv.wasabistables.com.wasabistables.common.extensions.getRetiredStr
import wv.wasabistables.com.wasabistables.common.extensions.getSoldAwayStr
import wv.wasabistables.com.wasabistables.common.extensions.getYearlingStr
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.presenter.FinAnalysisPresenter

class FinInActAnalysisAdapter(val mContext: Context) : RecyclerView.Adapter<FinInActAnalysisAdapter.ViewHolder>() {

    /**
     * Backing data for every position; rows are indexed straight into this list.
     */
    private val mList = ArrayList<Horse>()
    /**
     * Marker for "no row open", chosen as -1 so it can never equal a real list position.
     */
    private val UNSELECTED = -1
    private var mPresenter: FinAnalysisPresenter? = null
    /**
     * The last opened button and layout views, kept so the next click can close them even when
     * that row is a different holder.
     */
    private var lastClickedBtn: FrameLayout? = null
    private var lastExpItem: ExpandableLayout? = null
    /**
     * Position of the open row, or UNSELECTED; bind compares against it so reused views show the
     * right state.
     */
    private var selectedItem = UNSELECTED

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ExpandableLayout.OnExpansionUpdateListener {
        init {
            // Set once per holder rather than in bind, since the views and their typeface survive
            // reuse.
            val typeface: Typeface? = TypeFaceManager.getInstance().getTypeFace("Geogtq-Sb.otf")
            itemView.soldPriceV?.typeface = typeface
            itemView.expensesV?.typeface = typeface
            itemView.revenuesV?.typeface = typeface
            itemView.netProceedsV?.typeface = typeface
            itemView.amountPaidV?.typeface = typeface
            itemView.participateInV?.typeface = typeface
            itemView.amountReturnedV?.typeface = typeface

            // The overshoot curve makes the panel slightly overshoot its final height before
            // settling.
            itemView.expandableLayout?.setInterpolator(OvershootInterpolator())
            //The listener
            itemView.expandableLayout?.setOnExpansionUpdateListener(this)

            //The expand/collapse button
            itemView.expandButton?.setOnClickListener {

                // Closes the previously opened row first, so opening a new row leaves only that
                // one expanded.
                lastExpItem?.collapse()
                lastClickedBtn?.isSelected = false
                // This row is also reset to closed; the branch below reopens it only when it was
                // not already the selected one.
                itemView.expandButton?.isSelected = false

                itemView.expandableLayout?.collapse()
                val currPos = adapterPosition
                // Example: row 2 is open and row 5 is tapped, so row 2 collapses, row 5 expands
                // and selectedItem becomes 5; tapping row 5 again leaves it collapsed and sets
                // selectedItem back to -1.
                if (currPos == selectedItem) { // selectedItem is the same, de-highlight it
                    selectedItem = UNSELECTED
                } else {
                    lastExpItem = itemView.expandableLayout
                    lastClickedBtn = itemView.expandButton
                    itemView.expandButton?.isSelected = true
                    itemView.expandableLayout?.expand()
                    selectedItem = currPos
                }
            }

        }

        /**
         * Runs on each animation update; while the state is EXPANDING, it asks the presenter to
         * scroll to this row so the opening panel stays on screen.
         */
        override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
            if (state == ExpandableLayout.State.EXPANDING) {
                mPresenter?.smoothScrollInActiveHorsesToPosition(adapterPosition)
            }
        }

        fun bind(horse: Horse) {
            val currPos = adapterPosition
            // Derived from the shared selectedItem rather than stored per holder, because a holder
            // may now show a different horse than when it was clicked.
            val isSelected = currPos == selectedItem

            itemView.nameHorse?.text = horse.name

            // Loads the small logo through the application context with the placeholder shown
            // meanwhile; with no logo, the placeholder is set directly.
            if (!horse.getLogoSmallImageResource().isNullOrEmpty()) {
                mContext.applicationContext?.let {
                    ImageHelper.load(
                        it,
                        horse.getLogoSmallImageResource(),
                        itemView.profileImageHorse,
                        ContextCompat.getDrawable(it, R.drawable.horse_placeholder),
                        null
                    )
                }

            } else {
                itemView.profileImageHorse?.setImageResource(R.drawable.horse_placeholder)
            }

            // With no availability value, the whole badge area is hidden.
            if (horse.available != null) {
                itemView.statusHorseLayout?.visibility = View.VISIBLE

                val status = getHorseAvailability(horse.available)
                itemView.statusHorse?.text = status

                // The status text is compared against each known label in turn, and the first
                // match picks the badge drawable; a status matching none of them leaves the
                // background the view already had.
                if (status == getAvailableStr())
                    itemView.statusHorse?.background = greenColor
                else if (status == getRacingStr())
                    itemView.statusHorse?.background = orangeColor
                else if (status == getClaimedAwayStr())
                    itemView.statusHorse?.background = greyColor
                else if (status == getRetiredStr())
                    itemView.statusHorse?.background = greyColor
                else if (status == getSoldAwayStr())
                    itemView.statusHorse?.background = greyColor
                else if (status == getBroodmareStr())
                    itemView.statusHorse?.background = active
                else if (status == getInBroodmareStr()) {
                    itemView.statusHorse?.background = inactive
                } else if (status == getAvailableBroodmareStr())
                    itemView.statusHorse?.background = availableBroodmare
                else if (status == getDeceasedStr())
                    itemView.statusHorse?.background = greyColor
                else if (status == getAvailableYearlingStr()) {
                    // Only the two yearling badges are skipped when their drawable is null; the
                    // other branches assign the value even if it is null.
                    if (availableYearling != null) {
                        itemView.statusHorse?.background = availableYearling
                    }
                } else if (status == getYearlingStr()) {
                    if (yearling != null) {
                        itemView.statusHorse?.background = yearling
                    }
                }

            } else {
                itemView.statusHorseLayout?.visibility = View.GONE
            }

            itemView.expandButton?.isSelected = isSelected
            // Applied without animation so reused rows snap to the correct open or closed state
            // while scrolling.
            itemView.expandableLayout?.setExpanded(isSelected, false)

            if (horse.soldPrice.isNullOrEmpty()) {
                itemView.soldPriceV.text = "n/a"
            } else {
                itemView.soldPriceV.text = horse.soldPrice?.toDouble().getCurrencyText('$')
            }

            // The remaining figures come from Horse methods and are each formatted with the same
            // currency helper.
            itemView.revenuesV.text = horse.getTotalRevenues().getCurrencyText('$')
            itemView.amountReturnedV.text = horse.getAmountReturned().getCurrencyText('$')
            itemView.expensesV.text = horse.getTotalExpenses().getCurrencyText('$')
            itemView.netProceedsV.text = horse.getNetProceeds().getCurrencyText('$')
            itemView.amountPaidV.text = horse.getAmountPaid().getCurrencyText('$')
            itemView.participateInV.text = horse.memberPercentage.getPercentText('$')


        }

    }

    /**
     * Badge drawables are looked up once when the adapter is built and shared by every row's
     * status view.
     */
    private val orangeColor = mContext.applicationContext?.let {
        ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_orange)
    }
    private val active = mContext.applicationContext?.let {
        ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_blue)
    }
    private val inactive = mContext.applicationContext?.let {
        ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey)
    }
    private val availableBroodmare = mContext.applicationContext?.let {
        ContextCompat.getDrawable(it, R.drawable.rounded_4dp_available_broodmare)
    }
    private val greenColor = mContext.applicationContext?.let {
        ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_green)
    }
    private val greyColor = mContext.applicationContext?.let {
        ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_grey)
    }
    private val stallionColor = mContext.applicationContext?.let {
        ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_yellow)
    }
    private val availableYearling =
        mContext.applicationContext?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.rounded_border_4dp_purple
            )
        }
    private val yearling = mContext.applicationContext?.let {
        ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_d_purple)
    }

    /**
     * Each row is inflated without attaching it to the parent, since the RecyclerView attaches it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_inactive_horses_fin_analysis,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position])
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Appends to the current rows rather than replacing them; call clearData first to show a fresh
     * list.
     */
    fun addAll(data: ArrayList<Horse>) {
        mList.addAll(data)
        // Refreshes the whole list, because the inserted range is not reported separately.
        notifyDataSetChanged()
    }

    /**
     * Empties the list and redraws, leaving the adapter with zero rows.
     */
    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    /**
     * The presenter is stored so that expanding rows can ask it to scroll.
     */
    fun setPresenter(presenter: FinAnalysisPresenter) {
        mPresenter = presenter
    }
}
