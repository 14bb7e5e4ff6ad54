// Stand-in for the com.ihsanbal.wiv library, which no registry serves: MediaView, a grid of the
// images of a post (two a row), each telling a listener when it is tapped.
package com.ihsanbal.wiv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.squareup.picasso.Picasso

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Told which image was tapped: this view and the image's position in the list. */
    interface OnMediaClickListener {
        fun onMediaClick(parentView: View?, position: Int)
    }

    private var listener: OnMediaClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun setOnMediaClickListener(listener: OnMediaClickListener) {
        this.listener = listener
    }

    /** Shows the images at [urls], replacing those shown before. */
    fun setMedias(urls: List<String>) {
        removeAllViews()
        var row: LinearLayout? = null
        urls.forEachIndexed { position, url ->
            if (position % 2 == 0) {
                row = LinearLayout(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)) }
            }
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setOnClickListener { listener?.onMediaClick(this, position) }
            Picasso.with(context).load(url).into(image)
            row?.addView(image, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    /** Unless the height is fixed, each row is half the width high (square cells). */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val height = childCount * MeasureSpec.getSize(widthMeasureSpec) / 2
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
    }
}
