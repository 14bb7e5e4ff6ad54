package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.news

import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.image.Image
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo.VideoIg

/**
 * One card of the news list, built by the presenter from a feed post, a tweet, a race or a fixed
 * text. Times are epoch milliseconds; a post carries at most a video or a list of images.
 */
class News {
    var id: String? = null
    var postAuthor: String? = null
    var authorNickName: String? = null
    var postAuthorLogo: String? = null
    var datetime: Long? = null
    var createdAt: Long? = null
    var updatedAt: Long? = null
    /** The date text the server gave, shown in preference to datetime. */
    var postedOn: String? = null
    var urlPreview: UrlPreview? = null
    /** "twitter", "Acme turf" or "". */
    var source: String? = null
    var sourceUrl: String? = null
    var text: String? = null
    var videoIg: VideoIg? = null
    var images: ArrayList<Image> = ArrayList()
}
