package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo

/**
 * A video's address and the image shown before it plays.
 */
class StandardResolution {
    var url: String? = null
    var thumbnail: String? = null
}
