// Stand-in for the com.stfalcon.frescoimageviewer library (FrescoImageViewer), which no registry
// serves: shows images full screen in a dialog, one page each, and says when it is closed.
package com.stfalcon.frescoimageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Picasso

class ImageViewer private constructor() {

    /** Told when the viewer is closed. */
    interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * Sets up and shows the viewer for [images]: addresses (or anything whose toString() is one)
     * loaded with Picasso, swiped through in a pager.
     */
    class Builder<T>(private val context: Context?, private val images: List<T>) {

        private var startPosition = 0
        private var onDismissListener: OnDismissListener? = null

        /** The image shown first. */
        fun setStartPosition(position: Int): Builder<T> {
            startPosition = position
            return this
        }

        fun setOnDismissListener(listener: OnDismissListener): Builder<T> {
            onDismissListener = listener
            return this
        }

        /** Opens the viewer; nothing happens without a context. Back closes it. */
        fun show() {
            val context = context ?: return
            val pager = ViewPager(context)
            pager.setBackgroundColor(Color.BLACK)
            pager.adapter = object : PagerAdapter() {
                override fun getCount() = images.size

                override fun isViewFromObject(view: View, item: Any) = view === item

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val image = ImageView(container.context)
                    image.scaleType = ImageView.ScaleType.FIT_CENTER
                    Picasso.with(container.context).load(images[position].toString()).into(image)
                    container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    return image
                }

                override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                    container.removeView(item as View)
                }
            }
            pager.currentItem = startPosition
            val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            dialog.setContentView(pager)
            dialog.setOnDismissListener { onDismissListener?.onDismiss() }
            dialog.show()
        }
    }
}
