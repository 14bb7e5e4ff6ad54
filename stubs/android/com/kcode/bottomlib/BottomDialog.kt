// Stand-in for the com.kcode.bottomlib library, which no registry serves: BottomDialog, a dialog
// at the bottom of the screen with a title, a list of choices and a cancel line.
package com.kcode.bottomlib

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/** Tapping a choice tells the listener its index and closes the dialog; cancel just closes it. */
class BottomDialog : DialogFragment() {

    /** Told the index of the tapped choice. */
    interface OnClickListener {
        fun click(index: Int)
    }

    private var listener: OnClickListener? = null

    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val args = requireArguments()
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        fun line(text: String?, color: Int, onClick: (() -> Unit)?) = TextView(context).apply {
            this.text = text
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            gravity = Gravity.CENTER
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            onClick?.let { click -> setOnClickListener { click() } }
            list.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        line(args.getString(ARG_TITLE), Color.GRAY, null)
        args.getStringArray(ARG_ITEMS)?.forEachIndexed { index, item ->
            line(item, Color.BLACK) {
                listener?.click(index)
                dismiss()
            }
        }
        line(args.getString(ARG_CANCEL), Color.RED) { dismiss() }

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(list)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_CANCEL = "cancel"
        private const val ARG_ITEMS = "items"

        /** A dialog headed [title], offering [items], with [cancel] as the closing line. */
        @JvmStatic
        fun newInstance(title: String, cancel: String, items: Array<String>): BottomDialog {
            val dialog = BottomDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_CANCEL, cancel)
                putStringArray(ARG_ITEMS, items)
            }
            return dialog
        }
    }
}
