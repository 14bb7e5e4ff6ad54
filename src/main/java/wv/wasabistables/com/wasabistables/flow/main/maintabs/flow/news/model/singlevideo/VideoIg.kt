package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.model.singlevideo

/**
 * The video of a news card.
 */
class VideoIg {
    var standardResolution: StandardResolution? = null
    var fromYouTube: Boolean = false
}
