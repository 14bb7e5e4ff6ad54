// Stand-in for the view class of the tm.charlie.expandabletextview library, which no registry
// serves (the package's Extensions.kt is the app's own and builds it through expandableTextView).
package tm.charlie.expandabletextview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView that shows its first lines, ended with an ellipsis, and the whole text after a tap;
 * another tap shortens it again.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    private val collapsedLines = 3
    private var expanded = false

    init {
        maxLines = collapsedLines
        ellipsize = TextUtils.TruncateAt.END
        setOnClickListener {
            expanded = !expanded
            maxLines = if (expanded) Int.MAX_VALUE else collapsedLines
        }
    }
}
