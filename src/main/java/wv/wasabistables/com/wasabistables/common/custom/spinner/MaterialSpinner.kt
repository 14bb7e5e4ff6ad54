package wv.wasabistables.com.wasabistables.common.custom.spinner

import android.content.Context
import android.util.AttributeSet
import android.widget.ListAdapter

/**
 * The com.jaredrummler material spinner, with an [adapter] property (the library has a setter
 * only) so that `spinner.adapter = …` works.
 */
class MaterialSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.jaredrummler.materialspinner.MaterialSpinner(context, attrs) {

    private var mAdapter: ListAdapter? = null

    /**
     * The adapter last given to setAdapter; setting it calls setAdapter.
     */
    var adapter: ListAdapter?
        @JvmName("getListAdapter") get() = mAdapter
        @JvmName("setListAdapter") set(value) {
            value?.let { setAdapter(it) }
        }

    override fun setAdapter(adapter: ListAdapter) {
        mAdapter = adapter
        super.setAdapter(adapter)
    }
}
