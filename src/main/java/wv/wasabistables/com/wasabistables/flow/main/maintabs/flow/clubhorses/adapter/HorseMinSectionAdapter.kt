/*
 * Shows a mixed list of section headers, single horses, horse groups and horses inside a group in
 * a RecyclerView. Callers fill mList through addAll or addExAll. getItemViewType maps each model's
 * viewType code to an adapter type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder dispatches on the same code to one of four holders. Horse and group holders
 * work out availability text in a doAsync background block and write it back inside uiThread. Row
 * clicks go to the presenter given to setPresenter, and the header icons and tint colour are
 * loaded once and shared by every header row.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_header_club_horses.view.*
import kotlinx.android.synthetic.main.item_min_info_horse.view.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.availableBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.availableIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.availableStr
import wv.wasabistables.com.wasabistables.common.extensions.availableYearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.HorseViewModel
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.clubhorses.presenter.ClubHorsesPresenter

class HorseMinSectionAdapter(private val context: FragmentActivity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's type numbers differ from the model's codes: the header type is 0 here but code
     * 2 in HorseViewModel.viewType, and the plain horse type is 1 here but code 0 in the model.
     */
    private var TYPE_HEADER = 0
    private val TYPE_HORSE_ITEM = 1
    /**
     * Stays null until setPresenter is called, and click listeners use a safe call, so taps before
     * that do nothing.
     */
    private var mPresenterCH: ClubHorsesPresenter? = null
    /**
     * Backs every position; getItemCount returns its size, and both getItemViewType and
     * onBindViewHolder index into it directly.
     */
    var mList = ArrayList<HorseViewModel>()
    /**
     * Loaded once per adapter from the application context, and the same instance is handed to
     * every header row.
     */
    private val racing = ContextCompat.getDrawable(App.context, R.drawable.ic_racing_opportunity)
    private val breeding = ContextCompat.getDrawable(App.context, R.drawable.ic_breeding_trans)
    private val blackColor = ContextCompat.getColor(App.context, R.color.black)
    private val TYPE_GROUP_HORSES = 2
    private val TYPE_HORSE_ITEM_FROM_GROUP = 3

    // maps the model's view type (0 horse, 1 group, 2 header, 3 horse from group) to the adapter's type
    override fun getItemViewType(position: Int): Int {
        // For example, a model with viewType 2 becomes TYPE_HEADER (0), and one with viewType 1
        // becomes TYPE_GROUP_HORSES (2); an unknown code yields -1.
        return when (mList[position].viewType) {
        0 -> {
            TYPE_HORSE_ITEM
        }
        1 -> {
            TYPE_GROUP_HORSES
        }
        3 -> {
            TYPE_HORSE_ITEM_FROM_GROUP
        }
        2 -> {
            TYPE_HEADER
        }
        else -> {
             -1
        }
        }
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A viewType of -1 from an unknown model code falls to the last branch and gets the plain
        // horse layout.
        if (viewType == TYPE_HEADER) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_header_club_horses, parent, false)
            return HeaderViewHolder(v)
        } else if (viewType == TYPE_HORSE_ITEM) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_min_info_horse, parent, false)
            return HorseViewHolder(v)
        }
        else if (viewType == TYPE_GROUP_HORSES) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_min_info_group_horses, parent, false)
            return GroupHorsesHolder(v)
        }
        else if (viewType == TYPE_HORSE_ITEM_FROM_GROUP) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_min_info_with_details_horse, parent, false)
            return HorseFromGroupHolder(v)
        }
        else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_min_info_horse, parent, false)
            return HorseViewHolder(v)
        }
    }

    override
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: HorseViewModel = mList[position]

        // The switch is on the model code, not the adapter type, so each cast only holds because
        // getItemViewType maps the same code to the holder built in onCreateViewHolder; code 3,
        // for instance, always arrives as a HorseFromGroupHolder. When horse or horseGroup is
        // null, bind is skipped and a recycled holder keeps whatever it showed before.
        when(item.viewType) {
            0 -> {
                item.horse?.let { setupHorseViewType(holder as HorseViewHolder, it) }
            }
            1 ->{
                item.horseGroup?.let { setupHorsesGroupViewType(holder as GroupHorsesHolder,
                    it
                ) }
            }
            3 -> {
                item.horse?.let { setupHorseFromGroupViewType(holder as HorseFromGroupHolder,
                    it
                ) }
            }
            2 -> {
                setupHeader(holder as HeaderViewHolder, item)
            }
            else -> {
                item.horse?.let { setupHorseViewType(holder as HorseViewHolder, it) }
            }
        }
    }

    /**
     * Binds the header row
     */
    private fun setupHeader(headerViewHolder: HeaderViewHolder, item: HorseViewModel) {
        headerViewHolder.bind(item)
    }

    /**
     * Binds a horse row
     * @param item horse item
     */
    private fun setupHorseViewType(itemViewHolder: HorseViewHolder, item: Horse) {
        itemViewHolder.bind(item)
    }

    /**
     * Binds a row of a horse belonging to a group
     * @param item horse item
     */
    private fun setupHorseFromGroupViewType(itemViewHolder: HorseFromGroupHolder, item: Horse) {
        itemViewHolder.bind(item)
    }

    /**
     * Binds a horse group row
     * @param item horse group item
     */
    private fun setupHorsesGroupViewType(itemViewHolder: GroupHorsesHolder, item: HorseGroup) {
        itemViewHolder.bind(item)
    }

    override
    fun getItemCount(): Int {
        return mList.size
    }

    // Replace the list with the given items
    fun addAll(data: ArrayList<HorseViewModel>) {
        // clearData already calls notifyDataSetChanged, so replacing the list notifies twice: once
        // empty, once filled.
        clearData()
        mList.addAll(data)
        notifyDataSetChanged()
    }

    // Append the given items to the list
    fun addExAll(data: ArrayList<HorseViewModel>) {
        // Appends after existing rows but still redraws the whole list rather than notifying only
        // the inserted range.
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    /**
     * Compares the adapter type, so this is true for rows whose model code is 2.
     */
    fun isHeader(position: Int) : Boolean {
        return getItemViewType(position) == TYPE_HEADER
    }

    fun setPresenter(presenter: ClubHorsesPresenter) {
        mPresenterCH = presenter
    }

    inner class HorseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Remembers the last horse bound to this holder so that background results for an earlier
         * horse are dropped after the view is recycled.
         */
        private var boundHorse: Horse? = null

        fun bind(horse: Horse) {
            setupHorseName(horse)

            // Set before doAsync starts, so each uiThread block compares against the horse most
            // recently bound, not the one current when the work began.
            boundHorse = horse
            doAsync {
                val horseAvailability = horse.available.getHorseAvailability()
                uiThread {
                    // Uses identity, so a different Horse object with equal fields still counts as
                    // stale.
                    if (boundHorse !== horse) return@uiThread
                    itemView.statusHorse?.text = horseAvailability
                    itemView.statusHorse?.backgroundDrawable = horse.labelBackground
                }

                // Only these four availability strings show the percent line; with
                // availablePercent 40 the text reads "40% available", and any other status hides
                // the line with GONE so it takes no space.
                if (horseAvailability == availableIndividualFoalStr || horseAvailability == availableStr || horseAvailability == availableBroodmareStr
                    || horseAvailability == availableYearlingStr
                )
                {
                    uiThread {
                        if (boundHorse !== horse) return@uiThread
                        itemView.availablePercentValue?.visibility = View.VISIBLE
                        itemView.availablePercentValue?.text =
                            "${horse.availablePercent}% available"
                    }
                } else{
                    uiThread {
                        if (boundHorse !== horse) return@uiThread
                        itemView.availablePercentValue?.visibility = View.GONE
                    }
                }
            }

            // The logo and click listener are set at once on the calling thread, before the
            // background status work has finished.
            setupHorseLogo(horse)
            itemView.mainLayout?.setOnClickListener {
                mPresenterCH?.openHorseProfile(horse)
            }
        }

        private fun setupHorseName(horse: Horse)
        {
            val horseName = horse.name

            if (horseName.isNullOrEmpty()) {
                // If the activity is null the name text is set to null instead of the fallback
                // string.
                itemView.nameHorse?.text = context?.resources?.getString(R.string.not_available_short)
            } else {
                itemView.nameHorse?.text = horseName
            }
        }

        private fun setupHorseLogo(horse: Horse) {

            // setup thumbnail picture of horse
            val logoSmallImageResource = horse.logoSmallImageResource

            // A null or empty image reference shows the bundled placeholder; otherwise ImageHelper
            // loads it with the same placeholder as its fallback drawable. If the activity is null
            // neither happens, and the view keeps its previous image.
            if (logoSmallImageResource.isNullOrEmpty()) {
                itemView.profileImageHorse?.setImageResource(R.drawable.horse_placeholder)
            } else {
                context?.applicationContext?.let {
                    ImageHelper.load(
                        it,
                        logoSmallImageResource,
                        itemView.profileImageHorse,
                        ContextCompat.getDrawable(it, R.drawable.horse_placeholder),
                        null
                    )
                }
            }
        }

    }

    // define the View holder for group
    inner class GroupHorsesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(group: HorseGroup) {
            // labelBackground and isAvailable are evaluated on the background thread, while
            // stateText and numOfSharesLeftText run inside uiThread on the main thread.
            doAsync {
                val background = group.labelBackground
                uiThread {
                    itemView.statusHorse?.text = group.stateText()
                    itemView.statusHorse?.backgroundDrawable = background
                }
                if (group.isAvailable()) {
                    uiThread {
                        itemView.availablePercentValue?.visibility = View.VISIBLE
                        // Shows the group's shares-left text in the slot that horse rows use for
                        // their percent.
                        itemView.availablePercentValue?.text =  group.numOfSharesLeftText()
                    }
                } else {
                    uiThread {
                        itemView.availablePercentValue?.visibility = View.GONE
                    }

                }
            }

            setupGroupName(group)
            setupGroupLogo(group)

            // Opens the group profile rather than a horse profile; again this does nothing until a
            // presenter is set.
            itemView.mainLayout?.setOnClickListener {
                mPresenterCH?.openGroupProfile(group)
            }
        }

        private fun setupGroupName(group: HorseGroup) {
            val horseName = group.name

            // Same fallback as for horses: an empty or null group name shows the short "not
            // available" string.
            if (horseName.isNullOrEmpty()) {
                itemView.nameHorse?.text = context?.resources?.getString(R.string.not_available_short)
            } else {
                itemView.nameHorse?.text = horseName
            }
        }

        private fun setupGroupLogo(group: HorseGroup) {

            // setup thumbnail picture of group
            val logoSmallImageResource = group.image

            // Uses the group's image field as the thumbnail, with the same placeholder rules as
            // horse rows.
            if (logoSmallImageResource.isNullOrEmpty()) {
                itemView.profileImageHorse?.setImageResource(R.drawable.horse_placeholder)
            } else {
                context?.applicationContext?.let {
                    ImageHelper.load(
                        it,
                        logoSmallImageResource,
                        itemView.profileImageHorse,
                        ContextCompat.getDrawable(it, R.drawable.horse_placeholder),
                        null
                    )
                }
            }
        }

        private fun setupHorseStatus(availability: String)
        {
        }

    }

    //define the View holder for horse from group look
    inner class HorseFromGroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Binds name, status label, logo and click only; this layout has no percent line to
         * update.
         */
        fun bind(horse: Horse) {
            setupHorseName(horse)

            doAsync {
                // Status text is computed off the main thread and written back in uiThread, with
                // no check that the holder still shows this horse.
                val horseAvailability = horse.available.getHorseAvailability()
                uiThread {
                    itemView.statusHorse?.text = horseAvailability
                    itemView.statusHorse?.backgroundDrawable = horse.labelBackground
                }
            }

            setupHorseLogo(horse)
            itemView.mainLayout?.setOnClickListener {
                mPresenterCH?.openHorseProfile(horse)
            }
        }

        private fun setupHorseName(horse: Horse)
        {
            val horseName = horse.name

            if (horseName.isNullOrEmpty()) {
                itemView.nameHorse?.text = context?.resources?.getString(R.string.not_available_short)
            } else {
                itemView.nameHorse?.text = horseName
            }

        }

        private fun setupHorseLogo(horse: Horse) {

            // setup thumbnail picture of horse
            val logoSmallImageResource = horse.logoSmallImageResource

            if (logoSmallImageResource.isNullOrEmpty()) {
                itemView.profileImageHorse?.setImageResource(R.drawable.horse_placeholder)
            } else {
                context?.applicationContext?.let {
                    ImageHelper.load(
                        it,
                        logoSmallImageResource,
                        itemView.profileImageHorse,
                        ContextCompat.getDrawable(it, R.drawable.horse_placeholder),
                        null
                    )
                }
            }
        }


    }

    //define the View holder for header
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(header: HorseViewModel) {
            // Only an exact match on "Racing Opportunities" gets the racing icon tinted black. Any
            // other title, null included, gets the breeding icon.
            when (header.titleHeader) {
                "Racing Opportunities" -> {
                    itemView.image.setImageDrawable(racing)
                    itemView.image.setColorFilter(blackColor)
                }
                else -> {
                    itemView.image.setImageDrawable(breeding)
                    // Clearing the filter stops a recycled row that last showed the racing header
                    // from keeping the black tint on the breeding icon.
                    itemView.image.clearColorFilter()
                }
            }
            // The title text is set for every header whatever the icon branch, so a null title
            // leaves the label empty.
            itemView.headerTitleLeaderboardItem.text = header.titleHeader
        }
    }
}
