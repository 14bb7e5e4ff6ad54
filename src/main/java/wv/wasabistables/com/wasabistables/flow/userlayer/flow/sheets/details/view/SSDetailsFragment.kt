/*
 * Shows one settlement-sheet breakdown, either for a single Horse or for a HorseGroup, by filling
 * and showing or hiding rows of a fixed layout. The two newInstance factories each store one
 * object in the arguments under its own key. onViewCreated applies fonts, reads whichever key is
 * present, then writes labels, currency values and visibility straight into views found by id. The
 * horse path also sets activeHorse, and onResume later reads it to pick the toolbar title. Because
 * onViewCreated runs before onResume in the fragment lifecycle, the flag is always set before the
 * title is chosen.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.details.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import org.joda.time.DateTime

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.*
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.details.contract.SSDetailsContract
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.sheets.details.presenter.SSDetailsPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * An MVP fragment that acts as its own View contract. All its display work happens in
 * onViewCreated, not through presenter callbacks.
 */
class SSDetailsFragment : BaseMvpFragment<SSDetailsContract.View, SSDetailsPresenter>(), SSDetailsContract.View {

    /**
     * The presenter is created eagerly with the fragment and handed to the base class through this
     * override.
     */
    override var mPresenter: SSDetailsPresenter = SSDetailsPresenter()
    /**
     * Shared typeface helper, used only by setupFonts.
     */
    private val mTypeFaceManager = TypeFaceManager.getInstance()
    /**
     * True when the horse's status string matches one of seven listed statuses. It stays false for
     * groups and for missing arguments, so onResume then shows the settlement_sheets_details
     * title.
     */
    private var activeHorse = false

