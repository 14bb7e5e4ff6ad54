/*
 * Shows a flat list of image URLs as thumbnails and hands thumbnail clicks to the presenter for a
 * full preview. Callers replace the contents with setFirstItems or append with addNewItems, and
 * each change redraws every row. setPresenter must run before any thumbnail with a non-empty URL
 * is clicked.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.presenter.PhotosPresenter

class RecyclerViewGalleryAdapter(private val context: FragmentActivity?) :
    RecyclerView.Adapter<RecyclerViewGalleryAdapter.RecyclerViewHolders>() {
    /**
     * Lateinit: a click before setPresenter throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: PhotosPresenter

    /**
     * Nullable entries. The click handler passes this same list object to the presenter.
     */
    private val data: ArrayList<String?> = ArrayList()

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerViewGalleryAdapter.RecyclerViewHolders {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_photos_layout, null)
        return RecyclerViewHolders(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolders, position: Int) {
        // A null entry skips bind entirely, so bind's empty branch only runs for empty strings.
        data[position]?.let { holder.bind(it) }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun clearDataList() {
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces rather than appends. A null argument leaves the list empty.
     */
    fun setFirstItems(images: ArrayList<String>?) {
        data.clear()
        images?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * Appends after the current entries, so existing indices stay the same.
     */
    fun addNewItems(images: ArrayList<String>) {
        data.addAll(images)
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: PhotosPresenter) {
        this.mPresenter = presenter
    }

    inner class RecyclerViewHolders(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: String?) {
            if (!item.isNullOrEmpty()) {
                context?.let {
                    ImageHelper.load(
                        it,
                        item, itemView.findViewById(R.id.image),
                        ContextCompat.getDrawable(context, R.drawable.thumbnail_default), null
                    )
                }

                itemView.setOnClickListener {
                    if (data.isNotEmpty()) {
                        // adapterPosition is read when the click happens, so it indexes the
                        // current list, null entries included.
                        mPresenter.loadPhotoPreview(data, adapterPosition)
                    }
                }
            } else {
                // Clears what a recycled holder showed before and turns off clicks, so an empty
                // entry shows no stale image or preview.
                itemView.findViewById<ImageView>(R.id.image).setImageDrawable(null)
                itemView.setOnClickListener(null)
                itemView.isClickable = false
            }
        }
    }

}
