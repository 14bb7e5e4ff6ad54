/*
 * Defines the MVP contract for the news list screen. The View lists what the presenter can drive:
 * refresh and pagination stops, progress and empty views, list contents, page and max-id markers,
 * the search keyword, and navigation to URLs, Twitter accounts, search, horse profiles and photo
 * previews. The Presenter adds filter setup, an optional ad post and loaders for several fixed
 * content pages.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.contract

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object NewsListContract {

    interface View : BaseMvpView {

        fun stopRefreshing()

        fun stopPagination()

        /**
         * The list parameter is nullable, so implementations must handle null as well as an empty
         * list.
         */
        fun onNewsListLoaded(data: ArrayList<News>?)

        fun showProgress()

        fun hideProgress()

        fun addElement(news: News)

        fun clearList()

        fun updatePage(page: Int)

        /**
         * Takes a nullable id, so a null marker can be passed through.
         */
        fun updateMaxId(id: String?)

        fun setKeyword(keyword: String?)

        fun scrollToFirstItem()

        fun setEmptyListMessageWithKeyword(keyword: String)

        fun hasLoadedAllItems(hasLoadedAllItems: Boolean)

        fun openUrl(sourceUrl: String?)

        fun openTwitterAccount(username: String?)

        fun openSearch(keyword: String?)

        fun openHorseProfile(horse: Horse)

        fun loadInviteMember()

        fun showEmptyView()

        fun hideEmptyView()

        fun mixNews()

        fun openPhotoPreview(photosList: List<String>, position: Int)
    }

    interface Presenter : BaseMvpPresenter<View> {

        fun setParamsOfFilter(year: String, name: String)

        /**
         * The return type is nullable, so callers must allow for there being no ad post.
         */
        fun getAdNewsPost(): News?

        fun loadAboutUsPosts()

        fun loadBenefitsOfClub()

        fun loadInviteMembersPage()

        fun loadBroodmareMech()

        fun loadRaceHorseMech()
    }
}
