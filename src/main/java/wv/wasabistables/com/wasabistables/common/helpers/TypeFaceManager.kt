package wv.wasabistables.com.wasabistables.common.helpers

import android.graphics.Typeface
import android.widget.TextView

import wv.wasabistables.com.wasabistables.app.App

/**
 * Loads the app's fonts from assets/fonts (file names as in [Constants], e.g.
 * [Constants.GEOGROTESQUE_SEMI_BOLD_FONT]) once each, and applies them to text views.
 */
class TypeFaceManager private constructor() {

    private val mTypefaces = HashMap<String, Typeface?>()

    companion object {
        private const val FONTS_DIR = "fonts/"
        private val sInstance = TypeFaceManager()

        @JvmStatic
        fun getInstance(): TypeFaceManager = sInstance
    }

    /**
     * Returns the font of that file name, or null when it can't be read (the view keeps its own).
     */
    @Synchronized
    fun getTypeFace(fileName: String): Typeface? {
        if (!mTypefaces.containsKey(fileName)) {
            mTypefaces[fileName] = try {
                Typeface.createFromAsset(App.context.assets, FONTS_DIR + fileName)
            } catch (e: Exception) {
                null
            }
        }
        return mTypefaces[fileName]
    }

    /**
     * A null view or typeface changes nothing.
     */
    fun setTypeFaceForTextView(view: TextView?, typeface: Typeface?) {
        if (typeface != null) view?.typeface = typeface
    }

    fun setTypeFaceForTextViewList(views: List<TextView?>, typeface: Typeface?) {
        views.forEach { setTypeFaceForTextView(it, typeface) }
    }
}
