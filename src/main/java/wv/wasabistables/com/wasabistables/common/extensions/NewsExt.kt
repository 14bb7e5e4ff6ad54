/*
 * Helpers that decide how a news item's media link should be shown and that build the URL or HTML
 * a web view loads for it. Links are classified by plain substring checks, and both iframe
 * builders pass the link through generateLinkForIFrameVideo to get an embeddable player URL with
 * autoplay. The remaining functions return fixed text values.
 */
package wv.wasabistables.com.wasabistables.common.extensions

/**
 * Matches substrings anywhere in the link, so a page URL that merely contains "mp4" also counts as
 * a video.
 */
fun isLinkVideo(src: String): Boolean = with(src) { contains("mp4") || contains("3gp") || contains("avi") || contains("tweet_video") || contains("ext_tw_video") }

fun isIFrameVideo(src: String): Boolean = with(src) { contains("youtube") || contains("vimeo") || contains("youtu.be") }

fun isYTLink(src: String): Boolean = with(src) { contains("youtube") || contains("youtu.be") }

// Turns a watch/share link into an embeddable player link with autoplay
fun generateLinkForIFrameVideo(src: String): String {
    var _src = src
    when {
        _src.contains("watch?v=") -> _src = _src.replace("watch?v=", "embed/")
        _src.contains("youtu.be") -> _src = _src.replace("youtu.be/", "www.youtube.com/embed/")
        (_src.contains("vimeo")) && !_src.contains("video") -> when {
            _src.contains("https") -> {
                val url_str = _src.substring(0, 8)
                val vimeo = _src.substring(8, 17)
                val vimeoid = _src.substring(18, _src.length)
                _src = "${url_str}player.${vimeo}/video/${vimeoid}"
            }
            _src.contains("http") -> {
                val url_str = _src.substring(0, 7)
                val vimeo = _src.substring(7, 16)
                val vimeoid = _src.substring(17, _src.length)
                _src = "${url_str}player.${vimeo}/video/${vimeoid}"
            }
        }
    }

    // Appended even when the link already has a query string or matched no branch.
    _src = "$_src?autoplay=1"
    return _src
}

/**
 * videoId is inserted into the script without escaping, and a null value is written as the text
 * "null".
 */
fun generateYTHtml(videoId: String?): String {
 return """<div id="ytplayer"></div>
<script>
// Load the IFrame Player API code asynchronously.
var tag = document.createElement('script');
tag.src = "https://www.youtube.com/player_api";
var firstScriptTag = document.getElementsByTagName('script')[0];
firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);
// Replace the 'ytplayer' element with an <iframe> and
// YouTube player after the API code downloads.
var player;
function onYouTubePlayerAPIReady() {
    player = new YT.Player('ytplayer', {
        height: '280',
        width: '100%',
        videoId: '$videoId',
        playerVars: {
            'autoplay': 1,
            'fs': 0,
            'showinfo': 0,
            'controls': 1
        }
    });
}
</script>"""
}

fun generateIFrame(src: String): String = "<html><body><iframe width=\"100%\" height=\"280\" src=\"${generateLinkForIFrameVideo(src)}\" frameborder=\"0\" ></iframe></body></html>"

fun generateIFrameStream(src: String): String = "<html><body><iframe width=\"100%\" height=\"90%\" src=\"${generateLinkForIFrameVideo(src)}\" frameborder=\"0\" ></iframe></body></html>"

/**
 * Depends on the global player variable created by the script that generateYTHtml returns.
 */
fun playVideo() : String = "javascript:(function() { player.playVideo(); })()"
fun dots() : String = "..."
fun more() : String = "Show more"
fun less() : String = "Show less"
fun emptyString() : String = ""
fun newLine() : String = "\n"
fun fakeRegex() : String = "dasdasddasdsadasdasdasgr46546 rfefsdfsdfsdfsdfsdfsdasdasdsadsa"
