/*
 * Navigation calls that a hosting activity implements so its fragments can open other screens or
 * detail views without knowing the activity. Every member except showInvoiceDetails is abstract,
 * so each host must implement all the others.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.interfaces

import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.flow.races.flow.streams.model.Stream
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.cardslist.model.CreditCard
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.invoices.response.Invoice

interface FragmentListener {
    fun loadWebViewLoader(url: String)
    fun loadHtmlFragment(url: String, title: String)
    fun openInvitePeopleFragment(addToBackStack: Boolean)
    fun openInvitesFragment(mode: Int)
    fun openHorseSelectFragment()
    fun loadStreamDetails(stream: Stream?)
    fun openMemberLocations()
    fun openCardsListFragment()
    fun openEditCard(card: CreditCard?)
    /**
     * UserSheetsFragment calls this with showSS set to false.
     */
    fun openHorseProfile(horse: Horse?, showSS: Boolean)
    fun openHorsesGroupProfile(group: HorseGroup)
    fun showCloseOutDetails(closeout: HorsesItem)
    /**
     * MainActivity and EditProfileActivity open the invoice; other hosts keep this empty default
     * and the call does nothing.
     */
    fun showInvoiceDetails(invoice: Invoice?) {

    }
    /**
     * Called by UserSheetsFragment when a listed horse's details are requested.
     */
    fun showSSDetails(horse: Horse)
    fun showSSGroupDetails(group: HorseGroup)
    fun giftsFragment()
    fun giftCard()
    fun giftMemberShip(horseOwnership:Boolean)
}
