/*
 * Shows a list of invoices in a RecyclerView, one row per invoice with the horse's logo, the
 * statement date, the amount, the horse's name and availability, and the invoice status. The whole
 * list is swapped in by addAll or emptied by clearData, and each call redraws every row.
 * ViewHolder.bind fills one row from one Invoice and colours the status and amount by the
 * invoice's status string. Colours and the placeholder image are resolved once, when the adapter
 * is built from the activity. Tapping a row passes its invoice to the host activity.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import kotlinx.android.synthetic.main.item_invoice.view.*
import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.getHorseAvailability
import wv.wasabistables.com.wasabistables.common.extensions.isNullOrEmptyOrEqualsNull
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.presenter.InvoicesPresenter
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener

class InvoicesAdapter(activity: FragmentActivity?)
    : RecyclerView.Adapter<InvoicesAdapter.ViewHolder>() {
    private var mPresenter: InvoicesPresenter? = null
    private var mList = arrayListOf<Invoice>()
    /**
     * These colours are null when no activity is given, and then the ?.let calls in bind set no
     * colour at all.
     */
    private val redColor = activity?.applicationContext?.let { ContextCompat.getColor(it, R.color.red) }
    private val greenColor = activity?.applicationContext?.let { ContextCompat.getColor(it, R.color.green) }
    private val greyColor = activity?.applicationContext?.let { ContextCompat.getColor(it, R.color.grey) }
    private val logoPlaceHolder = activity?.applicationContext?.let {
        ContextCompat.getDrawable(it,
                R.drawable.horse_placeholder)
    }

    /**
     * This is a non-null cast, so the adapter needs a non-null activity when it is built.
     */
    val mContext = activity as Activity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_invoice, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position])
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * After this call the adapter holds the caller's list itself, not a copy, so a later clearData
     * also empties that list.
     */
    fun addAll(data: ArrayList<Invoice>) {
        mList.clear()
        mList = data
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: InvoicesPresenter) {
        this.mPresenter = presenter
    }

    fun clearData() {
        mList.clear()
        this.notifyDataSetChanged()
    }


    /**
     * Inner so that it can reach the adapter's context, colours and placeholder.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(invoice: Invoice) {
            val logoSmallImageResource = invoice.broodmareStatement?.horse?.getLogoSmallImageResource()
            val logoUrl = logoSmallImageResource
            // A logo value that is null, empty or the text "null" shows the placeholder without
            // trying to load an image.
            if (!logoUrl.isNullOrEmptyOrEqualsNull()) {
                ImageHelper.load(mContext, logoUrl,
                        itemView.profileImageHorse, logoPlaceHolder, null)
            } else {
                itemView.profileImageHorse.setImageDrawable(logoPlaceHolder)
            }
            itemView.date.text = invoice.broodmareStatement?.dateValue()
            itemView.amount?.text = invoice.getAmount().getCurrencyText('$')
            itemView.nameHorse?.text = invoice.broodmareStatement?.horse?.name

            val horseAvailability = invoice.broodmareStatement?.horse?.available.getHorseAvailability()
            itemView.statusHorse?.text = horseAvailability
            itemView.statusHorse?.background = invoice.broodmareStatement?.horse?.getLabelBackground()

            itemView.invoiceStatus.text = invoice.statusValue()

            // A status that matches none of these branches sets no colour, so a recycled row keeps
            // whatever colours it was last given.
            when(invoice.status) {
                "paid" -> {
                    greenColor?.let { itemView.invoiceStatus.setTextColor(it) }
                    greyColor?.let { itemView.amount.setTextColor(it) }
                }
                "zelleSent" -> {
                    redColor?.let { itemView.invoiceStatus.setTextColor(it) }
                    greyColor?.let { itemView.amount.setTextColor(it) }
                }
                "pending" -> {
                    redColor?.let { itemView.invoiceStatus.setTextColor(it) }
                    greyColor?.let { itemView.amount.setTextColor(it) }
                }
                "check_sent" -> {
                    redColor?.let { itemView.invoiceStatus.setTextColor(it) }
                    greyColor?.let { itemView.amount.setTextColor(it) }
                }
                "checkSent" -> {
                    redColor?.let { itemView.invoiceStatus.setTextColor(it) }
                    greyColor?.let { itemView.amount.setTextColor(it) }
                }
                "due" -> {
                    redColor?.let { itemView.invoiceStatus.setTextColor(it) }
                    // For a due invoice, the amount's colour follows the sign of the text already
                    // set above: for example, "-20" is red and "20" is green.
                    if (itemView.amount.text.startsWith("-")) {
                        redColor?.let { itemView.amount.setTextColor(it) }
                    } else {
                        greenColor?.let { itemView.amount.setTextColor(it) }
                    }
                }
            }

            // The host activity must implement FragmentListener; the cast is only checked when a
            // row is tapped.
            itemView.itemInvoice?.setOnClickListener {
                (mContext as FragmentListener).showInvoiceDetails(invoice)
            }
        }

    }
}
