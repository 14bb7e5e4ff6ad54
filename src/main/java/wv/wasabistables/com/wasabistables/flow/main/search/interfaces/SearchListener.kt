/*
 * Callback that lets a screen ask its host to open a keyword search.
 */
package wv.wasabistables.com.wasabistables.flow.main.search.interfaces

interface SearchListener {
    fun openSearchActivity(keyword: String?)
}
