/*
 * Converts a general-feed response into News items inside an Anko async block, then posts at most
 * one UI update back through uiThread. Each non-null post is mapped field by field. If the post's
 * first video has a recognised video URL, it becomes a VideoIg whose thumbnail is picked from the
 * post's images, and the other images become gallery Image entries. Which update runs depends on
 * whether posts is null or empty and on the page number. The update classes read back this task's
 * presenter and newsList rather than their own argument.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

import wv.wasabistables.com.wasabistables.common.extensions.convertKastulDate
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.image.Image
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo.StandardResolution
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo.VideoIg
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.response.ResponseGeneralFeedNews

/**
 * Holds the presenter whose view gets updated, the raw response, the list that parsed items are
 * appended to, and the requested page. The list belongs to the caller and is read again by the UI
 * updates; a null page or one below 1 means an empty response posts no update.
 */
internal class ParseGeneralFeedTask(
        val presenter: NewsListPresenter,
        val response: ResponseGeneralFeedNews,
        val newsList: ArrayList<News>,
        val page: Int?
): (AnkoAsyncContext<NewsListPresenter>) -> Unit {
    override fun invoke(task: AnkoAsyncContext<NewsListPresenter>) {
        // A null posts field and an empty one are handled differently: null goes to
        // NoPostsUiUpdate, while an empty list is decided by page.
        if (response.posts != null) {
            if (response.posts?.isNotEmpty()!!) {
                response.posts.forEachIndexed { index, posts ->
                    val news = News()
                    if (posts != null) {
                        news.id = posts.feedPostId?.toString()
                        news.postAuthor = posts.authorFullname
                        // When both are present, accountName wins because it is written second; if
                        // neither is present, authorNickName keeps its News default.
                        if (posts.authorNickname != null) {
                            news.authorNickName = posts.authorNickname
                        }
                        if (posts.accountName != null) {
                            news.authorNickName = posts.accountName
                        }
                        news.postAuthorLogo = posts.authorLogoUrl
                        if (!posts.createdDate.isNullOrEmpty()) {
                            // createdDate feeds both createdAt and datetime through the same
                            // conversion.
                            val tempStringSplited =convertKastulDate(posts.createdDate!!)
                            news.createdAt = tempStringSplited
                        }
                        if (!posts.createdDate.isNullOrEmpty()) {
                            val tempStringSplited = convertKastulDate(posts.createdDate!!)
                            news.datetime = tempStringSplited
                        }
                        if (!posts.modifiedDate.isNullOrEmpty()) {
                            val tempStringSplited = convertKastulDate(posts.modifiedDate!!)
                            news.updatedAt = tempStringSplited
                        }
                        if (!posts.date.isNullOrEmpty()){
                            news.postedOn = posts.date
                        }
                        if (posts.url != null){
                            news.urlPreview = posts.url
                        }
                        // Only an empty string or "twitter" is copied; any other source, or null,
                        // leaves news.source at its default.
                        when (posts.source) {
                            "" -> news.source = ""
                            "twitter" -> news.source = "twitter"
                        }
                        news.text = posts.text
                        //if videos list is not empty
                        if (posts.videos != null && posts.videos.isNotEmpty()) {
                            val listOfImages: ArrayList<Image> = ArrayList()
                            // Only the first video is examined. Its medium URL is preferred, and
                            // the large URL is tried only when the medium URL is null, so a
                            // non-null medium URL that fails the video check yields no video at
                            // all.
                            posts.videos.let {
                                if (posts.videos[0]?.medium?.url != null) {
                                    val url = posts.videos[0]?.medium?.url!!
                                    // A URL counts as video if it contains any listed marker; for
                                    // example "clip.mp4" passes through ".mp4".
                                    if (url.contains(".mp4") || url.contains("youtube") || url.contains("vimeo") || url.contains("youtu.be") || url.contains("tweet_video")) {
                                        val mVideoIg: VideoIg = VideoIg()
                                        val standardResolution = StandardResolution()
                                        standardResolution.url = posts.videos[0]?.medium?.url!!
                                        // Each image with a medium URL is sorted: a URL containing
                                        // "thumb" becomes the thumbnail, and so does one whose
                                        // idFromSource equals the video's. One where either id is
                                        // null becomes a gallery Image, and one with two differing
                                        // ids is dropped. A later match overwrites an earlier
                                        // thumbnail.
                                        posts.images?.let { images ->
                                            for (imageIndex in 0..images.size-1) {
                                                val imageUrl = images[imageIndex]?.medium?.url
                                                if (imageUrl != null) {
                                                    if (imageUrl.contains("thumb")) {
                                                        standardResolution.thumbnail = imageUrl
                                                    } else if (posts.videos[0]?.idFromSource != null && images[imageIndex]?.idFromSource != null) {
                                                        // an image sharing the video's source id serves as its thumbnail; others are skipped
                                                        if (posts.videos[0]?.idFromSource == images[imageIndex]?.idFromSource) {
                                                            standardResolution.thumbnail = imageUrl
                                                        }
                                                    } else {
                                                        // Gallery ids are "j" plus the image's position, so
                                                        // the third image becomes "j2".
                                                        listOfImages.add(Image("j"+imageIndex,null,imageUrl,null))
                                                    }
                                                }
                                            }
                                        }
                                        //add the thumb video
                                        mVideoIg.standardResolution = standardResolution
                                        //add all videos to the model
                                        news.videoIg = mVideoIg
                                    }
                                } else if (posts.videos[0]?.large?.url != null) {
                                    val url = posts.videos[0]?.large?.url!!
                                    if (url.contains(".mp4") || url.contains("youtube") || url.contains("vimeo") || url.contains("youtu.be") || url.contains("tweet_video")) {
                                        val mVideoIg: VideoIg = VideoIg()
                                        val standardResolution = StandardResolution()
                                        posts.images?.let { images ->
                                            for (i in 0..images.size-1) {
                                                val imageUrl = images[i]?.medium?.url
                                                if (imageUrl != null) {
                                                    if (imageUrl.contains("thumb")) {
                                                        standardResolution.thumbnail = imageUrl
                                                    } else if (posts.videos[0]?.idFromSource != null && images[i]?.idFromSource != null) {
                                                        // an image sharing the video's source id serves as its thumbnail; others are skipped
                                                        if (posts.videos[0]?.idFromSource == images[i]?.idFromSource) {
                                                            standardResolution.thumbnail = imageUrl
                                                        }
                                                    } else {
                                                        listOfImages.add(Image("j"+i,null,imageUrl,null))
                                                    }
                                                }
                                            }
                                        }
                                        standardResolution.url = posts.videos[0]?.large?.url!!
                                        mVideoIg.standardResolution = standardResolution
                                        news.videoIg = mVideoIg
                                    }
                                }
                            }
                            // Set whenever videos is non-empty, even when no video was recognised,
                            // in which case the list stays empty.
                            news.images = listOfImages
                        } else if (posts.images != null && posts.images.isNotEmpty()) {
                            val listOfImages: ArrayList<Image> = ArrayList()
                            posts.images.let {
                                for(postImage in 0..posts.images.size-1) {
                                    val imageUrl = posts.images[postImage]?.medium?.url
                                    if (imageUrl != null && !imageUrl.contains("thumb")) {
                                        listOfImages.add(Image("j" + postImage, null, imageUrl, null))
                                    }
                                }
                            }
                            news.images = listOfImages
                        }

                        // Null posts are skipped entirely, so newsList can stay empty even when
                        // posts is not.
                        newsList.add(news)
                    }
                }
                // Anko runs the update on the main thread; because the update reads newsList, this
                // must come after the loop.
                task.uiThread(NewsListUiUpdate(this))
            } else {
                // Empty posts: page 1 shows the empty view, later pages only end paging, and a
                // null or non-positive page posts nothing, leaving refreshing as it was.
                if (page != null) {
                    if (page == 1) {
                        task.uiThread(NoItemsOnFirstPageUiUpdate(this))
                    } else if (page!! > 1) {
                        task.uiThread { presenter.mView?.hasLoadedAllItems(true) }
                    }
                }
            }
        } else {
            // No posts field at all: show the empty view without touching paging state.
            task.uiThread(NoPostsUiUpdate(this))
        }
    }
}
