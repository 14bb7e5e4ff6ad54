package wv.wasabistables.com.wasabistables.api

/**
 * Upload endpoints (multipart POST of one image file, answered with a UserResponse). Computed when
 * read, under the current `UrlHandler.default()`.
 */
object ApiSettings {

    /** The member's cover image. */
    val COVER_LINK: String
        get() = UrlHandler.default() + "user/cover"

    /** The member's avatar. */
    val AVATAR_LINK: String
        get() = UrlHandler.default() + "user/avatar"
}
