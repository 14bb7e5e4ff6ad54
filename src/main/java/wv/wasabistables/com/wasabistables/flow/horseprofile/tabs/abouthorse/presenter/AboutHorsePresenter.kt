/*
 * Turns one Horse into an ordered list of InfoKeyValue rows and hands it to the view. setHorse
 * resets the view and the local buffer, then shows banners from the horse's flags. It appends rows
 * in a fixed order: an optional stats row, then sire and dam, then general rows chosen by the
 * availability category, and last an info section. It pushes the finished list to the view in one
 * updateList call. Labels come from the fragment's string resources, and blank horse fields are
 * overwritten on the Horse object itself with a short "not available" text.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.abouthorse.presenter

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.activeIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.availableBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.availableIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.availableStr
import wv.wasabistables.com.wasabistables.common.extensions.availableYearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.broodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.completedIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDate
import wv.wasabistables.com.wasabistables.common.extensions.getFormattedDateShort
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.extensions.racingStr
import wv.wasabistables.com.wasabistables.common.extensions.yearlingStr
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.InfoKeyValue
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Stats
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.abouthorse.contract.AboutHorseContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.abouthorse.view.AboutHorseFragment
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

/**
 * The fragment is used only to look up label strings. If it is null, every label and placeholder
 * passed to the row builders becomes null.
 */
class AboutHorsePresenter(private val fragment: AboutHorseFragment?) : BaseMvpPresenterImpl<AboutHorseContract.View>(), AboutHorseContract.Presenter {

    /**
     * This buffer is reused across setHorse calls and emptied at the start of each one. The same
     * instance is what updateList receives.
     */
    private var mListItems: ArrayList<InfoKeyValue> = ArrayList()

    /**
     * Does nothing. All list building happens in setHorse, which the caller must invoke with a
     * horse.
     */
    override fun init() {}

