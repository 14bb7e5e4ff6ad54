/*
 * Loads a horse's photos from the API and feeds them to the photos view. loadPhotos needs a horse
 * set through setHorse first. It fetches image resources and passes their medium URLs to
 * onDataLoaded, and for a broodmare it then calls loadFoalImages. loadFoalImages turns per-foal
 * groups into header and image rows for onFoalPhotosLoaded. loadGroupHorsesImages builds a
 * separate row list for a horse group, adding rows one at a time through addAdapterElement. Each
 * request shows progress first and hides it on success, on an unsuccessful response and in
 * doOnError; stream errors also reach GeneralErrorHandler.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.presenter

import java.util.ArrayList

import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.photoresources.PhotoResourceItem
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.photoresources.PhotoResourcesResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.imageresources.ImageResourceResponse
import wv.wasabistables.com.wasabistables.flow.horseprofile.imageresources.ImagesItem
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.InfoKeyValue
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.contract.PhotosContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.model.FoalPhoto
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.model.FoalPhotosResponse
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class PhotosPresenter : BaseMvpPresenterImpl<PhotosContract.View>(), PhotosContract.Presenter {
    private var mHorse: Horse? = null
    var lastFetchedHorseName: String = ""

    override fun setHorse(horse: Horse?) {
        mHorse = horse
    }

    override fun loadPhotos() {
        // With no horse or no id there is nothing to request, so the call returns before any
        // progress is shown.
        if (mHorse == null) return
        if (mHorse?.id == null) return

        mView?.showProgress()

        // Requests the horse's image resources using its id as a string.
        BaseApiManager.loadImageResources(mHorse?.id.toString())
            .doOnError { throwable ->
                mView?.showMessage(throwable.toString())
                mView?.hideProgress()
            }
            .subscribe({ response ->
                if (response.success) {
                    // A successful response with null or empty images counts as no photos: the
                    // empty view shows and parseData is skipped, so foal photos are not fetched
                    // even for a broodmare.
                    if (response.images.isNullOrEmpty()) {
                        mView?.showEmptyView()
                        mView?.hideProgress()
                    } else {
                        mView?.hideEmptyView()

                        mView?.hideProgress()

                        // Progress is hidden before parsing because parseData may start the foal
                        // request, which shows progress again.
                        parseData(response.images)
                    }
                } else {
                    // An unsuccessful response passes its errors through ErrorHandler and shows
                    // them as an error instead of the empty view.
                    mView?.showError(ErrorHandler.getResponseErrors(response.errors))
                    mView?.hideProgress()
                }
            }, GeneralErrorHandler(mView, false))
    }

    /**
     * Collects each item's medium URL and skips null items and null URLs, so three items with one
     * missing URL give two strings. The list is delivered even when it is empty.
     */
    private fun parseData(response: ArrayList<ImagesItem>?) {
        val images = ArrayList<String>()

        if (response != null) {
            for (item in response) {
                item?.mediumImageUrl?.let { images.add(it) }
            }
        }

        mView?.onDataLoaded(images)

        // Foal photos load only after the horse's own photos have been delivered, and only for a
        // broodmare.
        if (mHorse?.isBroodmare()!!) {
            loadFoalImages()
        }
    }

    private fun loadFoalImages() {
        if (mHorse == null) return
        if (mHorse?.id == null) return

        mView?.showProgress()

        BaseApiManager.foalImages(mHorse?.id.toString())
            .doOnError({ throwable ->
                mView?.showMessage(throwable.toString())
                mView?.hideProgress()
            })
            .subscribe({ response ->
                if (response.success) {
                    // On success the foal groups become rows before progress hides; an
                    // unsuccessful response only hides progress, with no message or empty view.
                    parseFoalImages(response.images)
                    mView?.hideProgress()
                } else {
                    mView?.hideProgress()
                }
            }, GeneralErrorHandler(mView, false))
    }

    /**
     * Builds the adapter for a group: one header for each horse that has photos, each followed by
     * that horse's photos. Horses A with 2 photos, B with none and C with 1 give the rows A, 2
     * photos, C and 1 photo.
     */
    fun loadGroupHorsesImages(group: HorseGroup) {
        // A group with no horses returns at once, leaving the existing rows and the progress state
        // unchanged.
        if (group.horses.isNullOrEmpty()) return

        mView?.showProgress()

        // Rows are cleared before the request, so earlier rows are not kept alongside the new
        // ones.
        mView?.cleanAdapter()

        BaseApiManager.loadPhotoResourcesGroup(group.id.toString())
            .doOnError { mView?.showMessage(it.toString())
                            mView?.hideProgress()
            }
            .subscribe({response ->
                if (response.success) {
                    val images = response.images
                    if (images != null && images.isNotEmpty()) {
                        mView?.hideEmptyView()
                        //photos of all horses, to tell whether any horse has one
                        val pendingList=ArrayList<PhotoResourceItem?>()
                        // images maps each horse id to that horse's photo list; the id is used to
                        // look up the header name.
                        for ((key, value) in images) {
                            if (!value.isNullOrEmpty()) {
                                //add header
                                var infoObj = InfoKeyValue()
                                infoObj.name = group.findHorseNameById(key)
                                infoObj.isHeader = true

                                mView?.addAdapterElement(infoObj)
                                //add photos to common list
                                value.forEachIndexed { index, ph ->pendingList.add(ph) }

                                value.forEachIndexed { index, photoResourceItem ->
                                    run {
                                        var infoObj = InfoKeyValue()
                                        infoObj.imageResource = photoResourceItem
                                        infoObj.isHeader = false
                                        infoObj.isStats = false
                                        infoObj.isGeneralHeader = false
                                        mView?.addAdapterElement(infoObj)
                                    }
                                }
                                //clean resources
                                value.clear()
                            }
                        }
                        // Reached with an empty pendingList only when every horse's list was null
                        // or empty. For example, two horses with empty lists add no rows, and the
                        // empty view is shown.
                        if (pendingList.isEmpty()) {
                            mView?.showEmptyView()
                        }
                        mView?.hideProgress()
                    } else {
                        // A null or empty map shows the empty view; progress is hidden by the call
                        // after the branches.
                        mView?.showEmptyView()

                    }

                } else {
                    mView?.hideProgress()
                    mView?.showEmptyView()
                }
                // Hides progress for every successful emission, whichever branch ran.
                mView?.hideProgress()
            },
                GeneralErrorHandler(mView, false)

            )
    }

    /**
     * Flattens foal groups into rows: each group gives a header named by its foal value, then one
     * row per image string. Unlike the group list, a header is added even when a foal has no
     * images, so foals with 2 and 0 images give a header, 2 image rows, then a header. A null list
     * delivers an empty list.
     */
    private fun parseFoalImages(images: List<FoalPhoto>?) {
        val response = ArrayList<InfoKeyValue>()

        if (images != null) {
            for (photo in images) {
                val headerObj = InfoKeyValue()
                headerObj.name = photo?.foal
                headerObj.isHeader = true

                response.add(headerObj)

                if (photo?.images != null) {
                    for (image in photo.images) {
                        val imageObj = InfoKeyValue()
                        imageObj.link = image
                        imageObj.isHeader = false
                        imageObj.isStats = false
                        imageObj.isGeneralHeader = false

                        response.add(imageObj)
                    }
                }
            }
        }

        mView?.onFoalPhotosLoaded(response)
    }

    /**
     * Hands the URL list and the tapped position straight to the view to open the preview.
     */
    fun loadPhotoPreview(data: ArrayList<String?>, adapterPosition: Int) {
        mView?.openPhotoPreview(data, adapterPosition)
    }
}
