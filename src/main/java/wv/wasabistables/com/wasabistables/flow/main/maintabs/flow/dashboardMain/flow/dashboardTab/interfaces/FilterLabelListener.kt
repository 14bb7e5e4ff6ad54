/*
 * Callbacks for updating the availability filter, filtering horses and clearing the list, each
 * passing a nullable fragment tag.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.dashboardMain.flow.dashboardTab.interfaces

import java.util.ArrayList

interface FilterLabelListener {
    fun updateFilters(availabilityList: ArrayList<Int>, fragmentTag: String?)
    fun filterHorses(fragmentTag: String?)
    fun clearHorsesList(fragmentTag: String?)
}
