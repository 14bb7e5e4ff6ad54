package wv.wasabistables.com.wasabistables.api

class UrlHandler {
    companion object {
        var URL: String = ""

        /**
         * Overwrites URL on every call, replacing any value set before. The system property
         * "wvstables.api.url" points the app at another server (the stub server on this machine).
         */
        fun default(): String {
            URL = System.getProperty("wvstables.api.url") ?: "https://www.company.example/api/v1.0/"
            return URL
        }
    }
}
