/*
 * Shows horses as settlement-sheet rows in a RecyclerView. The adapter keeps its own list, which
 * addAll appends to and clearData empties, and each of these redraws every row. Each ViewHolder
 * fills one row from a Horse: name, logo, availability label and a date line. Row taps are passed
 * to the presenter given through setPresenter, and taps before that do nothing. Text and icons are
 * read once from the activity given at construction, so a null activity leaves them null.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.adapter

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_sheet.view.*
import org.joda.time.DateTime
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.convertKastulDate
import wv.wasabistables.com.wasabistables.common.extensions.getAvailableStr
import wv.wasabistables.com.wasabistables.common.extensions.getBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDateShort
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.getRacingStr
import wv.wasabistables.com.wasabistables.common.extensions.spaceStr
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.presenter.UserSheetsPresenter

class SheetsAdapter(mContext: FragmentActivity?) :
    RecyclerView.Adapter<SheetsAdapter.ViewHolder>() {

    private var mContext: FragmentActivity? = mContext
    private val mList = ArrayList<Horse>()
    /**
     * Fallback text for a horse with a null or empty name; it is null when no activity was given.
     */
    private val NA: String? = mContext?.resources?.getString(R.string.not_available_short)
    /**
     * The same Drawable instance is shared by all holders, and each ViewHolder init sets its
     * colour filter again.
     */
    private val linkIconActive =
        mContext?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_link_black) }
    private val linkIcon =
        mContext?.applicationContext?.let { ContextCompat.getDrawable(it, R.drawable.ic_link_grey) }
    private val mTypeFaceManager = TypeFaceManager.getInstance()

    /**
     * Stays null until setPresenter is called, and while it is null the click listeners do
     * nothing.
     */
    internal var mPresenter: UserSheetsPresenter? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_sheet, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position])
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Appends rather than replaces, so passing the same horses twice shows them twice unless
     * clearData runs first.
     */
    fun addAll(data: ArrayList<Horse>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: UserSheetsPresenter) {
        mPresenter = presenter
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs once for each created holder, not on each bind, so the font is set once and kept
         * when the view is recycled.
         */
        init {
            mContext?.applicationContext?.let {
                linkIconActive?.setColorFilter(
                    ContextCompat.getColor(it, R.color.wvs_blue),
                    PorterDuff.Mode.SRC_IN
                )
            }
            mTypeFaceManager.setTypeFaceForTextView(
                this.itemView.typeTextViewRecentRace,
                mTypeFaceManager.getTypeFace("Geogtq-Sb.otf")
            )
        }
        /**
         * Every field is set on both branches, so a recycled row never keeps the previous horse's
         * name, image, date text or calendar visibility.
         */
        fun bind(horse: Horse) {
            if (!horse.name.isNullOrEmpty()) {
                itemView.nameHorse?.text = horse.name
            } else {
                itemView.nameHorse?.text = NA
            }
            if (!horse.getLogoSmallImageResource().isNullOrEmpty()) {
                mContext?.applicationContext?.let {
                    ImageHelper.load(
                        it, horse.getLogoSmallImageResource(),
                        itemView.profileImageHorse,
                        ContextCompat.getDrawable(it, R.drawable.horse_placeholder), null
                    )
                }
            } else {
                itemView.profileImageHorse?.setImageResource(R.drawable.horse_placeholder)
            }

            // Only the available, racing and broodmare labels get the calendar icon and the "as
            // of" date line. For example, a horse whose label equals the racing string takes this
            // branch, while any other label gets the details text and a hidden calendar.
            if (getHorseAvailability(horse.available) == getAvailableStr() ||
                    getHorseAvailability(horse.available) == getRacingStr() ||
                    getHorseAvailability(horse.available) == getBroodmareStr()) {
                itemView.calendarImageViewUpcomingRace?.visibility = View.VISIBLE
                // When the settlement sheet date cannot be converted and comes back null, the
                // current time is used, so the row shows today's date.
                val lastHorseSheetTime: Long? = convertKastulDate(horse.settlementSheetDate)
                val date: Long = lastHorseSheetTime ?: DateTime.now().millis
                itemView.dateBought?.text =
                    (mContext?.getString(R.string.financials_as_of) + spaceStr() + getFormattedDateShort(DateTime(date).toString()))
            } else {
                itemView.dateBought?.text = mContext?.getString(R.string.settlement_sheets_details)
                itemView.calendarImageViewUpcomingRace?.visibility = View.GONE
            }
            val availability = getHorseAvailability(horse.available)
            itemView.statusHorse?.text = availability
            itemView.statusHorse?.background = horse.getLabelBackground()

            // Listeners are set again on each bind, so they capture the horse now in this row and
            // not one from an earlier use of the view.
            itemView.profileImageHorse?.setOnClickListener {
                mPresenter?.openHorseProfile(horse)
            }

            itemView.itemSS?.setOnClickListener {
                mPresenter?.showDetails(horse)
            }
        }
    }
}
