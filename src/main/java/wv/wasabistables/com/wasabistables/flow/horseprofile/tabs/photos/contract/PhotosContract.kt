/*
 * Declares what the horse photos tab's view and presenter must support. The presenter receives a
 * horse through setHorse and loads photos for it. It drives the view through progress, empty-view,
 * loaded-data, foal-photo and adapter-row callbacks, and it can open a photo preview at a
 * position.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.contract

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.InfoKeyValue
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenter
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpView

object PhotosContract {
    interface View : BaseMvpView {
        fun showProgress()

        fun hideProgress()

        fun onDataLoaded(images: ArrayList<String>)

        fun openPhotoPreview(data: ArrayList<String?>, adapterPosition: Int)

        fun onFoalPhotosLoaded(result: ArrayList<InfoKeyValue>)

        fun addAdapterElement(item: InfoKeyValue)

        fun cleanAdapter()

        fun showEmptyView()

        fun hideEmptyView()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadPhotos()

        fun setHorse(horse: Horse?)
    }
}
