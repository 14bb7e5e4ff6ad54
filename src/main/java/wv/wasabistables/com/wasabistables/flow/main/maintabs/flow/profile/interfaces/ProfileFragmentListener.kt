/*
 * Lets the hosting activity open the edit-profile and edit-settings screens on request.
 */
package wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.profile.interfaces

import wv.wasabistables.com.wasabistables.flow.auth.model.User

interface ProfileFragmentListener {
    fun onEditUserProfileFragmentSelected(user: User?)

    fun onEditUserSettingsFragmentSelected()
}
