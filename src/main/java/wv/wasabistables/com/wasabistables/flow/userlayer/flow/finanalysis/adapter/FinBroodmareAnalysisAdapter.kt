/*
 * Shows a list of broodmare horses with their financial figures, one row per horse, where each
 * row's button expands a detail panel. Only one row stays expanded at a time. The adapter keeps
 * that row's position in selectedItem, plus the last expanded panel and button, which the click
 * handler collapses before opening another. bind reapplies this state to recycled rows, and while
 * a panel expands the holder asks the optional presenter to scroll to that row.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_broodmare_horses_fin_analysis.view.*
import net.cachapa.expandablelayout.ExpandableLayout
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.getPercentText
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.presenter.FinAnalysisPresenter

class FinBroodmareAnalysisAdapter(val mContext: Context) : RecyclerView.Adapter<FinBroodmareAnalysisAdapter.ViewHolder>() {

    /**
     * Rows in display order; only addAll and clearData change it, and each is followed by a full
     * refresh.
     */
    private val mList: ArrayList<Horse> = arrayListOf()
    private var mPresenter: FinAnalysisPresenter? = null
    /**
     * Panel and button of the most recently expanded row, so a click on another row can collapse
     * them directly; both are null until the first expansion.
     */
    private var lastExpItem: ExpandableLayout? = null
    private var lastClickedBtn: FrameLayout? = null
    private val UNSELECTED = -1
    /**
     * Adapter position of the expanded row, or UNSELECTED (-1) when none is open; bind compares
     * each row's position against it.
     */
    private var selectedItem = UNSELECTED

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_broodmare_horses_fin_analysis, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val horse = this.mList[position]
        holder.bind(horse)
    }

    override fun getItemCount() = this.mList.size

    /**
     * Appends rather than replaces, so callers wanting a fresh list call clearData first; with 3
     * rows shown, adding 2 horses gives 5 rows.
     */
    fun addAll(data: ArrayList<Horse>) {
        this.mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        this.mList.clear()
        notifyDataSetChanged()
    }

    /**
     * Without a presenter, expanding still works but no scroll request is made.
     */
    fun setPresenter(presenter: FinAnalysisPresenter) {
        this.mPresenter = presenter
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ExpandableLayout.OnExpansionUpdateListener {

        /**
         * init fonts and listeners
         */
        init {

            val fonContext = TypeFaceManager.getInstance().getTypeFace("Geogtq-Sb.otf")

            itemView.breedingBonusesV?.typeface = fonContext
            itemView.breedingSalesV?.typeface = fonContext
            itemView.expensesV?.typeface = fonContext
            itemView.netProceedsV?.typeface = fonContext
            itemView.amountPaidV?.typeface = fonContext
            itemView.participateInV?.typeface = fonContext
            itemView.lastUpdatedV?.typeface = fonContext

            itemView.expandableLayout?.interpolator = OvershootInterpolator()
            itemView.expandableLayout?.setOnExpansionUpdateListener(this@ViewHolder)


            // Toggles this row while keeping at most one row open: the previous panel closes
            // first, then this one reopens only if it was not the selected row.
            itemView.expandButton?.setOnClickListener {

                /* Collapse last object */
                if (this@FinBroodmareAnalysisAdapter.lastExpItem != null) {
                    lastExpItem?.collapse()
                    lastClickedBtn?.isSelected = false
                }

                // Collapsing this row unconditionally leaves the branch below to decide only
                // whether to reopen it.
                itemView.expandButton?.isSelected = false
                itemView.expandableLayout?.collapse()

                val position = this.adapterPosition

                // Example: with row 0 open, tapping row 2 collapses row 0, expands row 2 and sets
                // selectedItem to 2; tapping row 2 again leaves it collapsed and resets
                // selectedItem to -1.
                if (position == selectedItem) {
                    selectedItem = UNSELECTED
                } else {
                    lastExpItem = itemView.expandableLayout
                    lastClickedBtn = itemView.expandButton
                    itemView.expandButton?.isSelected = true
                    itemView.expandableLayout?.expand()
                    selectedItem = position
                }
            }
        }

        /**
         * Called on each animation step, so the scroll request repeats for every EXPANDING update,
         * not just once.
         */
        override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
            if (state == ExpandableLayout.State.EXPANDING) {
                mPresenter?.smoothScrollBroodmareHorsesToPosition(adapterPosition)
            }
        }

        /**
         * Bind values to views
         * @param horse
         */
        fun bind(horse: Horse) {
            val position = this.adapterPosition
            // A recycled holder may still show another row's panel state, so the expanded flag is
            // recomputed from selectedItem on every bind.
            val isSelected = position == selectedItem

            itemView.nameHorse?.text = horse.name

            val imgUrl = horse.getLogoSmallImageResource()
            if (!imgUrl.isNullOrEmpty()) {
                mContext.applicationContext?.let {
                    ImageHelper.load(it, imgUrl, itemView.profileImageHorse, ContextCompat.getDrawable(it, R.drawable.horse_placeholder), null)
                }
            } else {
                // Setting the placeholder explicitly replaces any image left on this recycled view
                // by a previous horse.
                itemView.profileImageHorse?.setImageResource(R.drawable.horse_placeholder)
            }

            if (horse.available != null) {
                itemView.statusHorseLayout?.visibility = View.VISIBLE
                val status = horse.available.getHorseAvailability()
                itemView.statusHorse?.text = status
                itemView.statusHorse?.background = horse.getLabelBackground()
            } else {
                // Rows without availability data hide the status badge entirely.
                itemView.statusHorseLayout?.visibility = View.GONE
            }

            itemView.expandButton?.isSelected = isSelected
            // Passing false skips the animation, so rebinding during a scroll sets the panel
            // straight to its state instead of replaying the expansion.
            itemView.expandableLayout?.setExpanded(isSelected, false)

            /**
             * Bind currency and percent values
             */
            itemView.breedingSalesV.text = horse.breedingSales.getCurrencyText('$')
            itemView.breedingBonusesV.text = horse.breedingBonuses.getCurrencyText('$')
            itemView.expensesV.text = horse.getTotalExpenses().getCurrencyText('$')

            itemView.netProceedsV.text = horse.getNetProceeds().getCurrencyText('$')
            itemView.amountPaidV.text = horse.getAmountPaid().getCurrencyText('$')

            itemView.participateInV.text = horse.memberPercentage.getPercentText('$')
            // A missing or empty update date shows the literal text n/a.
            if (horse.getFinLastUpdatedDate().isNullOrEmpty()) {
                itemView.lastUpdatedV?.text = "n/a"
            } else {
                itemView.lastUpdatedV?.text = horse.getFinLastUpdatedDate()
            }
        }

    }


}
