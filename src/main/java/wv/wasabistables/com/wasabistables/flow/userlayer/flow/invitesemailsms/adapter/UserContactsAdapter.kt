/*
 * Shows a list of ContactModel entries in a RecyclerView. Each row has a name, an avatar, a
 * checkbox and either a mobile number or an e-mail, depending on the mode passed at construction.
 * add, addAll and clearDataWithAdding fill or replace the backing list, and clearData empties it;
 * each of them redraws the whole list. Selection is kept in each ContactModel's isSelected flag,
 * which the row's click and checkbox listeners update, and getResultList later collects the
 * selected entries.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invitesemailsms.model.ContactModel

/**
 * mMode is compared only with Constants.SMS in bind, so every other value selects the e-mail
 * display.
 */
class UserContactsAdapter(private val mMode: Int) : RecyclerView.Adapter<UserContactsAdapter.ViewHolder>() {


    private val mList: ArrayList<ContactModel> = ArrayList()

    /**
     * Builds a new list of the selected contacts in display order, so changes to the result do not
     * alter the adapter's list; with nothing selected it is empty.
     */
    fun getResultList(): ArrayList<ContactModel> {
        val list = ArrayList<ContactModel>()
        for (i in 0 until mList.size) {
            if (mList[i].isSelected) {
                list.add(mList[i])
            }
        }
        return list
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): UserContactsAdapter.ViewHolder {
        val v = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_user_contact, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(
        holder: UserContactsAdapter.ViewHolder,
        position: Int
    ) {
        // Binding is skipped when the list is empty.
        if (mList.isNotEmpty()) {
            holder.bind(mList[position])
        }
    }



    /**
     * Adds one single [ContactModel] to [ArrayList]
     * @param contactModel [ContactModel]
     * @see [ContactModel]
     */
    fun add(contactModel: ContactModel) {
        mList.add(contactModel)
        notifyDataSetChanged()
    }

    /**
     * Adds [ArrayList] to [mList]
     * @param users [ContactModel]
     * @see [ContactModel]
     */
    fun addAll(users: ArrayList<ContactModel>) {
        mList.addAll(users)
        notifyDataSetChanged()
    }

    /**
     * Gets size of [mList]
     * @see [RecyclerView.Adapter]
     * @return [Int]
     */
    override fun getItemCount(): Int = mList.size

    /**
     * Clears [mList]
     * @see [RecyclerView.Adapter]
     */
    fun clearData() {
        mList.clear()
        notifyDataSetChanged()
    }

    /**
     * Clears [mList], then adds [users] to [mList]
     * @param users [ArrayList]
     * @see [ContactModel]
     * @see [UserContactsAdapter]
     */
    fun clearDataWithAdding(users: ArrayList<ContactModel>) {
        // Clearing before adding means duplicates are not kept from the previous contents; the
        // same ContactModel objects are held, so their isSelected flags carry over.
        mList.clear()
        mList.addAll(users)
        notifyDataSetChanged()
    }

    /**
     * Declared inner so bind can read the adapter's mMode.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Displays [ContactModel] on the recyclerview
         * @param item [ContactModel]
         * @see [ContactModel]
         */
        fun bind(item: ContactModel) {
            /*Set data on the item views*/
            if (item.name != null) {
                itemView?.findViewById<TextView>(R.id.contactName)?.text =
                    item.name
            }

            // Mode Constants.SMS shows mobile numbers, any other mode shows e-mails
            if (mMode == Constants.SMS) {
                if (item.mobileNumber != null) {
                    itemView?.findViewById<TextView>(R.id.itemContactValue)
                        ?.text = item.mobileNumber
                }
            } else {
                if (item.email != null) {
                    itemView?.findViewById<TextView>(R.id.itemContactValue)
                        ?.text = item.email
                }
            }

            // The placeholder is set explicitly so that a recycled row does not keep the previous
            // contact's bitmap.
            if (item.photo != null) {
                itemView?.findViewById<CircleImageView>(R.id.contactImage)
                    ?.setImageBitmap(item.photo)
            } else {
                itemView?.findViewById<CircleImageView>(R.id.contactImage)?.setImageResource(R.drawable.user_avatar_placeholder)
            }

            // Drop the previous item's listener so recycling does not change its selection
            itemView?.findViewById<CheckBox>(R.id.checkBoxContacts)?.setOnCheckedChangeListener(null)
            // The checkbox state is restored from the model because row views are reused for other
            // contacts.
            itemView?.findViewById<CheckBox>(R.id.checkBoxContacts)?.isChecked = item.isSelected


            itemView
                ?.setOnClickListener {
                    // Tapping anywhere on the row flips the checkbox and the model flag; setting
                    // isChecked here also fires the listener attached below, which writes the same
                    // value.
                    if (itemView?.findViewById<CheckBox>(R.id.checkBoxContacts)?.isChecked!!) {
                        itemView?.findViewById<CheckBox>(R.id.checkBoxContacts)?.isChecked =
                            false
                        item.isSelected = false
                    } else {
                        itemView?.findViewById<CheckBox>(R.id.checkBoxContacts)?.isChecked = true
                        item.isSelected = true
                    }
                }

            // This is attached last, after isChecked has been set from the model, so the initial
            // restore does not write back into the item.
            itemView?.findViewById<CheckBox>(R.id.checkBoxContacts)?.setOnCheckedChangeListener { _, b ->
                item.isSelected = b
            }
        }

    }

}
