/*
 * Draws an image view clipped to a rounded rectangle with a fixed 18-pixel corner radius. Each
 * draw rebuilds the clip path from the view's current width and height, so the corners stay
 * correct after resizing, and the image is drawn only after the clip is applied.
 */
package wv.wasabistables.com.wasabistables.common.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class RoundedCornerImageView : AppCompatImageView {
    private val radius = 18f
    private var rect: RectF? = null
    private var path: Path? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        path = Path()
    }

    override fun onDraw(canvas: Canvas) {
        // Recomputed on every draw, so there is no need to react to size changes separately.
        rect = RectF(0f, 0f, this.width.toFloat(), this.height.toFloat())
        path!!.reset()
        path!!.addRoundRect(rect!!, radius, radius, Path.Direction.CW)
        canvas.clipPath(path!!)
        super.onDraw(canvas)
    }
}
