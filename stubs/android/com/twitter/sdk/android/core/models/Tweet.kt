// Stand-in for the com.twitter.sdk.android.core library (Twitter Kit), which no registry serves:
// a tweet and the parts of it that the app reads. Gson fills these from the server's JSON and
// leaves absent fields null, whatever their declared type, so callers check them.
package com.twitter.sdk.android.core.models

import com.google.gson.annotations.SerializedName

/**
 * One tweet. [createdAt] reads like "Wed Oct 10 20:19:24 +0000 2018". [extendedEntities] is sent
 * only when the tweet carries photos or a video.
 */
class Tweet(
        @SerializedName("id") val id: Long,
        @SerializedName("created_at") val createdAt: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("user") val user: User?,
        @SerializedName("entities") val entities: TweetEntities?,
        @SerializedName("extended_entities") val extendedEntities: TweetEntities)

/** The author. */
class User(
        @SerializedName("name") val name: String?,
        @SerializedName("profile_image_url") val profileImageUrl: String?)

/** Media and links found in a tweet. */
class TweetEntities(
        @SerializedName("media") val media: List<MediaEntity>,
        @SerializedName("urls") val urls: List<UrlEntity>)

/** A photo or a video ([type] "photo" or "video"); for a video, [mediaUrl] is its still. */
class MediaEntity(
        @SerializedName("type") val type: String?,
        @SerializedName("media_url") val mediaUrl: String,
        @SerializedName("media_url_https") val mediaUrlHttps: String,
        @SerializedName("video_info") val videoInfo: VideoInfo?)

/** The playable files of a video. */
class VideoInfo(@SerializedName("variants") val variants: List<Variant>)

class Variant(@SerializedName("url") val url: String?)

/** A link in the text, with its full address. */
class UrlEntity(@SerializedName("expanded_url") val expandedUrl: String)
