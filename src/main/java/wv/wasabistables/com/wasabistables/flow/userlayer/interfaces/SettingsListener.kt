/*
 * Callbacks with no arguments that a host implements, each opening one screen.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.interfaces

interface SettingsListener {
    fun openBenefits()
    fun openRaceHorseMechanics()
    fun openBroodmareMechanics()
    fun openAboutUs()
}
