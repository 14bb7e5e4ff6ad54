/*
 * Sorts News items by their datetime field, descending, so the later value comes first; equal
 * datetimes compare as 0 and keep no particular order.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.adapter

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News

object NewsDateComparator : Comparator<News> {


    // Orders news newest first
    override fun compare(left: News?, right: News?): Int {
        // Both items and both datetimes must be non-null, or `!!` throws a NullPointerException
        // during the sort.
        val dateOne = left!!.datetime!!
        val dateTwo = right!!.datetime!!
        return when {
            dateTwo < dateOne -> -1
            dateTwo == dateOne -> 0
            else -> 1
        }
    }
}