    fun setHorse(horse: Horse?) {
        // A null horse leaves both the view and the buffer as they were.
        if (horse == null) return
        mView?.clearList()
        if (!mListItems.isEmpty()) mListItems.clear()
        // Comparing with true means only a true result shows a banner. Banners are never hidden
        // here, so one shown for an earlier horse is not removed by this method.
        if (horse.isBreedingOpportunity() == true) mView?.showBannerBreeding(horse.getBreedingOpportunityStr())
        if (horse.isRacingOpportunity() == true) mView?.showBannerRacing(horse.getRacingOpportunityStr())
        if (horse.isHomebred() == true) mView?.showBannerHomebred(horse.getHomebredStr())
        // The stats row is added first, so it sits at the top of the list. It appears only for
        // racing or yearling availability when stats exist.
        if ((getHorseAvailability(horse.available) == racingStr || getHorseAvailability(horse.available) == yearlingStr) && horse.stats != null) {
            buildStatsHeader(horse.stats!!)
        }

        // Sire and dam rows are added for every availability, but a null or empty name is skipped.
        if ((horse.sire == null || horse.sire!!.isEmpty()).not()) buildGeneralHeader(horse.sire, fragment?.getString(R.string.sire))
        if ((horse.dam == null || horse.dam!!.isEmpty()).not()) buildGeneralHeader(horse.dam, fragment?.getString(R.string.dam))

        // The branches are checked in order and the first match decides the rows. An availability
        // matching none adds no rows beyond stats, sire and dam.
        if (getHorseAvailability(horse.available) == availableStr || getHorseAvailability(horse.available) == racingStr || getHorseAvailability(horse.available) == availableYearlingStr || getHorseAvailability(horse.available) == yearlingStr) {
            // The placeholder is written back into the horse, so the caller's object keeps it
            // after this call.
            if (horse.sex.isNullOrEmptyOrEqualsNull()) horse.sex = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.sex.toString(), fragment?.getString(R.string.sex))
            // A birth year of 0 is treated like a missing one. For example, 0 shows the
            // placeholder, while 2015 shows "2015".
            if (horse.birthYear == null || horse.birthYear == 0) buildGeneralHeader(fragment?.getString(R.string.not_available_short), fragment?.getString(R.string.birth_year)) else buildGeneralHeader(horse.birthYear.toString(), fragment?.getString(R.string.birth_year))
            if (horse.color.isNullOrEmptyOrEqualsNull()) horse.color = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.color.toString(), fragment?.getString(R.string.color))
            if (horse.trainer.isNullOrEmptyOrEqualsNull()) horse.trainer = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.trainer.toString(), fragment?.getString(R.string.trainer))
            if (horse.location.isNullOrEmptyOrEqualsNull()) horse.location = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.location.toString(), fragment?.getString(R.string.location))

        } else if (getHorseAvailability(horse.available) == availableBroodmareStr || getHorseAvailability(horse.available) == broodmareStr) {
            if (horse.birthYear == null || horse.birthYear == 0) buildGeneralHeader(fragment?.getString(R.string.not_available_short), fragment?.getString(R.string.birth_year)) else buildGeneralHeader(horse.birthYear.toString(), fragment?.getString(R.string.birth_year))
            if (horse.color.isNullOrEmptyOrEqualsNull()) horse.color = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.color.toString(), fragment?.getString(R.string.color))
            if (horse.farmLocation.isNullOrEmptyOrEqualsNull()) horse.farmLocation = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.farmLocation.toString(), fragment?.getString(R.string.farm_location))
            if (horse.coveringSire.isNullOrEmptyOrEqualsNull()) horse.coveringSire = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.coveringSire.toString(), fragment?.getString(R.string.covering_sire))
            // A non-null last cover date is shown in the short date format; a null one shows the
            // placeholder.
            if (horse.lastCoverDate == null) buildGeneralHeader(fragment?.getString(R.string.not_available_short), fragment?.getString(R.string.last_cover_date)) else buildGeneralHeader(horse.lastCoverDate!!.getFormattedDateShort(), fragment?.getString(R.string.last_cover_date))
            if (horse.thisYearMate.isNullOrEmptyOrEqualsNull()) horse.thisYearMate = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.thisYearMate.toString(), fragment?.getString(R.string.this_year_mate))
        } else if (getHorseAvailability(horse.available) == completedIndividualFoalStr) {
            if (horse.sex.isNullOrEmptyOrEqualsNull()) horse.sex = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.sex.toString(), fragment?.getString(R.string.sex))
            if (horse.birthYear == null || horse.birthYear == 0) buildGeneralHeader(fragment?.getString(R.string.not_available_short), fragment?.getString(R.string.birth_year)) else buildGeneralHeader(horse.birthYear.toString(), fragment?.getString(R.string.birth_year))
            if (horse.color.isNullOrEmptyOrEqualsNull()) horse.color = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.color.toString(), fragment?.getString(R.string.color))

        } else if (getHorseAvailability(horse.available) == activeIndividualFoalStr || getHorseAvailability(horse.available) == availableIndividualFoalStr) {
            if (horse.birthYear == null || horse.birthYear == 0) buildGeneralHeader(fragment?.getString(R.string.not_available_short), fragment?.getString(R.string.birth_year)) else buildGeneralHeader(horse.birthYear.toString(), fragment?.getString(R.string.birth_year))
            if (horse.farmLocation.isNullOrEmptyOrEqualsNull()) horse.farmLocation = fragment?.getString(R.string.not_available_short)
            buildGeneralHeader(horse.farmLocation.toString(), fragment?.getString(R.string.farm_location))
            // If assigning the placeholder or formatting the date throws, the catch still adds a
            // cover date row, with the fixed text "N/A" instead of the localized placeholder.
            try {
                if (horse.coverDate.isNullOrEmptyOrEqualsNull()) horse.coverDate = fragment?.getString(R.string.not_available_short)
                buildGeneralHeader(horse.coverDate.getFormattedDate(), fragment?.getString(R.string.cover_date))
            } catch (e: Exception) {
                buildGeneralHeader("N/A", fragment?.getString(R.string.cover_date))
            }
        }

        // Info entries come before download entries, and both are merged into one section.
        val items = ArrayList<InfoKeyValue>()
        if (horse.infoOnHorse != null && !horse.infoOnHorse!!.isEmpty()) items.addAll(horse.infoOnHorse!!)
        if (horse.download != null && !horse.download!!.isEmpty()) items.addAll(horse.download!!)
        // This section header is a fixed English string, not a string resource.
        if (!items.isEmpty()) buildSection(items, "INFO ON HORSE:")
        // With no rows, updateList is not called, so the view stays empty after the clearList
        // above.
        if (!mListItems.isEmpty()) mView?.updateList(mListItems)
    }

    /**
     * Every flag is set explicitly so the view treats this entry only as a stats row.
     */
    private fun buildStatsHeader(stats: Stats) {
        mListItems.add(InfoKeyValue().apply {
            isStats = true
            isGeneralHeader = false
            isHeader = false
            this.stats = stats
        })
    }

    /**
     * A general row keeps the label in name and the displayed value in link.
     */
    private fun buildGeneralHeader(value: String?, header: String?) {
        mListItems.add(InfoKeyValue().apply {
            isGeneralHeader = true
            name = header
            link = value
        })
    }

    /**
     * Adds a header row followed by the entries themselves, not copies. Null entries are skipped,
     * and empty data adds nothing, not even the header.
     */
    private fun buildSection(data: List<InfoKeyValue?>, header: String?) {
        if (data.isEmpty()) return
        mListItems.add(InfoKeyValue().apply {
            isHeader = true
            name = header
        })
        for (infoKeyValue in data) {
            if (infoKeyValue != null) mListItems.add(infoKeyValue)
        }
    }

}
