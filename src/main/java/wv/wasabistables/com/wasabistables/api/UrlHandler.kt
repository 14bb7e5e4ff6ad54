package wv.wasabistables.com.wasabistables.api

class UrlHandler {
    companion object {
        var URL: String = ""

        /**
         * Overwrites URL on every call, replacing any value set before.
         */
        fun default(): String {
            URL = "https://www.company.example/api/v1.0/"
            return URL
        }
    }
}
