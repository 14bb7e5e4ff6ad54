package wv.wasabistables.com.wasabistables.baselayer

/**
 * Implemented by the Activities whose fragments change the toolbar. An Activity that has no
 * toolbar to change implements only [isLastOnBackStack].
 */
interface ToolbarChangeListener {

    /**
     * Sets the toolbar title.
     */
    fun onTitleChanged(title: String) {}

    /**
     * Sets the toolbar colour from the colour resource [color].
     */
    fun onColorChanged(color: Int) {}

    /**
     * Sets the toolbar title colour to the colour value [color].
     */
    fun changeTitleColor(color: Int) {}

    /**
     * Shows or hides the toolbar's back button.
     */
    fun setBackButtonEnabled(state: Boolean) {}

    /**
     * Whether the fragment on top has the tag [tag].
     */
    fun isLastOnBackStack(tag: String?): Boolean

    /**
     * Sets the toolbar subtitle when the fragment tagged [tag] is on top.
     */
    fun changeSubtitle(subTitle: String?, tag: String?) {}

    /**
     * Hides or shows the action bar.
     */
    fun hideActionBar(hide: Boolean) {}
}
