/*
 * Callback for link taps; only openBrowser must be implemented, and the other two do nothing by
 * default.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.news.interfaces

interface UrlActionListener {

    fun openBrowser(url: String?)

    fun openTwitterAccount(username: String?) {}

    fun openVideo(url: String) {}
}
