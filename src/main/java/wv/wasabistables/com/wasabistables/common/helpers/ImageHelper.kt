/*
 * Loads remote images into ImageViews with Picasso and keeps an optional progress spinner in step
 * with each load. Each method first returns without doing anything when the URL is null or empty
 * or the view is null. Otherwise it shows the spinner and asks Picasso for the image from its
 * local cache only. When that attempt reports an error, a second request without that restriction
 * runs. The callbacks of both stages hide the spinner, whether the image arrives or not. The
 * methods differ in placeholder and error images, in pinch zoom, and in bitmap format.
 */
package wv.wasabistables.com.wasabistables.common.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import uk.co.senab.photoview.PhotoViewAttacher

import wv.wasabistables.com.wasabistables.R

/**
 * As a Kotlin object this is one shared instance with no fields; all per-load state lives in the
 * callback objects each call creates.
 */
object ImageHelper {

    fun load(context: Context, url: String?, imageView: ImageView?, placeHolder: Drawable?, progressBar: ProgressBar?) {
        // TextUtils.isEmpty is true for both null and "", so this one test covers both cases
        // before any Picasso work starts.
        if (!TextUtils.isEmpty(url) && imageView != null) {
            // Only a GONE spinner is turned visible; one that is INVISIBLE stays hidden for the
            // whole load.
            if (progressBar != null && progressBar.visibility == View.GONE) {
                progressBar.visibility = View.VISIBLE
            }

            if (!TextUtils.isEmpty(url)) {
                // Try the offline cache first and fall back to a normal load on a miss
                Picasso.with(context)
                        .load(url)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(imageView, object : Callback {
                            // Reached on a cache hit, in which case no second request is made.
                            override fun onSuccess() {
                                progressBar?.visibility = View.GONE
                            }

                            // Runs when the cache-only request fails, for example on a cache miss,
                            // and starts the second stage from inside this callback.
                            override fun onError() {
                                // Without networkPolicy this request uses Picasso's normal policy
                                // and may fetch from the network; error() attaches placeHolder
                                // only to this second stage, so it is never shown after the cache
                                // stage alone fails.
                                Picasso.with(context)
                                        .load(url)
                                        .error(placeHolder)
                                        .into(imageView, object : Callback {
                                            override fun onSuccess() {
                                                if (progressBar != null) {
                                                    progressBar.visibility = View.GONE
                                                }
                                            }

                                            // The spinner is hidden on final failure too, leaving
                                            // the placeHolder set by error() as the visible
                                            // result.
                                            override fun onError() {
                                                if (progressBar != null) {
                                                    progressBar.visibility = View.GONE
                                                }
                                            }
                                        })
                            }
                        })
            }
        }
    }

    /**
     * Same two-stage flow as load(), but neither request sets an error image, so this method
     * supplies no image of its own when both stages fail.
     */
    fun loadWithoutPlaceHolder(context: Context, url: String?, imageView: ImageView?, progressBar: ProgressBar?) {
        if (!TextUtils.isEmpty(url) && imageView != null) {
            if (progressBar != null && progressBar.visibility == View.GONE) {
                progressBar.visibility = View.VISIBLE
            }

            Picasso.with(context)
                    .load(url)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView, object : Callback {
                        override fun onSuccess() {
                            progressBar?.visibility = View.GONE
                        }

                        override fun onError() {
                            Picasso.with(context)
                                    .load(url)
                                    .into(imageView, object : Callback {
                                        override fun onSuccess() {
                                            if (progressBar != null) {
                                                progressBar.visibility = View.GONE
                                            }
                                        }

                                        override fun onError() {
                                            if (progressBar != null) {
                                                progressBar.visibility = View.GONE
                                            }
                                        }
                                    })
                        }
                    })
        }
    }

    /**
     * Both stages show R.drawable.ic_camera_w_back while loading, and a successful load gets a
     * PhotoViewAttacher so the image can be pinched and panned.
     */
    fun loadFullSizePreviewWithZoom(context: Context, url: String?, imageView: ImageView?, progressBar: ProgressBar?) {
        if (!TextUtils.isEmpty(url) && imageView != null) {

            if (progressBar != null && progressBar.visibility == View.GONE) {
                progressBar.visibility = View.VISIBLE
            }

            Picasso.with(context)
                    .load(url)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.ic_camera_w_back)
                    .into(imageView, object : Callback {
                        // This field belongs to the outer callback, so the nested fallback
                        // callback reads and writes the same field; it starts null on every call
                        // because each call builds a new callback.
                        internal var attacher: PhotoViewAttacher? = null

                        override fun onSuccess() {
                            if (progressBar != null) {
                                // The background is cleared only when a progressBar was passed,
                                // because both steps sit under the same null check; without a
                                // spinner any background remains behind the image.
                                imageView.background = null
                                progressBar.visibility = View.GONE
                            }

                            // Refresh the zoom attacher if present, otherwise attach one
                            if (attacher != null) {
                                attacher?.update()

                            } else {
                                // PhotoViewAttacher takes over the ImageView's touch handling and
                                // image matrix to give zoom; calling update() instead on an
                                // existing one makes it recompute for the newly set drawable.
                                attacher = PhotoViewAttacher(imageView)
                            }
                        }

                        override fun onError() {
                            // The fallback keeps the camera placeholder but, like the cache stage,
                            // sets no error image.
                            Picasso.with(context)
                                    .load(url)
                                    .placeholder(R.drawable.ic_camera_w_back)
                                    .into(imageView, object : Callback {
                                        override fun onSuccess() {
                                            if (progressBar != null) {
                                                progressBar.visibility = View.GONE
                                                imageView.background = null
                                            }

                                            // Uses the outer callback's attacher field, so
                                            // whichever stage succeeds, at most one attacher per
                                            // call is created.
                                            if (attacher != null) {
                                                attacher?.update()
                                            } else {
                                                attacher = PhotoViewAttacher(imageView)
                                            }
                                        }

                                        // On final failure the spinner and background are handled
                                        // as on success, but no attacher is created, so the view
                                        // cannot be zoomed.
                                        override fun onError() {
                                            if (progressBar != null) {
                                                progressBar.visibility = View.GONE
                                                imageView.background = null
                                            }
                                        }
                                    })
                        }
                    })
        }
    }

    /**
     * Unlike the other methods, url is non-null here, so only the empty string needs the isEmpty
     * check.
     */
    fun loadForVideo(context: Context, url: String, imageView: ImageView?, progressBar: ProgressBar?) {
        if (!TextUtils.isEmpty(url) && imageView != null) {
            if (progressBar != null && progressBar.visibility == View.GONE) {
                progressBar.visibility = View.VISIBLE
            }
            // RGB_565 uses 2 bytes per pixel with no alpha, against 4 for ARGB_8888: a 1280×720
            // frame takes 1,843,200 bytes instead of 3,686,400. This config is set only on the
            // cache-only request.
            Picasso.with(context)
                    .load(url)
                    .config(Bitmap.Config.RGB_565)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView, object : Callback {
                        override fun onSuccess() {
                            progressBar?.visibility = View.GONE
                        }

                        override fun onError() {
                            // The network fallback sets no config, so it decodes in Picasso's
                            // default format, and like the first stage it has no error image.
                            Picasso.with(context)
                                    .load(url)
                                    .into(imageView, object : Callback {
                                        override fun onSuccess() {
                                            if (progressBar != null) {
                                                progressBar.visibility = View.GONE
                                            }
                                        }

                                        override fun onError() {
                                            if (progressBar != null) {
                                                progressBar.visibility = View.GONE
                                            }
                                        }
                                    })
                        }
                    })
        }
    }

}
