package wv.wasabistables.com.wasabistables.common.extensions

/*
 * Property forms of texts that other files of this package give as functions. They stand in a
 * file of their own because a top-level `val fooStr` compiles to the same static `getFooStr()` as
 * the function `fun getFooStr()`.
 */

/** Status label of code 1 (see HorseStatusExt.kt). */
val availableStr: String get() = getAvailableStr()

/** Status label of code 2. */
val racingStr: String get() = getRacingStr()

/** Status label of code 6; also the HtmlLoaderFragment type that shows updates and stories. */
val broodmareStr: String get() = getBroodmareStr()

/** Status label of code 7. */
val inBroodmareStr: String get() = getInBroodmareStr()

/** Status label of code 8. */
val availableBroodmareStr: String get() = getAvailableBroodmareStr()

/** Status label of code 10. */
val deceasedStr: String get() = getDeceasedStr()

/** Status label of code 11. */
val availableYearlingStr: String get() = getAvailableYearlingStr()

/** Status label of code 12. */
val yearlingStr: String get() = getYearlingStr()

/** Status label of code 13. */
val availableIndividualFoalStr: String get() = getAvailableIndividualFoalStr()

/** Status label of code 14. */
val activeIndividualFoalStr: String get() = getActiveIndividualFoalStr()

/** Status label of code 15. */
val completedIndividualFoalStr: String get() = getCompletedIndividualFoalStr()

/** HtmlLoaderFragment type: the stories of a claimed horse, without updates. */
val claimStr: String = "claim"

/** HtmlLoaderFragment type: the stories of a horse, without updates. */
val updateStr: String = "update"

/** HtmlLoaderFragment type: the updates on a horse only. */
val updatesForHorsesStr: String = "updatesForHorses"

/** The percent sign, as [getPercentageChar] gives it. */
val percentageChar: String get() = getPercentageChar()
