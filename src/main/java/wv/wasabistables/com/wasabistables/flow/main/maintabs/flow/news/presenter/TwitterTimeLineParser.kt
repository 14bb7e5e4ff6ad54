/*
 * Converts a list of tweets into News items on a background task and hands the result back on the
 * UI thread. An instance is itself a function over an Anko async context, so it is passed as the
 * body of that task. Each tweet gets its author, time and text, plus at most one video or a list
 * of images. Media is picked by checking extended media first, then plain media, then the first
 * link, with a final image-only fallback. The collected list goes to
 * ParseTwitterTimelineResultLambda, while null or empty input goes to
 * ParseTwitterTimelineEmptyLambda instead.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import com.twitter.sdk.android.core.models.Tweet

import java.util.ArrayList
import java.util.Date

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.image.Image
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo.StandardResolution
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo.VideoIg

/**
 * Holds the presenter that supplies the placeholder thumbnail and the view to stop refreshing,
 * plus the tweets to convert.
 */
class TwitterTimeLineParser(val presenter: NewsListPresenter, val data: List<Tweet>?, val sort: Boolean) : (AnkoAsyncContext<NewsListPresenter>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<NewsListPresenter>) {
        // Null and empty input take the same route: no News is built and only the empty-result
        // callback runs.
        if (data != null && data.isNotEmpty()) {
            val list = ArrayList<News>()
            try {
                for (i in data.indices) {
                    val news = News()
                    news.id = data[i].id.toString()
                    news.postAuthor = data[i].user?.name
                    news.postAuthorLogo = data[i].user?.profileImageUrl
                    // The tweet's created-at string is parsed with the Date string constructor,
                    // and the item stores epoch milliseconds.
                    news.datetime = Date(data[i].createdAt).time
                    news.source = "twitter"
                    news.text = data[i].text
                    if (data[i].extendedEntities != null) {
                        if (data[i].extendedEntities.media != null && data[i].extendedEntities.media.isNotEmpty()) {
                            // Only the first media entity of a tweet is considered, even when
                            // several are attached.
                            val mediaEntity = data[i].extendedEntities.media?.get(0)

                            if (mediaEntity?.type == "video" && mediaEntity.mediaUrl != null) {
                                val videoIg = VideoIg()
                                val resolution = StandardResolution()
                                // The thumbnail is set before a playable URL is known, but the
                                // video is attached to the item only if the variant URL below
                                // qualifies.
                                resolution.thumbnail = mediaEntity.mediaUrl

                                if (mediaEntity.videoInfo != null && mediaEntity.videoInfo.variants != null && mediaEntity.videoInfo.variants.isNotEmpty()) {
                                    // Only the first video variant's URL is tested; later variants
                                    // are ignored.
                                    val url = mediaEntity.videoInfo.variants?.get(0)?.url

                                    if (url != null) {
                                        if (url.contains("mp4") || url.contains("youtube") || url.contains("vimeo") || url.contains("youtu.be") || url.contains("tweet_video")) {
                                            // YouTube links are turned into their embeddable form
                                            var cleanedUrl = url
                                            cleanedUrl = if (cleanedUrl.contains("watch?v=")) {
                                                cleanedUrl.replace("watch?v=", "embed/")
                                            } else if (cleanedUrl.contains("youtu.be")) {
                                                cleanedUrl.replace("youtu.be/", "www.youtube.com/embed/")
                                            } else {
                                                cleanedUrl
                                            }
                                            resolution.url = cleanedUrl
                                            videoIg.standardResolution = resolution
                                            news.videoIg = videoIg
                                        }
                                    }
                                }
                            }
                        }
                    } else if (data[i].entities?.media?.isNotEmpty() as Boolean) {
                        // This branch is reached only when the tweet has no extended entities, and
                        // it looks at the first plain media URL.
                        val mediaEntity = data[i]?.entities?.media?.get(0)
                        if (mediaEntity?.mediaUrl != null) {
                            val url = mediaEntity.mediaUrl
                            // Since && binds tighter than ||, the last test means "tweet_video but
                            // not tweet_video_thumb". So ".../tweet_video_thumb/x.jpg" is not
                            // treated as a video and falls to the jpg branch as an image.
                            if (url?.contains("mp4")!! || url?.contains("youtube")!! || url?.contains("vimeo")!! || url?.contains("youtu.be")!! || !url?.contains("tweet_video_thumb")!! && url?.contains("tweet_video")!!) {
                                val videoIg = VideoIg()
                                val resolution = StandardResolution()
                                resolution.url = url
                                // The tweet gives no thumbnail here, so the presenter's
                                // placeholder link is used.
                                resolution.thumbnail = presenter.getPlaceHolderLink()
                                videoIg.standardResolution = resolution
                                news.videoIg = videoIg
                            } else if (url?.contains("jpg")!!) {
                                val imageList = ArrayList<Image>()
                                imageList.add(Image("j", null, url, null))
                                news.images = imageList
                            }
                        }
                    } else if (data[i].entities?.urls?.isNotEmpty() as Boolean) {
                        // The first URL entity's expanded URL is classified with the same video
                        // and jpg rules as the media branch above.
                        val entityUrl = data[i]?.entities?.urls?.get(0)?.expandedUrl
                        if (entityUrl != null) {
                            if (entityUrl.contains("mp4") || entityUrl.contains("youtube") || entityUrl.contains("vimeo") || entityUrl.contains("youtu.be") || !entityUrl.contains("tweet_video_thumb") && entityUrl.contains("tweet_video")) {
                                val videoIg = VideoIg()
                                val resolution = StandardResolution()
                                resolution.url = entityUrl
                                resolution.thumbnail = presenter.getPlaceHolderLink()
                                videoIg.standardResolution = resolution
                                news.videoIg = videoIg
                            } else if (entityUrl.contains("jpg")) {
                                val imageList = ArrayList<Image>()
                                imageList.add(Image("j", null, entityUrl, null))
                                news.images = imageList
                            }
                        }
                    } else if (data[i].entities?.media?.isNotEmpty() as Boolean) {
                        val imageList = ArrayList<Image>()
                        for (j in data[i].entities?.media?.indices!!) {
                            val imageUrl = data[i]?.entities?.media?.get(j)?.mediaUrlHttps
                            if (imageUrl != null)
                                imageList.add(Image("j$j", null, imageUrl, null))
                        }
                        news.images = imageList
                    }
                    // This fallback runs when the branches above attached neither a video nor any
                    // image, for example a media URL that matched neither the video patterns nor
                    // "jpg".
                    if (news.videoIg == null && news.images.isEmpty()) {
                        if (data[i].entities?.media?.isNotEmpty() as Boolean) {
                            val imageList = ArrayList<Image>()
                            for (j in data[i].entities?.media?.indices!!) {
                                val imageUrl = data[i]?.entities?.media?.get(j)?.mediaUrlHttps
                                // Unlike the first pass, every media entity is scanned here, and
                                // only HTTPS URLs containing "jpg" are kept. Image ids follow the
                                // index, so they read "j0", "j1" and so on.
                                if (imageUrl != null && imageUrl.contains("jpg"))
                                    imageList.add(Image("j$j", null, imageUrl, null))
                            }
                            news.images = imageList
                        } else if (data[i].entities?.urls?.isNotEmpty() as Boolean) {
                            val entityUrl = data[i]?.entities?.urls?.get(0)?.expandedUrl
                            // Here a link counts as an image if it contains either "jpg" or "png".
                            if (entityUrl != null && (entityUrl.contains("jpg") || entityUrl.contains("png"))) {
                                val imageList = ArrayList<Image>()
                                imageList.add(Image("j", null, entityUrl, null))
                                news.images = imageList
                            }
                        }
                    }
                    list.add(news)
                }
            } catch (e: Exception) {
                // A failure partway stops the view's refresh indicator. Control then still reaches
                // the result callback with the tweets converted before the failure.
                asyncContext.uiThread { presenter.mView?.stopRefreshing() }
            }

            // The callback gets this parser and the finished list, and runs on the UI thread.
            asyncContext.uiThread(ParseTwitterTimelineResultLambda(this, list))

        } else {
            asyncContext.uiThread(ParseTwitterTimelineEmptyLambda(this))
        }
    }
}
