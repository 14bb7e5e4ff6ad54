/*
 * Turns one Twitter search result into News items for the news list and passes them to the UI
 * thread one at a time. The invoke method runs as an Anko background task. For each tweet it fills
 * in the author, text and time, then looks at the tweet's media and links to pick either a single
 * embeddable video or a list of images. Each finished item, and then a final empty-result action,
 * is posted with uiThread in a fixed order: all per-tweet actions first, then
 * ParseTwitterSearchEmptyLambda. The presenter is used for the placeholder thumbnail and is
 * reached by the posted actions through this callback.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.presenter

import com.twitter.sdk.android.core.models.Search
import java.util.Date
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.image.Image
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news.News
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo.StandardResolution
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo.VideoIg

/**
 * Given as a plain function value to the Anko async runner, which calls invoke with its
 * AnkoAsyncContext.
 */
class ParseTwitterSearchDataCallback(val presenter: NewsListPresenter, val data: Search?, val sort: Boolean) : (AnkoAsyncContext<NewsListPresenter>) -> Unit {

    /**
     * All parsing happens on the calling background thread, and only the uiThread actions touch
     * the UI. Every outcome ends in the ParseTwitterSearchEmptyLambda post at the bottom,
     * including a null result or a null tweet list.
     */
    override fun invoke(it: AnkoAsyncContext<NewsListPresenter>) {
        // With no search result, or a result with no tweet list, nothing is parsed and only the
        // final empty action is posted.
        if (data != null) {
            if (data.tweets != null) {
                // Shared by all the ParseTwitterSearchNewsLambda calls for this search result.
                val allNews = ArrayList<News>()


                if (data!!.tweets.isEmpty()) {
                    // An empty result still reaches ParseTwitterSearchEmptyLambda below, after this action.
                    it.uiThread(TwitterSearchFailedUiUpdate(this, it))
                } else {
                    // Tweets are handled in list order, and each one produces exactly one News
                    // object and one posted action.
                    for (i in data.tweets.indices) {
                        val news = News()

                        // A null tweet still gives an id, because Kotlin's toString on a null
                        // receiver returns the text "null".
                        news.id = data.tweets[i]?.id.toString()
                        // The author name and logo stay null when either the tweet or its user is
                        // null.
                        news.postAuthor = if (data.tweets[i] != null) if (data.tweets[i]!!.user != null) data.tweets[i]!!.user!!.name else null else null
                        news.postAuthorLogo = if (data.tweets[i] != null) if (data.tweets[i]!!.user != null) data.tweets[i]!!.user!!.profileImageUrl else null else null
                        // The created-at string goes through java.util.Date's string constructor,
                        // and the result is stored as epoch milliseconds.
                        news.datetime = Date(data.tweets[i]?.createdAt).time
                        news.source = "twitter"
                        news.text = data.tweets[i]?.text


                        // The media branches form one else-if chain, so only the first branch
                        // whose test passes runs. Extended entities are tried first, then
                        // entities.media, then entities.urls. The image fallback further down only
                        // runs if this chain set neither a video nor any images.
                        if (data.tweets[i].extendedEntities != null) {
                            if (data.tweets[i].extendedEntities!!.media != null) {
                                if (!data.tweets[i].extendedEntities!!.media.isEmpty()) {
                                    // Only the first attachment is looked at, even if the tweet
                                    // carries several.
                                    val media = data.tweets[i].extendedEntities!!.media[0]

                                    if (media != null) {
                                        // The type must equal the exact text "video". Photos and
                                        // other types in extended entities leave the News item
                                        // without video here.
                                        if (media.type == "video") {
                                            if (media.mediaUrl != null) {
                                                val videoIg = VideoIg()
                                                val standardResolution = StandardResolution()
                                                // The Twitter media URL becomes the thumbnail.
                                                // videoIg is only attached to the News item further
                                                // down, and only if the first variant's URL passes
                                                // the link test, so a rejected variant leaves
                                                // news.videoIg unset.
                                                standardResolution.thumbnail = media.mediaUrl




                                                if (media.videoInfo != null) {
                                                    if (media.videoInfo.variants != null) {
                                                        if (!media.videoInfo.variants.isEmpty()) {
                                                            // The first variant is used as it comes, with no
                                                            // choice by bitrate or content type.
                                                            val media1 = media.videoInfo.variants[0]
                                                            if (media1?.url != null) {
                                                                // These are plain substring tests on the whole URL.
                                                                // For example, a variant URL ending in ".mp4?tag=12"
                                                                // passes because it contains "mp4".
                                                                if (media1.url.contains("mp4") || media1.url.contains("youtube") ||
                                                                        media1.url.contains("vimeo") || media1.url.contains("youtu.be") ||
                                                                        media1.url.contains("tweet_video")) {


                                                                    // Turn YouTube watch and short links into embeddable ones
                                                                    var link = media1.url
                                                                    if (link.contains("watch?v=")) {
                                                                        link = link.replace("watch?v=", "embed/")
                                                                    } else if (link.contains("youtu.be")) {
                                                                        link = link.replace("youtu.be/", "www.youtube.com/embed/")
                                                                    }


                                                                    standardResolution.url = link
                                                                    videoIg.standardResolution = standardResolution


                                                                    news.videoIg = videoIg
                                                                }
                                                            }

                                                        }
                                                    }
                                                }


                                            }
                                        }
                                    }


                                }
                            }
                        } else if (data.tweets[i].entities?.media?.isNotEmpty() as Boolean) {
                            // This path runs only when extended entities are null. Here the media
                            // URL itself is taken as the video link.
                            if (data.tweets[i].entities!!.media[0] != null) {
                                if (data.tweets[i].entities!!.media[0]!!.mediaUrl != null) {


                                    var link = data.tweets[i].entities!!.media[0]!!.mediaUrl
                                    // A URL with "tweet_video" counts only when it does not
                                    // contain "tweet_video_thumb". A media type of "video" accepts
                                    // the link whatever its URL.
                                    if (link.contains("mp4") || link.contains(".mp4") || link.contains("avi") || link.contains("youtube") || link.contains("vimeo") || link.contains("youtu.be") || (link.contains("tweet_video") && !link.contains("tweet_video_thumb")) || data.tweets[i].entities!!.media[0]!!.type == "video") {
                                        if (link.contains("watch?v=")) {
                                            link = link.replace("watch?v=", "embed/")
                                        } else if (link.contains("youtu.be")) {
                                            link = link.replace("youtu.be/", "www.youtube.com/embed/")
                                        }


                                        val videoIg = VideoIg()
                                        val standardResolution = StandardResolution()
                                        standardResolution.url = link
                                        // This path has no separate preview image, so the
                                        // presenter's placeholder link is used as the thumbnail.
                                        standardResolution.thumbnail = presenter.getPlaceHolderLink()
                                        videoIg.standardResolution = standardResolution


                                        news.videoIg = videoIg
                                    }

                                }
                            }
                        } else if (data.tweets[i].entities?.urls?.isNotEmpty() as Boolean) {
                            // This path runs only when there are no extended entities and no
                            // entities.media. Only the first URL's expanded form is tested as a
                            // video link.
                            if (data.tweets[i].entities!!.urls[0] != null) {
                                if (data.tweets[i]!!.entities != null) {
                                    if (data.tweets[i]!!.entities!!.urls != null) {


                                        if (data.tweets[i]!!.entities!!.urls[0] != null) {


                                            if (data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl != null) {
                                                // This uses the same keyword test as the media path,
                                                // including the "tweet_video_thumb" exclusion, but a
                                                // media type cannot force a match here.
                                                if (data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("mp4") || data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("youtube") || data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("vimeo") || data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("youtu.be") || (data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("tweet_video") && !data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("tweet_video_thumb"))) {
                                                    var link = data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl
                                                    if (link.contains("watch?v=")) {
                                                        link = link.replace("watch?v=", "embed/")
                                                    } else if (link.contains("youtu.be")) {
                                                        link = link.replace("youtu.be/", "www.youtube.com/embed/")
                                                    }


                                                    val videoIg = VideoIg()
                                                    val standardResolution = StandardResolution()
                                                    // As in the media path, the thumbnail comes from the
                                                    // presenter's placeholder.
                                                    standardResolution.thumbnail = presenter.getPlaceHolderLink()
                                                    standardResolution.url = link
                                                    videoIg.standardResolution = standardResolution


                                                    news.videoIg = videoIg
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (data.tweets[i].entities?.urls?.isNotEmpty() as Boolean) {
                            if (data.tweets[i].entities!!.urls[0] != null) {
                                if (data.tweets[i]!!.entities != null) {
                                    if (data.tweets[i]!!.entities!!.urls != null) {
                                        if (data.tweets[i]!!.entities!!.urls[0] != null) {
                                            if (data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl != null) {
                                                if (data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains(".jpg") || data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("png") && (!data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("ext_tw_video_thumb") || !data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("tweet_video_thumb") || !data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("video"))) {
                                                    val images = ArrayList<Image>()

                                                    images.add(Image("j", null, data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl, null))

                                                    news.images = images
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (data.tweets[i].entities?.media?.isNotEmpty() as Boolean) {


                            val images = ArrayList<Image>()


                            if ((data.tweets[i].entities != null)) {
                                if (data.tweets[i].entities!!.media != null) {
                                    for (k in data.tweets[i].entities!!.media.indices) {

                                        if (data.tweets[i].entities!!.media[k]?.mediaUrlHttps != null) {
                                            // Skip video thumbnails
                                            if ((data.tweets[i].entities!!.media[k]!!.mediaUrlHttps.contains("ext_tw_video_thumb")) || (data.tweets[i].entities!!.media[k]!!.mediaUrlHttps.contains("tweet_video_thumb"))) {
                                                continue
                                            } else {


                                                images.add(Image("j" + k, null, data.tweets[i].entities!!.media[k]!!.mediaUrlHttps, null))
                                            }
                                        }
                                    }
                                }
                            }


                            news.images = images

                        }


                        // This is the fallback used when the chain above produced no video and no
                        // images. One common case is a tweet whose extended entities exist but
                        // hold no video: the chain stops at the first branch, so its photos are
                        // collected here.
                        if ((news.videoIg == null) && news.images.isEmpty()) {
                            // Attached media take priority over the first link in this fallback.
                            if (data.tweets[i].entities?.media?.isNotEmpty() as Boolean) {


                                val images = ArrayList<Image>()


                                if ((data.tweets[i].entities != null)) {
                                    if (data.tweets[i].entities!!.media != null) {
                                        // Every attachment is scanned, not just the first, and
                                        // entries with a null HTTPS URL are skipped silently.
                                        for (k in data.tweets[i].entities!!.media.indices) {

                                            if (data.tweets[i].entities!!.media[k]?.mediaUrlHttps != null) {
                                                if ((data.tweets[i].entities!!.media[k]!!.mediaUrlHttps.contains("ext_tw_video_thumb")) || (data.tweets[i].entities!!.media[k]!!.mediaUrlHttps.contains("tweet_video_thumb"))) {
                                                    continue
                                                } else {


                                                    // Each id keeps the attachment's original index. For
                                                    // example, with three attachments where index 1 is a
                                                    // video thumbnail, the ids are "j0" and "j2".
                                                    images.add(Image("j" + k, null, data.tweets[i].entities!!.media[k]!!.mediaUrlHttps, null))
                                                }
                                            }
                                        }
                                    }
                                }


                                news.images = images

                            } else if (data.tweets[i].entities?.urls?.isNotEmpty() as Boolean) {
                                if (data.tweets[i].entities!!.urls[0] != null) {
                                    if (data.tweets[i]!!.entities != null) {
                                        if (data.tweets[i]!!.entities!!.urls != null) {
                                            if (data.tweets[i]!!.entities!!.urls[0] != null) {
                                                if (data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl != null) {
                                                    // && binds tighter than ||, so a URL containing
                                                    // ".jpg" is accepted on that alone. A URL containing
                                                    // "png" must also pass the bracketed thumbnail test.
                                                    if (data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains(".jpg") || data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("png") && (!data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("ext_tw_video_thumb") || !data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("tweet_video_thumb") || !data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl.contains("video"))) {
                                                        val images = ArrayList<Image>()

                                                        // A link image always gets the id "j", since at most
                                                        // one is added per tweet.
                                                        images.add(Image("j", null, data.tweets[i]!!.entities!!.urls[0]!!.expandedUrl, null))

                                                        news.images = images
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // One action per tweet, posted in tweet order. allNews starts empty and
                        // goes to every ParseTwitterSearchNewsLambda; nothing on this thread adds to it.
                        it.uiThread(ParseTwitterSearchNewsLambda(news, allNews, this, it))
                    }
                }
            }
        }

        // This is posted after every per-tweet action, so on the UI thread it runs after all of
        // them. It is also reached when the data or the tweet list is null.
        it.uiThread(ParseTwitterSearchEmptyLambda(this))
    }
}
