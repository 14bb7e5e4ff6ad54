/*
 * Presenter for a horse profile screen. It holds the current Horse, refreshes it from the API and
 * drives the view's header, purchase button, group and owner sections, and tabs. Callers set the
 * horse with setHorse, and optionally showSS, before calling getHorseDetails. A successful
 * response replaces the horse, restores the earlier member share count, and runs setupContent.
 * setupContent builds the tab bar and pager only on its first run, which isFirstTime tracks.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.presenter

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.emptyString
import wv.wasabistables.com.wasabistables.common.extensions.availableIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.availableStr
import wv.wasabistables.com.wasabistables.common.extensions.availableYearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.availableBroodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.activeIndividualFoalStr
import wv.wasabistables.com.wasabistables.common.extensions.racingStr
import wv.wasabistables.com.wasabistables.common.extensions.yearlingStr
import wv.wasabistables.com.wasabistables.common.extensions.broodmareStr
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.flow.horseprofile.contract.HorseProfileContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class HorseProfilePresenter : BaseMvpPresenterImpl<HorseProfileContract.View>(), HorseProfileContract.Presenter {
    /**
     * Availability string from checkStatus, stored by setupContent and used there to pick which
     * tab and fragment set to build.
     */
    private var mStatus: String? = null
    /**
     * Starts as the horse passed to setHorse and is replaced by the response horse after each
     * successful refresh.
     */
    var mHorse: Horse? = null


    /**
     * When true, a successful refresh ends by asking the view to select its fin tab.
     */
    var mShowSS: Boolean = false
    /**
     * Makes the tab and pager setup run once per presenter; later refreshes update the header and
     * button but keep the existing tabs.
     */
    private var isFirstTime = true

    override fun showSS(showSS: Boolean) {
        this.mShowSS = showSS
    }

    override fun setHorse(horse: Horse?) {
        mHorse = horse
    }

    fun getHorseDetails() {
        mView?.showProgress()
        mHorse?.id
        // The doOnError side effect hides progress and shows the raw exception text. The error
        // then still reaches the GeneralErrorHandler passed to subscribe.
        BaseApiManager.horseDetails(mHorse?.id.toString())
                .doOnError { e ->
                    mView?.hideProgress()
                    mView?.showMessage(e.toString())
                }
                .subscribe (
                        { response ->
                            if (response.success) {
                                // With a successful response but no horse, this block is skipped
                                // and the group handling below works on the previously held horse.
                                if (response.horse != null) {
                                    // Keep the member shares known before the refresh
                                    var memberShares: Int? = null
                                    // The response horse brings its own group object, so a count
                                    // set earlier through setMemberOfHorseShares would be lost.
                                    // For example, a local 3 survives a response that carries 0.
                                    if (mHorse?.group?.memberShares != null) {
                                        memberShares = mHorse?.group?.memberShares
                                    }

                                    mHorse = response.horse

                                    // The saved count is restored only if the new horse has a
                                    // group; otherwise it is dropped.
                                    if (mHorse?.group != null && memberShares != null) {
                                        mHorse?.group?.memberShares = memberShares
                                    }

                                    // Nothing is shown in the header unless memberPercentage is
                                    // present. setupContent below calls setupHeaderView again with
                                    // the medium logo and the stored status, so its values are the
                                    // ones that remain.
                                    val percentage = mHorse?.memberPercentage
                                    if (percentage != null) {
                                        mView?.setupHeaderView(
                                            mHorse?.name, mHorse?.logo, emptyString(),
                                            checkStatus(),
                                            mHorse?.clubMemberPrice,
                                            mHorse?.availablePercent,
                                            percentage,
                                            mHorse!!
                                        )
                                    }

                                    // Each of the three plain "available" states shows the button.
                                    // An available broodmare shows it only when memberPercentage
                                    // is 0.0 or null; with 12.5, neither show nor hide is called
                                    // and the button keeps its earlier state. Any other status
                                    // hides it.
                                    if (getHorseAvailability(mHorse?.available) == availableStr) {
                                        mView?.setupPurchaseButton(true)
                                    } else if (getHorseAvailability(mHorse?.available) == availableIndividualFoalStr) {
                                        mView?.setupPurchaseButton(true)
                                    } else if (getHorseAvailability(mHorse?.available) == availableYearlingStr) {
                                        mView?.setupPurchaseButton(true)
                                    } else if (getHorseAvailability(mHorse?.available) == availableBroodmareStr) {
                                        if (mHorse?.memberPercentage == 0.0 || mHorse?.memberPercentage == null) {
                                            mView?.setupPurchaseButton(true)
                                        }
                                    } else {
                                        mView?.hidePurchaseButton()
                                    }

                                    // Repeats the button and header logic, and on its first call
                                    // builds the tabs for the new horse's status.
                                    this.setupContent()
                                    mView?.updateOthersViews(response.horse)

                                    if (mShowSS) {
                                        mView?.selectFinTab()
                                    }
                                }

                                // Group horses override the individual layout: club price and
                                // percent are hidden, and the header is set last with the plain
                                // logo.
                                if (mHorse != null && mHorse!!.isFromGroup()) {
                                    val horseGroup = mHorse?.group
                                    if (horseGroup != null) {
                                        mView?.updateHorseGroupName(mHorse?.group?.name)
                                        mView?.hideClubPrice()
                                        mView?.hidePercentAvailable()
                                        // The owner layout appears only for a positive share
                                        // count. The later !! relies on the group just checked
                                        // being non-null.
                                        if (horseGroup.memberShares > 0) {
                                            mView?.showOwnerLayout(mHorse?.group?.memberShares!!, mHorse?.group?.name)
                                        }
                                        // The checks run in order. If the group is in none of the
                                        // three states, the purchase button keeps whatever the
                                        // individual logic set.
                                        if (horseGroup.isAvailable()) {
                                            mView?.groupPurchaseButton(mHorse?.group?.name)
                                        } else if (horseGroup.isActiveState()) {
                                            mView?.hidePurchaseButton()
                                        } else if (horseGroup.isInactive()) {
                                            mView?.hidePurchaseButton()
                                        }
                                        val percentage = mHorse?.memberPercentage
                                        if (percentage != null) {
                                            mView?.setupHeaderView(
                                                mHorse?.name,
                                                mHorse?.logo, emptyString(),
                                                checkStatus(),
                                                mHorse?.clubMemberPrice,
                                                mHorse?.availablePercent,
                                                percentage,
                                                mHorse!!
                                            )
                                        }
                                    }
                                }

                                // On the success path, progress is hidden only after every view
                                // update.
                                mView?.hideProgress()
                            } else {
                                mView?.hideProgress()
                                // A response with success false shows the parsed server errors
                                // instead of updating the screen.
                                mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                            }
                        },
                        GeneralErrorHandler(mView, false)
                )
    }

    /**
     * Does nothing while no horse is held.
     */
    override fun setupContent() {
        if (mHorse != null) {
            mStatus = checkStatus()

            // Check button type
            if (getHorseAvailability(mHorse?.available) == availableIndividualFoalStr) {
                mView?.setupPurchaseButton(true)
            } else if (getHorseAvailability(mHorse?.available) == availableStr) {
                mView?.setupPurchaseButton(true)
            } else if (getHorseAvailability(mHorse?.available) == availableYearlingStr) {
                mView?.setupPurchaseButton(true)
            } else if (getHorseAvailability(mHorse?.available) == availableBroodmareStr) {
                if (mHorse?.memberPercentage == 0.0 || mHorse?.memberPercentage == null) {
                    mView?.setupPurchaseButton(true)
                }
            } else {
                mView?.hidePurchaseButton()
            }

            val percentage = mHorse?.memberPercentage
            if (percentage != null) {
                mView?.setupHeaderView(
                    mHorse?.name, mHorse?.getLogoMediumImageResource(),
                    "", mStatus, mHorse?.clubMemberPrice, mHorse?.availablePercent,
                    percentage, mHorse!!
                )
            }

            // Available, available yearling, available broodmare and broodmare get the
            // available-with-details tabs. Racing, yearling and active individual foal get the
            // racing tabs. Available individual foal gets the foal set, and any other status gets
            // the others set. The page count is the fragment list's size, and a null list from the
            // view skips that call.
            if (isFirstTime) {
                if (mStatus == availableStr) {
                    mView?.getTabTitlesForAvailableWithDetails(mHorse!!)?.let {
                        mView?.setupTabs(
                            it
                        )
                    }
                    mView?.getFragmentsForAvailableWithDetails(mHorse!!)?.let {
                        mView?.setupViewPager(
                            it,
                            it.size
                        )
                    }
                } else if (mStatus == availableYearlingStr) {
                    mView?.getTabTitlesForAvailableWithDetails(mHorse!!)?.let {
                        mView?.setupTabs(
                            it
                        )
                    }
                    mView?.getFragmentsForAvailableWithDetails(mHorse!!)?.let {
                        mView?.setupViewPager(
                            it,
                            it.size
                        )
                    }
                } else if (mStatus == availableBroodmareStr) {
                    mView?.getTabTitlesForAvailableWithDetails(mHorse!!)?.let {
                        mView?.setupTabs(
                            it
                        )
                    }
                    mView?.getFragmentsForAvailableWithDetails(mHorse!!)?.let {
                        mView?.setupViewPager(
                            it,
                            it.size
                        )
                    }
                } else if (mStatus == racingStr) {
                    mView?.getTabTitlesForRacing(mHorse)?.let { mView?.setupTabs(it) }
                    mView?.getFragmentsForRacing(mHorse)?.let { mView?.setupViewPager(it, it.size) }
                } else if (mStatus == yearlingStr) {
                    mView?.getTabTitlesForRacing(mHorse)?.let { mView?.setupTabs(it) }
                    mView?.getFragmentsForRacing(mHorse)?.let { mView?.setupViewPager(it, it.size) }
                } else if (mStatus == broodmareStr) {
                    if (mHorse != null) {
                        mView?.getTabTitlesForAvailableWithDetails(mHorse!!)?.let {
                            mView?.setupTabs(
                                it
                            )
                        }
                        mView?.getFragmentsForAvailableWithDetails(mHorse!!)?.let {
                            mView?.setupViewPager(
                                it,
                                it.size
                            )
                        }
                    }
                } else if (mStatus == availableIndividualFoalStr) {
                    if (mHorse != null) {
                        mView?.getTabTitlesForAvailableFoalWithDetails(mHorse!!)?.let {
                            mView?.setupTabs(
                                it
                            )
                        }
                        mView?.getFragmentsForAvailableFoalWithDetails(
                            mHorse!!
                        )?.let { mView?.setupViewPager(it, it.size) }
                    }
                } else if (mStatus == activeIndividualFoalStr) {
                    if (mHorse != null) {
                        mView?.getTabTitlesForRacing(mHorse!!)?.let { mView?.setupTabs(it) }
                        mView?.getFragmentsForRacing(mHorse!!)
                            ?.let { mView?.setupViewPager(it, it.size) }
                    }
                } else {
                    mView?.getTabTitlesForOthers(mHorse)?.let { mView?.setupTabs(it) }
                    mView?.getFragmentsForOthers(mHorse)?.let { mView?.setupViewPager(it, it.size) }
                }

                // Cleared even when the view returned no lists, so tab setup is not retried on
                // later refreshes.
                isFirstTime = false
            }
        }
    }

    /**
     * Maps the raw available value to one of the status strings that setupContent and
     * getHorseDetails compare against.
     */
    fun checkStatus(): String? {
        return getHorseAvailability(mHorse?.available)
    }

    /**
     * Passes the currently held horse, which may still be null.
     */
    fun loadBuyHorseActivity() {
        mView?.loadBuyHorseActivity(mHorse)
    }

    /**
     * Zero or negative counts are ignored. A positive count is stored on the group, if there is
     * one, and the owner layout is shown even without a group, with a null name. The stored count
     * is carried across the next refresh by getHorseDetails.
     */
    fun setMemberOfHorseShares(memberShares: Int) {
        if (memberShares != 0 && memberShares > 0) {
            mHorse?.group?.memberShares = memberShares
            mView?.showOwnerLayout(memberShares, mHorse?.group?.name)
        }
    }
}
