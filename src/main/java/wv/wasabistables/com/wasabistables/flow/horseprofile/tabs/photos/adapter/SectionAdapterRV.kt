/*
 * Shows a sectioned photo list in which InfoKeyValue rows flagged isHeader become text headers and
 * the other rows become image thumbnails. getItemViewType, onCreateViewHolder and onBindViewHolder
 * all branch on that same flag, so each holder cast matches its row. On a click, a thumbnail
 * gathers the large URLs of every row with an imageResource and asks the presenter to preview them
 * from the clicked photo. addAll and addElement append, clearData empties the list, and each
 * change redraws everything.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.photoresources.PhotoResourceItem
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.InfoKeyValue
import wv.wasabistables.com.wasabistables.flow.horseprofile.tabs.photos.presenter.PhotosPresenter

class SectionAdapterRV(private val context: FragmentActivity?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Lateinit: a thumbnail click before setPresenter throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: PhotosPresenter

    /**
     * View type codes returned by getItemViewType. onCreateViewHolder gives any other value the
     * item layout.
     */
    private var TYPE_ITEM = 0
    private val TYPE_HEADER = 1

    /**
     * Ordered rows, with headers mixed in among the photo items. Row positions are indices into
     * this list.
     */
    private val mList = ArrayList<InfoKeyValue>()
    private val mTypeFaceManager: TypeFaceManager = TypeFaceManager.getInstance()

    override fun getItemViewType(position: Int): Int {
        // A position outside the list throws IndexOutOfBoundsException.
        return if (mList[position].isHeader) TYPE_HEADER else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.header_horse_about_rv, parent, false)
            holder = HeaderViewHolder(view)
        } else if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photos_layout, parent, false)
            holder = ItemsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photos_layout, parent, false)
            holder = ItemsViewHolder(view)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val current = mList[position]

        // These casts hold because the holder was created for the view type that this same
        // isHeader flag chose.
        if (current.isHeader) {
            setupHeader(holder as HeaderViewHolder, current)
        } else {
            setupItems(holder as ItemsViewHolder, current)
        }
    }

    private fun setupHeader(headerViewHolder: HeaderViewHolder, current: InfoKeyValue) {
        headerViewHolder.bind(current)
    }

    private fun setupItems(itemViewHolder: ItemsViewHolder, current: InfoKeyValue) {
        itemViewHolder.bind(current)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Appends to what is already there. To replace the contents, call clearData first.
     */
    fun addAll(data: ArrayList<InfoKeyValue>) {
        mList.addAll(data)
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    /**
     * Same flag as the view type. Useful to callers that need to tell header rows from photo rows
     * by position.
     */
    fun isHeader(position: Int): Boolean {
        return getItemViewType(position) == TYPE_HEADER
    }

    fun setPresenter(presenter: PhotosPresenter) {
        this.mPresenter = presenter
    }

    fun addElement(item: InfoKeyValue) {
        mList.add(item)
        notifyDataSetChanged()
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(item: InfoKeyValue) {
            val headerView = itemView.findViewById<TextView>(R.id.headerView)
            headerView.text = item.name.toString()
        }
    }

    inner class ItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: InfoKeyValue) {
            context?.let {
                // The medium image is preferred for the thumbnail, with link as the fallback when
                // there is no imageResource.
                ImageHelper.load(
                    it, item.imageResource?.mediumImageUrl ?: item.link, itemView.findViewById(R.id.image),
                    ContextCompat.getDrawable(context, R.drawable.thumbnail_default), null
                )
            }
            // Set on every bind, replacing the previous listener of a recycled holder.
            itemView.setOnClickListener {
                if (mList.isNotEmpty()) {
                    // Built when the click happens from the whole current list, not only from this
                    // item's section.
                    val listOfImage = ArrayList<String?>()
                    // Only rows with an imageResource are collected. A resource whose
                    // largeImageUrl is null throws NullPointerException here.
                    mList.forEach { imageElement: InfoKeyValue ->
                        imageElement.imageResource?.let { value: PhotoResourceItem ->
                            listOfImage.add(value.largeImageUrl!!)
                        }
                    }
                    // No section item carries an image (foal photos carry a link): preview the
                    // clicked item on its own
                    if (listOfImage.isEmpty()) {
                        listOfImage.add(item.imageResource?.largeImageUrl ?: item.link)
                        // The list holds only the clicked image, so the preview starts at index 0.
                        mPresenter.loadPhotoPreview(listOfImage, 0)
                        return@setOnClickListener
                    }

                    // Shifts the position back over the headers before it. For example, with
                    // 2 headers before it, adapter position 3 opens preview index 1.
                    mPresenter.loadPhotoPreview(listOfImage, adapterPosition - mList.take(adapterPosition).count { it.isHeader })
                }
            }
        }
    }


}
