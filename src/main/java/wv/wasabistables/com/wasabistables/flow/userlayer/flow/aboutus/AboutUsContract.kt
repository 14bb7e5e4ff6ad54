/*
 * Declares the About Us MVP contract: the presenter loads posts, and the view receives the list,
 * empty and progress states, photo previews, link opening and the request to show horses.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.aboutus

import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object AboutUsContract {

    interface Presenter : BaseMvpPresenter<View> {

        fun loadAboutUsPosts()

    }

    interface View : BaseMvpView {

        fun onNewsListLoaded(data: ArrayList<AboutUsItem>?)

        fun clearList()

        fun openPhotoPreview(images: List<String>, position: Int)

        fun openUrl(sourceUrl: String?)

        fun stopRefreshing()

        fun showEmptyView()

        fun hideEmptyView()

        fun showProgress()

        fun hideProgress()
        fun seeOurHorses()
    }

}
