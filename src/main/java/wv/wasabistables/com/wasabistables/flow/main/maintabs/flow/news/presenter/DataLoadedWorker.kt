/*
 * Turns the given races into video posts and, on first use, fills the presenter's horse and year
 * filter lists. It then hands the posts to DataLoadedUi through Anko's uiThread. Filling the
 * filters happens before that call, so the lists are ready when the UI step runs. The worker reads
 * the cached horses and changes the presenter's filter state, but it does not touch the view
 * itself.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import wv.wasabistables.com.wasabistables.common.extensions.getCachedHorses
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.model.Race

class DataLoadedWorker(private val presenter: NewsListPresenter, private val races: ArrayList<Race>) : (AnkoAsyncContext<NewsListPresenter>) -> Unit {

    override fun invoke(ctx: AnkoAsyncContext<NewsListPresenter>) {
        val news = ArrayList<NewsPost>()
        for (i in races.indices) {
            // Only races whose videoUrl passes this check become posts. For example, three races
            // with one blank videoUrl yield two posts. toString on a null horse name or id gives
            // the text "null".
            when (!isNullOrEmptyOrEqualsNull(races[i].videoUrl)) {
                true -> news.add(presenter.generatePost(
                        races[i].id.toString(),
                        races[i].title.toString(), "",
                        races[i].videoUrl.toString(),
                        races[i].horse?.name.toString(),
                        races[i].date.toString(),
                        races[i].horse?.id.toString(),
                        races[i].horse?.logoSmallImageResource.toString()))
                false -> {}
            }
        }

        // Fill the filter lists only once, before any filter has been chosen
        if (presenter.mYear.isEmpty() && presenter.mHorseName.isEmpty() && presenter.mHorseNames.isEmpty() && presenter.mYearList.isEmpty()) {
            // "All Horses" is always the first entry, followed by each cached horse name in cache
            // order. A null or empty cache leaves just "All Horses".
            presenter.addToFilterArrayHorseName("All Horses")
            val horses = getCachedHorses()
            if (horses != null) {
                if (horses.isNotEmpty()) {
                    for (i in horses.indices) presenter.addToFilterArrayHorseName(horses[i].name.toString())
                }

            }
            // The year filter is a fixed list: "All Years" followed by two hard-coded years.
            presenter.addToYearArrayRaceDate("All Years")
            presenter.addToYearArrayRaceDate("2017")
            presenter.addToYearArrayRaceDate("2018")

        }
        ctx.uiThread(DataLoadedUi(presenter, news))
    }
}
