/*
 * Declares the callback the tabs fragment's host activity implements to start login.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.interfaces

import wv.wasabistables.com.wasabistables.flow.auth.model.User

interface TabsFragmentListener {
    fun onLoginActivitySelected(user: User?, theme: Int)
}
