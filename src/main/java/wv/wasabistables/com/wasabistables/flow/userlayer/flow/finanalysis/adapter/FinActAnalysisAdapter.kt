/*
 * Shows a list of Horse records in a RecyclerView, where each row has a name, an avatar, a
 * coloured status badge and a collapsible panel of financial figures. Data comes in through addAll
 * and clearData, and each call redraws the whole list; onBindViewHolder passes each Horse to its
 * holder's bind. Only one row stays expanded at a time. The click handler stores the expanded
 * position in selectedItem and keeps the open layout and button, and bind rebuilds each recycled
 * row's expanded state from selectedItem. Expanding asks the presenter set by setPresenter to
 * scroll the list, and the scroll is skipped while no presenter is set.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.finanalysis.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import net.cachapa.expandablelayout.ExpandableLayout

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableStr
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableYearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.getBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getClaimedAwayStr
import wv.wasabistables.com.wasabistables.common.extensions.getCompletedIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getDeceasedStr
import wv.wasabistables.com.wasabistables.common.extensions.getActiveIndividualFoalStr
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

class FinActAnalysisAdapter(val mContext: Context) : RecyclerView.Adapter<FinActAnalysisAdapter.ViewHolder>()
{
    /**
     * Set through setPresenter and used only to scroll the list while a row expands; until it is
     * set, the safe calls make that scroll a no-op.
     */
    private var mPresenter: FinAnalysisPresenter? = null
    /**
     * Backing list owned by the adapter. Callers' lists are appended into it and never kept, so
     * later changes to a caller's list do not reach the adapter.
     */
    private val mList = ArrayList<Horse>()

    /**
     * The button and layout of the row opened last, kept so the next click anywhere can collapse
     * it. They are not cleared when the same row is closed again, so a later click collapses that
     * already-closed view once more, which does nothing.
     */
    private var lastClickedBtn: FrameLayout? = null
    private var lastExpItem: ExpandableLayout? = null

    /**
     * Sentinel position meaning that no row is expanded; it can never equal a real adapter
     * position, since those start at 0.
     */
    private val UNSELECTED = -1
    private var selectedItem = UNSELECTED

    /**
     * Badge drawables are loaded once per adapter from the application context instead of once per
     * bind. Each one is null if applicationContext is null.
     */
    private val orangeColor = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_orange) }
    private val active = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_blue) }
    private val inactive = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_grey) }
    private val availableBroodmare = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_4dp_available_broodmare) }
    private val greenColor = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_green) }
    private val greyColor = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_grey) }
    private val stallionColor = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_yellow) }
    private val availableYearling = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_purple) }
    private val yearling = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_d_purple) }
    private val availableFoal = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_l_green) }
    private val activeFoal = mContext.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.rounded_border_4dp_d_green) }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        // Inflated with attachToRoot false, because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_active_horses_fin_analysis, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        val `object` = mList[position]
        holder.bind(`object`)
    }

    override fun getItemCount(): Int
    {
        return mList.size
    }

    fun addAll(data: ArrayList<Horse>)
    {
        // Appends to the current list rather than replacing it, so callers call clearData first
        // for a fresh load.
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData()
    {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: FinAnalysisPresenter)
    {
        mPresenter = presenter
    }

    /**
     * Each holder sets its fonts, animation and click handling once in init. bind then only
     * refreshes the data, so recycled views keep their listeners.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ExpandableLayout.OnExpansionUpdateListener
    {
        init
        {
            val typeFace = TypeFaceManager.getInstance().getTypeFace("Geogtq-Sb.otf")
            itemView.findViewById<TextView>(R.id.purseIncomeV)?.typeface = typeFace
            itemView.findViewById<TextView>(R.id.prepaidTrainingValue)?.typeface = typeFace
            itemView.findViewById<TextView>(R.id.expensesV)?.typeface = typeFace
            itemView.findViewById<TextView>(R.id.netProceedsV)?.typeface = typeFace
            itemView.findViewById<TextView>(R.id.amountPaidV)?.typeface = typeFace
            itemView.findViewById<TextView>(R.id.participateInV)?.typeface = typeFace
            itemView.findViewById<TextView>(R.id.lastUpdatedV)?.typeface = typeFace
            // The overshoot interpolator makes the panel bounce slightly past its full height
            // before it settles.
            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout)?.setInterpolator(OvershootInterpolator())
            // The holder is its own expansion listener, so the scroll in onExpansionUpdate runs
            // for every frame of an expand animation.
            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout)?.setOnExpansionUpdateListener(this)
            itemView.findViewById<FrameLayout>(R.id.expandButton)?.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View)
                {
                    val viewItem = itemView.findViewById<ExpandableLayout>(R.id.expandableLayout)
                    val viewBtn = itemView.findViewById<FrameLayout>(R.id.expandButton)

                    // First closes whatever row was open before, so that at most one panel is ever
                    // expanded.
                    if (lastExpItem != null)
                    {
                        lastExpItem?.collapse()
                        lastClickedBtn?.isSelected = false
                    }
                    // The clicked row is always collapsed first and reopened only below. For
                    // example, with nothing open, a click on row 3 collapses it, sees 3 != -1,
                    // expands it and sets selectedItem to 3. A second click on row 3 collapses it,
                    // matches selectedItem and resets it to -1, so the row stays closed.
                    viewBtn?.isSelected = false
                    viewItem?.collapse()

                    val pos = adapterPosition
                    if (pos == selectedItem)
                    {
                        selectedItem = UNSELECTED
                    }
                    else
                    {
                        // Remembers this row so the next click on any row can close it.
                        lastExpItem = viewItem
                        lastClickedBtn = viewBtn
                        viewBtn?.isSelected = true
                        viewItem?.expand()
                        selectedItem = pos
                    }
                }
            })
        }

        override fun onExpansionUpdate(expansionFraction: Float, state: Int)
        {
            // Scrolling only in the EXPANDING state keeps the list from moving while a panel
            // collapses. The presenter is asked on each animation frame until the expansion ends.
            if (state == ExpandableLayout.State.EXPANDING)
            {
                mPresenter?.smoothScrollActiveHorsesToPosition(adapterPosition)
            }
        }

        fun bind(horse: Horse)
        {
            // Expanded state is derived from the position rather than stored in the view, because
            // recycled views may still show another row's state.
            val position = adapterPosition
            val isSelected = position == selectedItem


            itemView.findViewById<TextView>(R.id.nameHorse)?.text = horse.name
            val imageSrc = horse.getLogoSmallImageResource()
            // A null or empty image source shows the placeholder directly. Otherwise the
            // placeholder is passed to ImageHelper for use while loading.
            if(!imageSrc.isNullOrEmpty())
            {
                if(mContext.applicationContext != null) {
                    ImageHelper.load(mContext.applicationContext!!, imageSrc,
                            itemView.findViewById<CircleImageView>(R.id.profileImageHorse),
                            ContextCompat.getDrawable(mContext.applicationContext!!, R.drawable.horse_placeholder),
                            null )
                }

            }
            else
            {
                itemView.findViewById<CircleImageView>(R.id.profileImageHorse)?.setImageResource(R.drawable.horse_placeholder)
            }

            val available = horse.available

            // The badge container is shown only when availability is known; a null value hides it
            // with GONE, which also removes its space from the layout.
            if (available != null)
            {
                itemView.findViewById<FrameLayout>(R.id.statusHorseLayout)?.visibility = View.VISIBLE
                val hAvailable = available.getHorseAvailability()
                itemView.findViewById<TextView>(R.id.statusHorse)?.text = hAvailable
                // The mapped status text is matched by string equality against each helper's text,
                // and the first match picks the badge colour. A status that matches no branch
                // leaves the background the view already had.
                when (hAvailable)
                {
                    getAvailableStr() -> //Available
                        itemView.findViewById<TextView>(R.id.statusHorse)?.background = greenColor
                    getRacingStr() -> //Racing
                        itemView.findViewById<TextView>(R.id.statusHorse)?.background = orangeColor
                    getClaimedAwayStr() -> //ClaimedAway
                        itemView.findViewById<TextView>(R.id.statusHorse)?.background = greyColor
                    getRetiredStr() -> //Retired
                        itemView.findViewById<TextView>(R.id.statusHorse)?.background = greyColor
                    getSoldAwayStr() -> //SoldAway
                        itemView.findViewById<TextView>(R.id.statusHorse)?.background = greyColor
                    getBroodmareStr() -> //Broodmare
                        itemView.findViewById<TextView>(R.id.statusHorse)?.background = active
                    getInBroodmareStr() -> //InBroodmare
                        itemView.findViewById<TextView>(R.id.statusHorse)?.background = inactive
                    getAvailableBroodmareStr() -> //AvailableBroodmare
                        itemView.findViewById<TextView>(R.id.statusHorse)?.background = availableBroodmare
                    getDeceasedStr() -> //Deceased
                        itemView.findViewById<TextView>(R.id.statusHorse)?.background = greyColor
                    // From here on, the background is replaced only when the drawable loaded. In
                    // the earlier branches, a null drawable is assigned as is, which removes the
                    // badge background.
                    getAvailableYearlingStr() -> //AvailableYearling
                        if (availableYearling != null)
                        {
                            itemView.findViewById<TextView>(R.id.statusHorse)?.background = availableYearling
                        }
                    getYearlingStr() -> //Yearling
                        if (yearling != null)
                        {
                            itemView.findViewById<TextView>(R.id.statusHorse)?.background = yearling
                        }
                    getAvailableIndividualFoalStr() -> //AvailableFoal
                        if (availableFoal != null)
                        {
                            itemView.findViewById<TextView>(R.id.statusHorse)?.background = availableFoal
                        }
                    getActiveIndividualFoalStr() -> //ActiveFoal
                        if (activeFoal != null)
                        {
                            itemView.findViewById<TextView>(R.id.statusHorse)?.background = activeFoal
                        }
                    getCompletedIndividualFoalStr() -> //CompletedFoal
                        if (greyColor != null)
                        {
                            itemView.findViewById<TextView>(R.id.statusHorse)?.background = greyColor
                        }
                }

            }
            else
            {
                itemView.findViewById<FrameLayout>(R.id.statusHorseLayout)?.visibility = View.GONE
            }

            // Both the button state and the panel are set on every bind, so a recycled view never
            // carries over another row's expanded look.
            itemView.findViewById<FrameLayout>(R.id.expandButton)?.isSelected = isSelected
            // The false argument applies the state without animating it, so scrolling does not
            // start expansion animations or fire the EXPANDING scroll callback.
            itemView.findViewById<ExpandableLayout>(R.id.expandableLayout)?.setExpanded(isSelected, false)

            // These amounts are formatted by getCurrencyText with the '$' symbol. The lookups here
            // have no safe call, so a layout without these ids would throw instead of being
            // skipped.
            itemView.findViewById<TextView>(R.id.purseIncomeV).text = horse.purseMoneyEarned.getCurrencyText('$')
            itemView.findViewById<TextView>(R.id.prepaidTrainingValue).text = horse.prepaidTrainingAmount().getCurrencyText('$')
            itemView.findViewById<TextView>(R.id.expensesV).text = horse.getTotalExpenses().getCurrencyText('$')
            itemView.findViewById<TextView>(R.id.netProceedsV).text = horse.getNetProceeds().getCurrencyText('$')
            itemView.findViewById<TextView>(R.id.amountPaidV).text = horse.getAmountPaid().getCurrencyText('$')

            itemView.findViewById<TextView>(R.id.participateInV).text = horse.memberPercentage.getPercentText('$')

            // When the date is null or empty the row shows the literal n/a, and otherwise the date
            // text as returned by the model.
            if (horse.getFinLastUpdatedDate().isNullOrEmpty())
            {
                itemView.findViewById<TextView>(R.id.lastUpdatedV)?.text = "n/a"
            }
            else
            {
                itemView.findViewById<TextView>(R.id.lastUpdatedV)?.text = horse.getFinLastUpdatedDate()
            }
        }
    }
}
