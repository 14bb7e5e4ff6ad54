// Stand-in for the com.thefinestartist.ytpa library (YouTubePlayerActivity), which no registry
// serves: YouTubeUrlParser, which reads the video id out of a YouTube address.
package com.thefinestartist.ytpa.utils

object YouTubeUrlParser {

    private val videoId = Regex("(?:youtu\\.be/|[?&]v=|/embed/|/v/|/shorts/)([A-Za-z0-9_-]{11})")

    /**
     * The 11-character id in a watch (?v=), short (youtu.be/), embed, /v/ or /shorts/ address;
     * null when there is none.
     */
    @JvmStatic
    fun getVideoId(url: String): String? = videoId.find(url)?.groupValues?.get(1)
}
