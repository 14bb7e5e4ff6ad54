package wv.wasabistables.com.wasabistables.common.custom.spinner

import android.content.Context
import android.util.AttributeSet
import android.widget.ListAdapter

/**
 * The com.jaredrummler material spinner, with a getter for the adapter it was given so that
 * `spinner.adapter = …` works.
 */
class MaterialSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.jaredrummler.materialspinner.MaterialSpinner(context, attrs) {

    private var mAdapter: ListAdapter? = null

    fun getAdapter(): ListAdapter? = mAdapter

    override fun setAdapter(adapter: ListAdapter) {
        mAdapter = adapter
        super.setAdapter(adapter)
    }
}
