/*
 * Shows a list of CreditCard rows in a RecyclerView, where each row has a swipe-reveal delete
 * icon. Taps on a row or on its delete icon are passed to a CardsListPresenter. The caller fills
 * the list with addAll and empties it with clearData, and each of these redraws the whole list.
 * setPresenter must be called before any tap, because the click handlers read a lateinit
 * presenter.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.presenter.CardsListPresenter

/**
 * mContext is used only to read the string resource that formats the card number line.
 */
class CardsAdapter(private val mContext: FragmentActivity?) :
    RecyclerView.Adapter<CardsAdapter.ViewHolder>() {

    /**
     * addAll appends to whatever is already here, so loading the same cards twice without
     * clearData shows each card twice.
     */
    private val mList: ArrayList<CreditCard> = ArrayList()
    /**
     * Read only inside click listeners, so an unset value fails only when the user taps, with
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: CardsListPresenter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardsAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = inflater.inflate(R.layout.item_card_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mList[position])
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun addAll(data: ArrayList<CreditCard>) {
        mList.addAll(data)
        // notifyDataSetChanged rebinds every visible row instead of animating single inserts.
        notifyDataSetChanged()
    }

    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    fun setPresenter(presenter: CardsListPresenter) {
        mPresenter = presenter
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both text fields are set on every branch, so a reused holder never keeps the previous
         * card's text; a null card skips the whole block.
         */
        fun bind(card: CreditCard?) {
            card?.let { cardItem ->
                itemView?.findViewById<RelativeLayout>(R.id.cardLayoutCardItem)?.let { view ->
                    view.setOnClickListener { mPresenter.openCardEditPage(cardItem) }
                }

                // Recycled rows always start with the swipe menu closed
                itemView.findViewById<SwipeRevealLayout>(R.id.swipeRevealLayoutCardItem)?.let { layout ->
                    if(layout.isOpened) {
                        layout.close(false)
                    } else {
                        layout.close(false)
                    }
                }

                itemView?.findViewById<ImageView>(R.id.deleteActionCardItem)?.let { view ->
                    view.setOnClickListener {
                        // Only the card's id is sent, and it may be null because CreditCard
                        // declares it nullable.
                        mPresenter.removeCard(cardItem.id)
                    }
                }

                // A null or empty brand clears the text view.
                if(!cardItem?.brand.isNullOrEmpty()) {
                    itemView?.findViewById<TextView>(R.id.cardTypeCardItem)?.let { view ->
                        view.text = cardItem.brand
                    }
                } else {
                    itemView?.findViewById<TextView>(R.id.cardTypeCardItem)?.text = ""
                }

                // A non-empty last4 fills the placeholder of the card_ending_last_four string.
                if (!cardItem?.last4.isNullOrEmpty()) {
                    itemView?.findViewById<TextView>(R.id.cardNumberCardItem)?.let { view ->
                        view.text = String.format(
                          mContext?.resources?.getString(R.string.card_ending_last_four)!!,
                          cardItem.last4
                        )
                    }
                } else {
                    itemView?.findViewById<TextView>(R.id.cardNumberCardItem)?.text = ""
                }
            }
        }
    }
}