    companion object {

        /**
         * Used as this fragment's back-stack tag, so onResume can tell whether this instance is
         * the topmost entry.
         */
        var TAG: String = SSDetailsFragment::class.java.simpleName
        /**
         * Builds a fragment for a single horse, stored under "horse". onViewCreated checks this
         * key first, so a bundle holding both keys would show the horse.
         */
        @JvmStatic
        fun newInstance(horse: Horse): SSDetailsFragment {
            val mSSDetailsFragment =
                SSDetailsFragment()
            val args = Bundle()
            args.putParcelable("horse", horse)
            mSSDetailsFragment.arguments = args
            return mSSDetailsFragment
        }

        /**
         * Builds a fragment for a horse group, stored under "horse group", which onViewCreated
         * reads only when no "horse" key exists.
         */
        @JvmStatic
        fun newInstance(group: HorseGroup): SSDetailsFragment {
            val mSSDetailsFragment =
                SSDetailsFragment()
            val args = Bundle()
            args.putParcelable("horse group", group)
            mSSDetailsFragment.arguments = args
            return mSSDetailsFragment
        }
    }
    /**
     * Only inflates the layout, with attachToRoot false as the fragment container requires.
     * Population waits until onViewCreated, where requireView() is valid.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_sheets_details, container, false)
    }

    /**
     * Runs in one order: fonts first, then either the horse or the group population, then the
     * activity is finished if there are no arguments. Later writes to the same view replace
     * earlier ones, which the breeding branches depend on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after inflation because it looks up views via requireView(). Fonts are set once
        // here, and later text changes do not reset them.
        setupFonts()
        // The null check guards requireArguments(), which would throw on a missing bundle. The
        // else branch closes the host activity instead.
        if(arguments!= null) {
            requireArguments().also {
                // If neither key is present, or the parcelable under the key is null, nothing is
                // populated and the layout's defaults remain.
                if(it.containsKey("horse")) {
                    // activeHorse is true only when the derived status string equals one of the
                    // seven status getters in this chain. The in-broodmare and available-broodmare
                    // statuses are not in the chain, so those horses are treated as not active.
                    it.getParcelable<Horse>("horse")?.let { horse ->
                        activeHorse = getHorseAvailability(horse.available) == getAvailableStr() ||
                                getHorseAvailability(horse.available) == getRacingStr() ||
                                getHorseAvailability(horse.available) == getBroodmareStr()||
                                getHorseAvailability(horse.available) == getYearlingStr()||
                                getHorseAvailability(horse.available) == getAvailableYearlingStr() ||
                                getHorseAvailability(horse.available) == getAvailableIndividualFoalStr() ||
                                getHorseAvailability(horse.available) == getActiveIndividualFoalStr()
                        // The status is computed once more and reused by both when blocks below to
                        // choose the breeding-specific layouts.
                        val horseStatus = getHorseAvailability(horse.available)

                        val trainingExpenses = horse.trainingExpenses
                        //training bonuses
                        val trainingBonuses = horse.trainingBonuses
                        //vet expenses
                        val vetExpenses = horse.vetExpenses
                        //jockey bonuses
                        val jockeyBonuses = horse.jockeyBonuses
                        //vanning
                        val vanningExpenses = horse.vanningExpenses
                        //insurance
                        val insuranceExpenses = horse.insuranceExpenses

                        // purse holds the prepaid training amount. It is shown as prepaid training
                        // and later added into revenue.
                        val purse = horse.prepaidTrainingAmount()
                        val breedingBonuses = horse.breedingBonuses
                        val breedingSales = horse.breedingSales

                        // Used below only as a gate. A value of 0 or less hides the amount
                        // returned behind the null formatting.
                        val percentageOwned = horse.memberPercentage
                        // soldPrice is converted to Double only when it is non-null, so
                        // soldPriceOfHorse is null when no sale price is recorded.
                        val soldPriceOfHorse = horse.soldPrice?.toDouble()


                            // The header rows are filled for every horse: the name, the current
                            // user's full name, and the member percentage formatted with '$'.
                            requireView().findViewById<TextView>(R.id.horseNameValue)?.text =
                                "${horse.name}"
                            requireView().findViewById<TextView>(R.id.clubMembersNameValue)?.text =
                                "${getUser().getFullName()}"
                            requireView().findViewById<TextView>(R.id.percentageOwnedValue)?.text =
                                horse.memberPercentage.getPercentText('$')

                            // The amount paid appears only when the member owns a positive share
                            // and the horse has a price; otherwise the row reads "N/A". For
                            // example, a percentage of 0 gives "N/A" even when a price is set.
                            if (horse.memberPercentage > 0 && horse.price != null) {
                                requireView().findViewById<TextView>(R.id.clubMemberAmountValue)?.text =
                                    horse.getAmountPaid().getCurrencyText('$')
                            } else {
                                requireView().findViewById<TextView>(R.id.clubMemberAmountValue)?.text =
                                    "N/A"
                            }
                            // A non-active horse shows its sale price, its cost and an optional
                            // closing date. An active horse hides the sale sections and shows a
                            // settlement date in the same fin row.
                            if(!activeHorse) {
                                // Both branches format with '$'. The else branch passes null so
                                // the formatter produces its own placeholder for a missing sale
                                // price.
                                if(soldPriceOfHorse != null) {
                                    requireView().findViewById<TextView>(R.id.soldPriceHorseValue)?.text =
                                        soldPriceOfHorse.getCurrencyText('$')
                                } else {
                                    requireView().findViewById<TextView>(R.id.soldPriceHorseValue)?.text =
                                        null.getCurrencyText('$')
                                }
                                // The cost-of-horse row and its divider are hidden by the layout
                                // by default and become visible only for non-active horses.
                                requireView().findViewById<RelativeLayout>(R.id.layoutCostOfHorse)?.visibility =
                                    View.VISIBLE
                                requireView().findViewById<View>(R.id.lineCostOfHorse)?.visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(R.id.costHorseValue)?.text =
                                    horse.price.getCurrencyText('$')
                                // The fin row is reused for the closing date, relabelled here. For
                                // a blank or "null" closing date it keeps its layout default
                                // visibility.
                                if (!horse.closingDate.isNullOrEmptyOrEqualsNull()) {
                                    requireView().findViewById<RelativeLayout>(R.id.finLayout)?.visibility =
                                        View.VISIBLE
                                    requireView().findViewById<View>(R.id.finView)?.visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.finName)?.text =
                                        "Closing Date"
                                    // Any exception while converting or formatting is swallowed,
                                    // which leaves finNameValue holding its previous text.
                                    try {
                                        var closingDate = horse.closingDate.convertKastulDate()
                                        // If the date string cannot be converted, the current time
                                        // is used, so the row shows today's date instead of
                                        // staying empty.
                                        if (closingDate == null) {
                                            closingDate = DateTime.now().millis
                                        }
                                        requireView().findViewById<TextView>(R.id.finNameValue)?.text =
                                            DateTime(closingDate).toString().getFormattedDateShort()
                                    } catch (e: Exception) { }
                                }
                            } else {
                                // Active horses are still running, so the amount-returned, sold
                                // and net-sale sections are hidden. The first when block below may
                                // adjust them again for breeding statuses.
                                requireView().findViewById<LinearLayout>(R.id.amountReturnedLayout)?.visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.soldHorseLayout)?.visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.netHorseSaleLayout)?.visibility = View.GONE
                                requireView().findViewById<RelativeLayout>(R.id.finLayout)?.visibility = View.VISIBLE
                                requireView().findViewById<View>(R.id.finView)?.visibility = View.VISIBLE
                                // Mirrors the closing-date logic with the settlement sheet date,
                                // falling back to now when conversion returns null. The fin row
                                // label is not changed here, so it keeps its layout text.
                                var startingDate = horse.settlementSheetDate.convertKastulDate()
                                if (startingDate == null) {
                                    startingDate = DateTime.now().millis
                                }
                                requireView().findViewById<TextView>(R.id.finNameValue)?.text =
                                    DateTime(startingDate).toString().getFormattedDateShort()
                            }
                        // The first status switch controls only section visibility. Broodmare and
                        // foal statuses hide the sale sections. In-broodmare shows them but hides
                        // the breeding sales and bonuses rows, because the second switch moves
                        // those figures into the revenue rows.
                        when(horseStatus ) {
                            getAvailableBroodmareStr(), getBroodmareStr(), getAvailableIndividualFoalStr(),
                            getActiveIndividualFoalStr() ->  {
                                requireView().findViewById<LinearLayout>(R.id.amountReturnedLayout)?.visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.soldHorseLayout)?.visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.netHorseSaleLayout)?.visibility = View.GONE
                            }
                            getInBroodmareStr() -> {

                                requireView().findViewById<LinearLayout>(R.id.amountReturnedLayout)?.visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.soldHorseLayout)?.visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.netHorseSaleLayout)?.visibility = View.VISIBLE
                                // These six lines hide both breeding rows and their separators, so
                                // breeding figures are not shown twice in the in-broodmare layout.
                                requireView().findViewById<View>(R.id.sepBreedingSales)?.visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.breedingSales)?.visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.breedingSalesValue)?.visibility = View.GONE
                                requireView().findViewById<View>(R.id.sepBreedingBonuses)?.visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.breedingBonuses)?.visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.breedingBonusesValue)?.visibility = View.GONE
                            }
                        }
                        // The breeding rows are always written, even when hidden, so their text is
                        // ready whenever a status makes them visible.
                        requireView().findViewById<TextView>(R.id.breedingSalesValue)?.text =
                            breedingSales.getCurrencyText('$')
                        // plan is the expense total shown in expenseTotalValue. It adds breeding
                        // sales, breeding bonuses, and each expense category that is non-null. For
                        // example, breeding sales 0, bonuses 0, training 1000, vet 200 and all
                        // others null gives a plan of 1200.
                        var plan = 0.0
                        plan += breedingSales
                        requireView().findViewById<TextView>(R.id.breedingBonusesValue)?.text =
                            breedingBonuses.getCurrencyText('$')
                        plan += breedingBonuses
                        requireView().findViewById<TextView>(R.id.prepaidTrainingValue)?.text =
                            purse.getCurrencyText('$')
                        // Each expense category below follows one pattern. A non-null value is
                        // shown and added to plan, while null is shown through the formatter's
                        // null text and adds nothing, so a missing category counts as zero in the
                        // total.
                        if (trainingExpenses != null) {
                            requireView().findViewById<TextView>(R.id.trainingExpensesValue)?.text =
                                horse.trainingExpenses.getCurrencyText('$')
                            plan += trainingExpenses
                        } else {
                            requireView().findViewById<TextView>(R.id.trainingExpensesValue)?.text =
                                null.getCurrencyText('$')
                        }
                        if (trainingBonuses != null) {
                            requireView().findViewById<TextView>(R.id.trainingBonusesValue)?.text =
                                horse.trainingBonuses.getCurrencyText('$')
                            plan += trainingBonuses
                        } else {
                            requireView().findViewById<TextView>(R.id.trainingBonusesValue)?.text =
                                null.getCurrencyText('$')
                        }
                        if (vetExpenses != null) {
                            requireView().findViewById<TextView>(R.id.vetExpensesValue)?.text =
                                horse.vetExpenses.getCurrencyText('$')
                            plan += vetExpenses
                        } else {
                            requireView().findViewById<TextView>(R.id.vetExpensesValue)?.text =
                                null.getCurrencyText('$')
                        }
                        if (jockeyBonuses != null) {
                            requireView().findViewById<TextView>(R.id.jockeyExpensesValue)?.text =
                                horse.jockeyBonuses.getCurrencyText('$')
                            plan += jockeyBonuses
                        } else {
                            requireView().findViewById<TextView>(R.id.jockeyExpensesValue)?.text =
                                null.getCurrencyText('$')
                        }
                        if (vanningExpenses != null) {
                            requireView().findViewById<TextView>(R.id.vanningExpensesValue)?.text =
                                horse.vanningExpenses.getCurrencyText('$')
                            plan += vanningExpenses
                        } else {
                            requireView().findViewById<TextView>(R.id.vanningExpensesValue)?.text =
                                null.getCurrencyText('$')
                        }
                        if (insuranceExpenses != null) {
                            requireView().findViewById<TextView>(R.id.insuranceExpensesValue)?.text =
                                horse.insuranceExpenses.getCurrencyText('$')
                            plan += insuranceExpenses
                        } else {
                            requireView().findViewById<TextView>(R.id.insuranceExpensesValue)?.text =
                                null.getCurrencyText('$')
                        }
                        // revenue starts from purse money earned and then adds the prepaid
                        // training amount. For example, 3000 earned plus 500 prepaid gives a
                        // revenue of 3500.
                        var revenue = horse.purseMoneyEarned
                        requireView().findViewById<TextView>(R.id.purseIncomeValue)?.text =
                            horse.purseMoneyEarned.getCurrencyText('$')
                        revenue += purse
                        requireView().findViewById<TextView>(R.id.revenueTotalValue)?.text =
                            revenue.getCurrencyText('$')
                        // Net proceeds are revenue minus plan. With the examples above, 3500 −
                        // 1200 gives 2300. The second when block may replace this figure for
                        // breeding statuses.
                        val netProceeds = revenue - plan
                        // The amount returned is shown only for a positive ownership percentage,
                        // matching the rule for amount paid above.
                        if (percentageOwned > 0) {
                            val amountReturned = horse.getAmountReturned()
                            requireView().findViewById<TextView>(R.id.amountReturnedValue)?.text =
                                amountReturned.getCurrencyText('$')
                        } else {
                            requireView().findViewById<TextView>(R.id.amountReturnedValue)?.text =
                                null.getCurrencyText('$')
                        }
                        requireView().findViewById<TextView>(R.id.expenseTotalValue)?.text =
                            plan.getCurrencyText('$')
                        // The net-sale row shows the raw sold price, which is null when unsold.
                        // Its layout is visible only when the code above or the first switch has
                        // made it so.
                        requireView().findViewById<TextView>(R.id.netHorseSaleValue)?.text =
                            soldPriceOfHorse.getCurrencyText('$')
                        requireView().findViewById<TextView>(R.id.netProceedsValue)?.text =
                            netProceeds.getCurrencyText('$')

                        //mare rental fee
                        if(horse.isBreeding()) {
                            // Breeding horses get a visible mare rental fee row with the fee
                            // value. All other horses have both the row and its divider hidden.
                            requireView().findViewById<View>(R.id.mareRentalFeeView)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.mareRentalFeeLayout)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.mareRentalFeeV)?.text =
                                horse.mareRentalFee.getCurrencyText('$')
                        } else {
                            requireView().findViewById<View>(R.id.mareRentalFeeView)?.visibility =
                                View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.mareRentalFeeLayout)?.visibility =
                                View.GONE
                        }

                        // The second status switch relabels the accounting rows for breeding and
                        // overwrites values already written above. It must stay after the generic
                        // writes, or those writes would replace the breeding figures. Its first
                        // case includes the completed-foal status rather than the available-foal
                        // status used in the first switch.
                        when(horseStatus) {
                            getAvailableBroodmareStr(), getBroodmareStr(), getCompletedIndividualFoalStr(),
                            getActiveIndividualFoalStr() -> {
                                // The racing labels are reused for breeding: purse income becomes
                                // Breeding Sales, prepaid training becomes Breeding Bonuses,
                                // training expenses becomes Stud Fees, and training bonuses
                                // becomes Boarding Expenses. Totals come from the horse's own
                                // getTotalRevenues and getTotalExpenses, not from plan or revenue.
                                requireView().findViewById<TextView>(R.id.netProceedsText)?.text = "Net Proceeds"
                                requireView().findViewById<TextView>(R.id.raceAccountingT)?.text = "Accounting"
                                requireView().findViewById<TextView>(R.id.purseIncome)?.text = "Breeding Sales"
                                requireView().findViewById<TextView>(R.id.prepaidTrainingT)?.text = "Breeding Bonuses"
                                requireView().findViewById<TextView>(R.id.purseIncomeValue)?.text =
                                    horse.breedingSales.getCurrencyText('$')
                                requireView().findViewById<TextView>(R.id.prepaidTrainingValue)?.text =
                                    horse.breedingBonuses.getCurrencyText('$')
                                requireView().findViewById<TextView>(R.id.revenueTotalValue)?.text =
                                    horse.getTotalRevenues().getCurrencyText('$')
                                requireView().findViewById<TextView>(R.id.trainingExpensesT)?.text = "Stud Fees"
                                requireView().findViewById<TextView>(R.id.trainingExpensesValue)?.text =
                                    horse.studFee.getCurrencyText('$')
                                requireView().findViewById<TextView>(R.id.trainingBonusesT)?.text = "Boarding Expenses"
                                requireView().findViewById<TextView>(R.id.trainingBonusesValue)?.text =
                                    horse.boardingExpenses.getCurrencyText('$')
                                requireView().findViewById<TextView>(R.id.expenseTotalValue)?.text =
                                    horse.getTotalExpenses().getCurrencyText('$')
                                // The jockey row has no breeding counterpart, so it is hidden with
                                // its divider.
                                requireView().findViewById<View>(R.id.jockeyExpLayoutLine)?.visibility = View.GONE
                                requireView().findViewById<RelativeLayout>(R.id.jockeyExpLayout)?.visibility = View.GONE
                                // Only the two foal statuses show the separate prepaid training
                                // row, because the regular prepaid row now holds breeding bonuses.
                                if(horseStatus ==  getCompletedIndividualFoalStr() ||
                                    horseStatus == getActiveIndividualFoalStr()) {
                                    requireView().findViewById<RelativeLayout>(R.id.prePaidTrFoalsLayout)?.visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.prePaidV)?.text =
                                        purse.getCurrencyText('$')
                                }
                                // This replaces the racing net proceeds. For example, total
                                // revenues of 5000 and total expenses of 3500 show 1500.
                                val breedingNetProceeds = horse.getTotalRevenues() - horse.getTotalExpenses()
                                requireView().findViewById<TextView>(R.id.netProceedsValue)?.text =
                                    breedingNetProceeds.getCurrencyText('$')
                            }
                            // The in-broodmare case repeats the breeding relabelling without the
                            // foal prepaid row. It also rewrites the amount returned under the
                            // same positive-percentage rule, since its sections were made visible
                            // by the first switch.
                            getInBroodmareStr() -> {

                                requireView().findViewById<TextView>(R.id.netProceedsText)?.text = "Net Proceeds"
                                requireView().findViewById<TextView>(R.id.raceAccountingT)?.text = "Accounting"
                                requireView().findViewById<TextView>(R.id.purseIncome)?.text = "Breeding Sales"
                                requireView().findViewById<TextView>(R.id.prepaidTrainingT)?.text = "Breeding Bonuses"
                                requireView().findViewById<TextView>(R.id.purseIncomeValue)?.text =
                                    horse.breedingSales.getCurrencyText('$')
                                requireView().findViewById<TextView>(R.id.prepaidTrainingValue)?.text =
                                    horse.breedingBonuses.getCurrencyText('$')
                                requireView().findViewById<TextView>(R.id.revenueTotalValue)?.text =
                                    horse.getTotalRevenues().getCurrencyText('$')
                                requireView().findViewById<TextView>(R.id.trainingExpensesT)?.text = "Stud Fees"
                                requireView().findViewById<TextView>(R.id.trainingExpensesValue)?.text =
                                    horse.studFee.getCurrencyText('$')
                                requireView().findViewById<TextView>(R.id.trainingBonusesT)?.text = "Boarding Expenses"
                                requireView().findViewById<TextView>(R.id.trainingBonusesValue)?.text =
                                    horse.boardingExpenses.getCurrencyText('$')
                                requireView().findViewById<TextView>(R.id.expenseTotalValue)?.text =
                                    horse.getTotalExpenses().getCurrencyText('$')
                                requireView().findViewById<View>(R.id.jockeyExpLayoutLine)?.visibility = View.GONE
                                requireView().findViewById<RelativeLayout>(R.id.jockeyExpLayout)?.visibility = View.GONE
                                val breedingNetProceeds = horse.getTotalRevenues() - horse.getTotalExpenses()
                                requireView().findViewById<TextView>(R.id.netProceedsValue)?.text =
                                    breedingNetProceeds.getCurrencyText('$')
                                if (percentageOwned > 0) {
                                    val amountReturned = horse.getAmountReturned()
                                    requireView().findViewById<TextView>(R.id.amountReturnedValue)?.text =
                                        amountReturned.getCurrencyText('$')
                                } else {
                                    requireView().findViewById<TextView>(R.id.amountReturnedValue)?.text =
                                        null.getCurrencyText('$')
                                }
                            }
                        }
                    }
                } else if(it.containsKey("horse group")) {
                    // The group path fills the same layout with group totals, relabelling rows
                    // such as the title and the share row to describe a group.
                    it.getParcelable<HorseGroup>("horse group")?.let {groupR ->

                            requireView().findViewById<TextView>(R.id.horseName)?.text = "Group Of Horses"
                            // The group name and the current user's name fill the header rows,
                            // just as in the horse path.
                            requireView().findViewById<TextView>(R.id.horseNameValue)?.text =
                                "${groupR.name}"
                            requireView().findViewById<TextView>(R.id.clubMembersNameValue)?.text =
                                "${getUser().getFullName()}"
                            requireView().findViewById<TextView>(R.id.percentageOwned)?.text = "Shares Participating In"
                            // The shares text is written only for a positive share count;
                            // otherwise the row keeps its layout default.
                            if (groupR.memberShares > 0) {
                                requireView().findViewById<TextView>(R.id.percentageOwnedValue)?.text =
                                    groupR.memberSharesValueText()
                            }
                            // Amount paid plus the admin fee is shown only with shares and a
                            // price. If adminFeeValue() returns null, the !! throws and the catch
                            // writes "N/A". The other paths also show "N/A".
                            if (groupR.memberShares > 0 && groupR.price != null) {
                                try {
                                    requireView().findViewById<TextView>(R.id.clubMemberAmountValue)?.text = groupR.memberAmountPaid()?.plus(groupR.adminFeeValue()!!).getCurrencyText('$')
                                } catch (e: Exception) { requireView().findViewById<TextView>(R.id.clubMemberAmountValue)?.text = "N/A" }
                            } else { requireView().findViewById<TextView>(R.id.clubMemberAmountValue)?.text = "N/A" }

                            // Revenue here has only two parts. For example, purse income 2000 plus
                            // prepaid training 800 shows a revenue total of 2800.
                            requireView().findViewById<TextView>(R.id.purseIncomeValue)?.text = groupR.groupPurseIncome().getCurrencyText('$')
                            requireView().findViewById<TextView>(R.id.prepaidTrainingValue)?.text = groupR.groupPrepaidTraining().getCurrencyText('$')
                            requireView().findViewById<TextView>(R.id.revenueTotalValue)?.text = (groupR.groupPurseIncome() + groupR.groupPrepaidTraining()).getCurrencyText('$')

                            // Each category is read once and reused, both for its own row and for
                            // the total below.
                            val trainingExpenses = groupR.trainingExpenses()
                            val trainingBonuses = groupR.trainingBonuses()
                            val vetExpenses = groupR.vetExpenses()
                            val jockeyExpenses = groupR.jockeyBonuses()
                            val vanningExpenses = groupR.vanningExpenses()
                            val insuranceExpenses = groupR.insuranceExpenses()
                            requireView().findViewById<TextView>(R.id.trainingExpensesValue)?.text =
                                trainingExpenses.getCurrencyText('$')
                            requireView().findViewById<TextView>(R.id.trainingBonusesValue)?.text =
                                trainingBonuses.getCurrencyText('$')
                            requireView().findViewById<TextView>(R.id.vetExpensesValue)?.text =
                                vetExpenses.getCurrencyText('$')
                            requireView().findViewById<TextView>(R.id.jockeyExpensesValue)?.text =
                                jockeyExpenses.getCurrencyText('$')
                            requireView().findViewById<TextView>(R.id.vanningExpensesValue)?.text =
                                vanningExpenses.getCurrencyText('$')
                            requireView().findViewById<TextView>(R.id.insuranceExpensesValue)?.text =
                                insuranceExpenses.getCurrencyText('$')
                            // The expense total is the sum of the six categories. Unlike the horse
                            // path, there are no null checks here, since the sum is formed with +
                            // on the returned values directly.
                            val totalExpensesGroup =
                                (trainingExpenses + trainingBonuses + vetExpenses + jockeyExpenses + vanningExpenses + insuranceExpenses)
                            requireView().findViewById<TextView>(R.id.expenseTotalValue)?.text =
                                totalExpensesGroup.getCurrencyText('$')
                            // Net proceeds come from the group's own netProceedsRacing(), not from
                            // the revenue and expense totals computed just above.
                            requireView().findViewById<TextView>(R.id.netProceedsValue)?.text =
                                groupR.netProceedsRacing()
                                    .getCurrencyText('$')

                            // The fin, sold and net-sale sections are made visible for every
                            // group, and the state checks below then fill them.
                            requireView().findViewById<RelativeLayout>(R.id.finLayout)?.visibility = View.VISIBLE
                            requireView().findViewById<View>(R.id.finView)?.visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.soldHorseLayout)?.visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.netHorseSaleLayout)?.visibility = View.VISIBLE
                            // An active group shows its settlement sheet date and sale totals,
                            // with the amount-returned section hidden. An inactive group shows the
                            // closing date, the group cost and the amount returned. A group in
                            // neither state keeps only the shared rows and the layout's default
                            // text.
                            if (groupR.isActiveState()) {
                                requireView().findViewById<LinearLayout>(R.id.amountReturnedLayout)?.visibility =
                                    View.GONE
                                requireView().findViewById<TextView>(R.id.finNameValue)?.text =
                                    groupR.settlementSheetDate()
                                requireView().findViewById<TextView>(R.id.soldPriceHorse)?.text = "Total Sale Price of Horses From the Group"
                                requireView().findViewById<TextView>(R.id.soldPriceHorseValue)?.text =
                                    groupR.soldPrices()
                                        .getCurrencyText('$')

                                requireView().findViewById<TextView>(R.id.netHorseSale)?.text = "Net Total for Group"
                                requireView().findViewById<TextView>(R.id.netHorseSaleValue)?.text =
                                    groupR.netOfHorsesSale()
                                        .getCurrencyText('$')
                            } else if (groupR.isInactive()) {
                                // The inactive case repeats the visibility of the sold and
                                // net-sale sections already set above, and adds the
                                // amount-returned section.
                                requireView().findViewById<LinearLayout>(R.id.amountReturnedLayout)?.visibility =
                                    View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.soldHorseLayout)?.visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.netHorseSaleLayout)?.visibility = View.VISIBLE
                                // The fin row label is changed only for inactive groups. Active
                                // groups keep the layout's label next to the settlement date.
                                requireView().findViewById<TextView>(R.id.finName)?.text = "Closing Date"
                                requireView().findViewById<TextView>(R.id.finNameValue)?.text =
                                    groupR.closingSheetDate()
                                requireView().findViewById<RelativeLayout>(R.id.layoutCostOfHorse)?.visibility =
                                    View.VISIBLE
                                requireView().findViewById<View>(R.id.lineCostOfHorse)?.visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.costHorse)?.text = "Cost of The Group"
                                requireView().findViewById<TextView>(R.id.costHorseValue)?.text =
                                    groupR.costOfGroup()
                                        .getCurrencyText('$')

                                requireView().findViewById<TextView>(R.id.soldPriceHorse)?.text = "Total Sale Price of Horses From the Group"
                                requireView().findViewById<TextView>(R.id.soldPriceHorseValue)?.text =
                                    groupR.soldPrices()
                                        .getCurrencyText('$')

                                requireView().findViewById<TextView>(R.id.netHorseSale)?.text = "Net Total for Group"
                                requireView().findViewById<TextView>(R.id.netHorseSaleValue)?.text =
                                    groupR.netOfHorsesSale()
                                        .getCurrencyText('$')

                                requireView().findViewById<TextView>(R.id.amountReturnedValue)?.text =
                                    groupR.getAmountReturned().getCurrencyText('$')
                            }
                        }
                }

            }
        } else{
            // Without arguments there is nothing to show, so the whole host activity is closed
            // rather than just this fragment.
            activity?.finish()
        }
    }

    /**
     * Assigns one typeface from the shared manager to every value TextView, including rows that
     * may stay hidden. It relies on requireView(), so it can only be called after the view exists.
     */
    private fun setupFonts() {

        mTypeFaceManager.setTypeFaceForTextViewList(
            arrayListOf(
                requireView().findViewById<TextView>(R.id.netProceedsValue),
                requireView().findViewById<TextView>(R.id.horseNameValue),
                requireView().findViewById<TextView>(R.id.clubMembersNameValue),
                requireView().findViewById<TextView>(R.id.percentageOwnedValue),
                requireView().findViewById<TextView>(R.id.costHorseValue),
                requireView().findViewById<TextView>(R.id.clubMemberAmountValue),
                requireView().findViewById<TextView>(R.id.amountReturnedValue),
                requireView().findViewById<TextView>(R.id.soldPriceHorseValue),
                requireView().findViewById<TextView>(R.id.netHorseSaleValue),
                requireView().findViewById<TextView>(R.id.purseIncomeValue),
                requireView().findViewById<TextView>(R.id.prePaidV),
                requireView().findViewById<TextView>(R.id.revenueTotalValue),
                requireView().findViewById<TextView>(R.id.trainingExpensesValue),
                requireView().findViewById<TextView>(R.id.mareRentalFeeV),
                requireView().findViewById<TextView>(R.id.trainingBonusesValue),
                requireView().findViewById<TextView>(R.id.vetExpensesValue),
                requireView().findViewById<TextView>(R.id.jockeyExpensesValue),
                requireView().findViewById<TextView>(R.id.expenseTotalValue),
                // For vanning
                requireView().findViewById<TextView>(R.id.vanningExpensesValue),
                // For insurance
                requireView().findViewById<TextView>(R.id.insuranceExpensesValue),
                requireView().findViewById<TextView>(R.id.finNameValue),
                requireView().findViewById<TextView>(R.id.prepaidTrainingValue),
                requireView().findViewById<TextView>(R.id.breedingSalesValue),
                requireView().findViewById<TextView>(R.id.breedingBonusesValue)

            ),
            mTypeFaceManager.getTypeFace("Geogtq-Sb.otf"))

    }

    /**
     * Has no body, so calling it leaves the displayed figures unchanged.
     */
    fun onRefresh() {

    }

    /**
     * The toolbar is updated only when this fragment is the last back-stack entry under TAG, so a
     * fragment covered by another one does not overwrite the title.
     */
    override fun onResume() {
        super.onResume()

        if(isLastOnBackStack(TAG)) {

            showBackButton(true)
            // This reads the activeHorse value set in onViewCreated. Non-active horses and all
            // groups get the settlement_sheets_details title, and active horses get
            // settlement_sheet.
            if(!activeHorse)
                setToolbarTitle(getString(R.string.settlement_sheets_details))
            else
                setToolbarTitle(getString(R.string.settlement_sheet))

        }
    }


}
