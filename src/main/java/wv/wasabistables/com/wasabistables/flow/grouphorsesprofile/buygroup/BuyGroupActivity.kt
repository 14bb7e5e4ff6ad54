/*
 * Shows the purchase screen for a horse-group offering passed in the launching intent, and acts as
 * the View half of an MVP pair whose other half is BuyGroupPresenter. onCreate builds the toolbar
 * and the keyboard watcher. When a user token is stored it asks the presenter to refresh the user
 * and leaves content loading to onUserDataUpdated; otherwise it loads the content at once.
 * loadContent hands the HorseGroup to the presenter and setupContent wires the widgets, whose
 * events (credit entry, share and card spinners, switches, purchase button) go to presenter
 * setters and calculations, while the many show, hide and set overrides only change visibility or
 * text. The credit amount is shared state kept in mPresenter.mCredit and written from three places
 * here. Purchases go through a biometric prompt when biometric login is on; sign-in and sign-up
 * results return through onActivityResult.
 */
package wv.wasabistables.com.wasabistables.flow.grouphorsesprofile.buygroup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.TextAppearanceSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.jaredrummler.materialspinner.MaterialSpinner
import com.kyleduo.switchbutton.SwitchButton

import de.hdodenhof.circleimageview.CircleImageView

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.baselayer.ToolbarChangeListener
import wv.wasabistables.com.wasabistables.common.activity.WebViewActivity
import wv.wasabistables.com.wasabistables.common.custom.SoftKeyboard
import wv.wasabistables.com.wasabistables.common.extensions.getUser as getStoredUser
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.extensions.isBioLogin
import wv.wasabistables.com.wasabistables.common.extensions.emboldenKeywords
import wv.wasabistables.com.wasabistables.common.extensions.getCreditDataList
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.common.helpers.biometric.BiometricUtils
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.response.horsegroupresp.HorseGroup
import wv.wasabistables.com.wasabistables.flow.main.maintabs.view.MainTabFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpActivity

/**
 * The generic parameters tie BaseMvpActivity to this contract view and this presenter type. Every
 * handler below calls the single mPresenter instance declared further down.
 */
class BuyGroupActivity : BaseMvpActivity<BuyGroupContract.View, BuyGroupPresenter>()
    , BuyGroupContract.View,ToolbarChangeListener{

    override fun updateMaxValCredit(calcCredit: Double) {

    }

    /**
     * Reveals the yearling notice and its agreement row, then rebuilds both texts with tappable
     * links on every call. Each call replaces the click listeners on the agreement text and the
     * switch, so repeated calls still leave one listener per view.
     */
    override fun showYearlingInfoView() {
        findViewById<TextView>(R.id.yearlingTextTV)?.visibility=View.VISIBLE

        val clickableString = SpannableString(
            resources.getString(
                R.string.yearling_offering
            )
        )
        // The link covers characters 65 to 99 of yearling_offering, because the end index is
        // exclusive. The string must be at least 100 characters long or setSpan throws
        // IndexOutOfBoundsException, and rewording the resource moves the link off its phrase.
        clickableString.setSpan(object : ClickableSpan(){
            override fun onClick(textView: View) {
                loadWebViewLoader("https://files.example/agreements/YearlingProgramAgreement.pdf")
            }

            // super.updateDrawState applies the default link styling, including the underline.
            // Only the colour is replaced afterwards.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.wvs_blue)
            }
        },65,100,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.yearlingTextTV)?.text=clickableString

        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the text is
        // coloured but does nothing. Setting highlightColor to the same blue makes the pressed
        // link blend in.
        findViewById<TextView>(R.id.yearlingTextTV)?.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.yearlingTextTV)?.highlightColor = resources.getColor(R.color.wvs_blue)
        findViewById<LinearLayout>(R.id.checkboxYearling)?.visibility=View.VISIBLE


        // A tap on the agreement text sends the yearling switch's current state to
        // setYearlingChecked. A tap on the switch itself goes to setYearlingChecked.
        findViewById<TextView>(R.id.agreementYearlingTV)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick( view: View) {
                mPresenter.setYearlingChecked(findViewById<SwitchButton>(R.id.agreementYearling).isChecked)
            }
        })

        val clickableStringAgreementYearling = SpannableString(
            resources.getString(
                R.string.agreement_yearling
            )
        )
        // This follows the same pattern on agreement_yearling, linking characters 167 to 200. That
        // string must therefore be at least 201 characters long.
        clickableStringAgreementYearling.setSpan(object : ClickableSpan(){
            override fun onClick(textView: View) {
                loadWebViewLoader("https://files.example/agreements/YearlingProgramAgreement.pdf")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.wvs_blue)
            }
        },167,201,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.agreementYearlingTV)?.text=clickableStringAgreementYearling

        findViewById<TextView>(R.id.agreementYearlingTV)?.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.agreementYearlingTV)?.highlightColor = resources.getColor(R.color.wvs_blue)



        findViewById<SwitchButton>(R.id.agreementYearling)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick( view: View) {
                mPresenter.setYearlingChecked(findViewById<SwitchButton>(R.id.agreementYearling).isChecked)
            }
        })
    }

    /**
     * Only visibility changes here; texts and listeners stay in place. A later
     * showYearlingInfoView rebuilds them in any case.
     */
    override fun hideYearlingInfoView() {
        findViewById<TextView>(R.id.yearlingTextTV)?.visibility=View.GONE
        findViewById<LinearLayout>(R.id.checkboxYearling)?.visibility=View.GONE
    }
    /**
     * When checked, the fee text is shown exactly as the caller formatted it. When unchecked, a
     * fixed zero-dollar label is written and fee is ignored, so it may be null in that case.
     */
    override fun updateDonationViewTextStat( checked: Boolean, fee: String?) {
        if (checked) {
            findViewById<TextView>(R.id.donationValue)?.text = fee

        }else{
            findViewById<TextView>(R.id.donationValue)?.text = "$0.00"

        }
    }

    override fun onUserDataUpdated() {
        // Each call reloads the group and runs setupContent again, which re-registers every
        // listener. The cards asked for in onResume may have come before the content (and its
        // card label) was loaded: ask again now that it is.
        loadContent()
        mPresenter.getUserCards()
    }

    /**
     * Sets the credit from the presenter side by writing the value to the deduction label, the
     * edit field and mCredit. For example, 25 puts "25" in the field and "-" plus the currency
     * text of 25.0 in the label. Unlike the editor listener, this does not call
     * calculateTotalAmount.
     */
    override fun setCreditEditTextValue(value: Int) {
        findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text =
            "-" + value.toDouble().getCurrencyText('$')
        findViewById<EditText>(R.id.creditVE)?.setText(value.toString())
        mPresenter.mCredit = value.toDouble()
    }

    private fun hideSoftInputPanel() {
        val inputMethodManager = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(findViewById<MaterialSpinner>(R.id.creditV)?.windowToken, 0)
    }
    private fun showSoftInputPanel(view: View) {
        val inputMethodManager = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager?.showSoftInput(view, 0)
    }
    /**
     * Works only for a non-zero balance; with 0.0 the credit section keeps its layout visibility
     * and no listeners are attached. Otherwise it builds the balance label and resets the
     * deduction label to zero. It then wires two input paths, typed entry and the preset spinner,
     * and both store mCredit and ask the presenter to recalculate.
     */
    override fun setupCreditView(
        credit: Double
    ) {
        if (credit!=0.0) {
            findViewById<LinearLayout>(R.id.creditValueLayout)?.visibility = View.VISIBLE
            var creditVallTemp = credit

            // The balance is wrapped in a font tag so Html.fromHtml colours only the amount. A
            // credit of 150.0, for example, becomes the currency text for 150 inside the tag,
            // embedded in the sentence below.
            val creditset = "<font color='#ef5800'>${creditVallTemp.getCurrencyText('$')}</font>"
            val label = "Use your credit (you have $creditset in credit):"
            // BufferType.SPANNABLE keeps the spans that Html.fromHtml produced from the tag.
            findViewById<TextView>(R.id.creditT).setText(
                Html.fromHtml(label),
                TextView.BufferType.SPANNABLE
            )
            findViewById<RelativeLayout>(R.id.creditStatusLayout)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text = "-$0.00"
            // Called for IME actions and for hardware key events on the field. Valid text updates
            // mCredit and recalculates before any key check, so every path produces the same
            // total.
            findViewById<EditText>(R.id.creditVE)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    textView: TextView,
                    actionId: Int,
                    it: KeyEvent?
                ): Boolean {
                    if (textView.text != null) {
                        if (textView.text?.toString() !=null && (textView.text?.toString()?.length !=0) && textView.text?.toString()?.toDoubleOrNull() != null) {
                            mPresenter.mCredit = textView.text?.toString()?.toDouble()
                            mPresenter.calculateTotalAmount()

                            // For a hardware Enter key-down, the label is updated and true
                            // consumes the event. Every other case falls through to the same label
                            // update and returns false, which leaves the editor's default action
                            // handling in place.
                            if (it != null) {
                                when (it.action) {
                                    KeyEvent.ACTION_DOWN -> when (it.keyCode) {
                                        KeyEvent.KEYCODE_ENTER -> {

                                            findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text =
                                                "-" + (textView.text?.toString()?.toDouble()).getCurrencyText(
                                                    '$'
                                                )

                                            return true
                                        }
                                    }
                                }

                            }
                            findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text =
                                "-" + (textView.text?.toString()?.toDouble()).getCurrencyText(
                                    '$'
                                )

                        }else{
                            // An empty or non-numeric field clears the stored credit to null, shows "-$0.00", and
                            // writes "0" back into the field, then recalculates. A later edit
                            // therefore starts from a visible zero.
                            mPresenter.mCredit = null
                            findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text =
                                "-" +  (0.0).getCurrencyText(
                                    '$'
                                )

                            findViewById<EditText>(R.id.creditVE)?.setText("0")
                            mPresenter.calculateTotalAmount()

                        }
                    }
                    return false
                }
            })

            // getCreditDataList supplies the preset amounts. An empty list gives the spinner no
            // items and no listener, which leaves typing as the only input path.
            val creditDataList: MutableList<String> =
                getCreditDataList()
            // Any exception while filling the spinner is swallowed. The balance label and editor
            // listener set above stay as they are.
            try {

                if (creditDataList.isNotEmpty()) {
                    findViewById<MaterialSpinner>(R.id.creditV)?.setItems(creditDataList)
                    findViewById<MaterialSpinner>(R.id.creditV)?.setOnItemSelectedListener { spinner, position, id, item ->
                        findViewById<EditText>(R.id.creditVE)?.setText(spinner.text?.toString())
                        mPresenter.mCredit = spinner.text?.toString()?.toDouble()
                        val creditTExt = spinner.text
                        findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text = "-"+creditTExt?.toString()?.toDouble().getCurrencyText('$')

                        hideKeyboard()
                        // The recalculation runs after mCredit is set, so the total uses the
                        // preset just picked.
                        mPresenter.calculateTotalAmount()
                    }
                }
            } catch (e: Exception) {

            }
        }

    }

    /**
     * Turns one or two membership percentages into spinner labels: 1 maps to the Club Member label
     * and 10 to the Partner label. A 0, null or any other value adds nothing, and a list of any
     * other size yields an empty list, which setupPercentSpinner ignores. For example, [1, 10]
     * gives two labels, while [0, 10] gives only the Partner label. runOnUiThread runs the block
     * immediately on the main thread or posts it there, so this can be called from any thread.
     */
    override fun setupPercentForAvailableBroodmare(percents: ArrayList<Int?>) {
        runOnUiThread {
            val temp = ArrayList<String>()
            if (percents.size == 1) {
                if (percents[0] == 0) {

                } else if (percents[0] == 1) {

                    temp.add("Broodmare Club Member with 1% membership")
                } else if (percents[0] == 10) {

                    temp.add("Broodmare Partner with 10% membership")

                }
            } else if (percents.size == 2) {

                if (percents[0] == 0) {

                } else if (percents[0] == 1) {

                    temp.add("Broodmare Club Member with 1% membership")
                } else if (percents[0] == 10) {

                    temp.add("Broodmare Partner with 10% membership")

                }

                if (percents[1] == 0) {

                } else if (percents[1] == 1) {

                    temp.add("Broodmare Club Member with 1% membership")
                } else if (percents[1] == 10) {

                    temp.add("Broodmare Partner with 10% membership")

                }
            }

            // The heading is rewritten only for exactly one label. With zero or two labels it
            // keeps the text set by setGroupName.
            if (temp.size == 1) {
                findViewById<TextView>(R.id.whatPercentageTextViewBuyHorse)?.text =  "One option:"
            }
            setupPercentSpinner(
                temp
            )
        }
    }

    /**
     * The percent is matched only as the exact strings "1" or "10". Any other text, such as "1.0",
     * leaves infoOnPercent visible with whatever it showed before. The signed-in purchase area is
     * hidden in every case.
     */
    override fun changeTextOfDisabledPurchase(formattedPercentString: String, name: String?) {
        findViewById<TextView>(R.id.infoOnPercent)?.visibility = View.VISIBLE

        if (formattedPercentString == "1") {
            findViewById<TextView>(R.id.infoOnPercent)?.text =
                "You are a Broodmare Club Member of $name"

        } else if (formattedPercentString == "10") {
            findViewById<TextView>(R.id.infoOnPercent)?.text =
                "You are a Broodmare Partner of $name"
        }

        findViewById<LinearLayout>(R.id.signedInLayoutBuyHorse)?.visibility = View.GONE

    }

    /**
     * broodmarePercentText is read without ?. in the check, so the layout must contain that view.
     * The check only turns the view on once; later calls just replace its text.
     */
    override fun updateBroodmareInfoPercentView(percent:String?) {
        if (findViewById<TextView>(R.id.broodmarePercentText).visibility == View.GONE) {
            findViewById<TextView>(R.id.broodmarePercentText).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.broodmarePercentText)?.text = percent
    }

    override fun price(currencyText: String?) {
        findViewById<TextView>(R.id.priceTextViewBuyHorse)?.text = currencyText
    }

    override fun hideLimitPercent() {
        findViewById<TextView>(R.id.infoOnPercent)?.visibility = View.GONE

        findViewById<RelativeLayout>(R.id.purchaseButtonContainerBuyHorse)?.visibility =
            View.VISIBLE

    }

    /**
     * maxShare goes through toInt, so it must be an integer string, and 1 selects the singular
     * wording. This hides only the purchase button container, which hideLimitPercent shows again.
     */
    override fun showSharesLimitPercent(formattedPercentString: String, maxShare: String) {
        findViewById<TextView>(R.id.infoOnPercent)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.purchaseButtonContainerBuyHorse)?.visibility =
            View.GONE
        if (maxShare.toInt() == 1) {
            findViewById<TextView>(R.id.infoOnPercent)?.text =
                "By Club rules you can buy only a maximum of $maxShare share of this group offering. Please select share less or equal than $formattedPercentString"
        } else {
            findViewById<TextView>(R.id.infoOnPercent)?.text =
                "By Club rules you can buy only a maximum of $maxShare shares of this group offering. Please select share less or equal than $formattedPercentString"
        }
    }

    /**
     * Unlike showSharesLimitPercent, this hides the whole signed-in layout rather than just the
     * button. Any maxShare other than 1, including null, takes the plural wording.
     */
    override fun disablePurchase(maxShare: Int?) {
        findViewById<TextView>(R.id.infoOnPercent)?.visibility = View.VISIBLE

        if (maxShare == 1) {
            findViewById<TextView>(R.id.infoOnPercent)?.text =
                "By Club rules you can buy only a maximum of $maxShare share of this group offering"
        } else {
            findViewById<TextView>(R.id.infoOnPercent)?.text =
                "By Club rules you can buy only a maximum of $maxShare shares of this group offering"
        }

        findViewById<LinearLayout>(R.id.signedInLayoutBuyHorse)?.visibility = View.GONE

    }

    override fun setAdminFeeFreeValue() {
        findViewById<TextView>(R.id.adminFeeValueTextViewBuyHorse)?.text =
            this.getString(R.string.free)}

    override fun hideActionBar(hide: Boolean) {
        if (hide) {
            if (supportActionBar != null) {
                supportActionBar?.hide()

            }
        } else {
            if (supportActionBar != null) {
                supportActionBar?.show()

            }
        }
    }

    override fun onColorChanged(color: Int) {
        findViewById<Toolbar>(R.id.toolbarBuyHorse)?.setBackgroundColor(color)
    }

    override fun changeTitleColor(color: Int) {
        findViewById<Toolbar>(R.id.toolbarBuyHorse)?.setTitleTextColor(color)

    }

    override fun onTitleChanged(title: String) {
        findViewById<Toolbar>(R.id.toolbarBuyHorse)?.title = title
    }

    override fun setBackButtonEnabled(state: Boolean) {
        if (state) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } else {

            supportActionBar?.setDisplayHomeAsUpEnabled(false)

        }
    }

    /**
     * isLastOnBackStack in this class returns false, so this never sets a subtitle.
     */
    override fun changeSubtitle(subTitle: String?, tag: String? ) {
        if (supportActionBar != null) {
            if (isLastOnBackStack(tag)) {
                supportActionBar?.subtitle = subTitle
            }
        }
    }

    override fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBarBuyHorse)?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<ProgressBar>(R.id.progressBarBuyHorse)?.visibility = View.GONE
    }

    /**
     * Swaps the form's scroll view for the success scroll view and relabels navigateToProfile.
     * That label's click handler, set in setupContent, goes back.
     */
    override fun showSuccessView() {
        findViewById<ScrollView>(R.id.scrollViewBuyHorse)?.visibility = View.GONE

        findViewById<ScrollView>(R.id.purchaseSuccessfulViewBuyHorse)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.navigateToProfile)?.text = "Group Profile"

    }

    override fun showSoldView() {
        findViewById<FrameLayout>(R.id.soldLayoutBuyHorse)?.visibility = View.VISIBLE

    }

    override fun hideSoldView() {
        findViewById<FrameLayout>(R.id.soldLayoutBuyHorse)?.visibility = View.GONE

    }

    override fun showNoBuyingView() {
        findViewById<TextView>(R.id.noBuyingTextViewBuyHorse)?.visibility = View.VISIBLE

    }

    override fun hideNoBuyingView() {
        findViewById<TextView>(R.id.noBuyingTextViewBuyHorse)?.visibility = View.GONE

    }

    override fun showContentLayout() {
        findViewById<LinearLayout>(R.id.contentLayoutBuyHorse)?.visibility = View.VISIBLE

    }

    override fun hideContentLayout() {
        findViewById<LinearLayout>(R.id.contentLayoutBuyHorse)?.visibility = View.GONE

    }

    /**
     * disablePurchase and changeTextOfDisabledPurchase also hide this layout. Calling this after
     * them brings the purchase controls back.
     */
    override fun showSignedInLayout() {
        findViewById<LinearLayout>(R.id.signedInLayoutBuyHorse)?.visibility = View.VISIBLE


    }

    override fun hideSignedInLayout() {
        findViewById<LinearLayout>(R.id.signedInLayoutBuyHorse)?.visibility = View.GONE

    }



    override fun showSignedOutLayout() {
        findViewById<LinearLayout>(R.id.signedOutLayoutBuyHorse)?.visibility = View.VISIBLE

    }

    override fun hideSignedOutLayout() {
        findViewById<LinearLayout>(R.id.signedOutLayoutBuyHorse)?.visibility = View.GONE

    }

    /**
     * The club-member yes/no rows in setupContent toggle this layout and the sign-up layout
     * directly as well, without going through the presenter.
     */
    override fun showSignInLayout() {
        findViewById<LinearLayout>(R.id.signInLayoutBuyHorse)?.visibility = View.VISIBLE

    }

    override fun hideSignInLayout() {
        findViewById<LinearLayout>(R.id.signInLayoutBuyHorse)?.visibility = View.GONE

    }

    override fun showSignUpLayout() {
        findViewById<LinearLayout>(R.id.signUpLayoutBuyHorse)?.visibility = View.VISIBLE

    }

    override fun hideSignUpLayout() {
        findViewById<LinearLayout>(R.id.signUpLayoutBuyHorse)?.visibility = View.GONE

    }

    /**
     * The formatted price is written but the view is hidden right away, as loadContent also does.
     * The text is kept but never displayed.
     */
    override fun setGroupPrice(price: String?) {
        findViewById<TextView>(R.id.ofPriceValueTextViewBuyHorse)?.text = String.format(
            this.resources.getString(R.string.of_price_value_colon),
            price
        )
        findViewById<TextView>(R.id.ofPriceValueTextViewBuyHorse)?.visibility=View.GONE
    }

    /**
     * Fills three format strings with the same name. The first one is the share heading that
     * setupPercentForAvailableBroodmare replaces with "One option:" when there is a single option,
     * so call order decides which text remains.
     */
    override fun setGroupName(name: String?) {
        findViewById<TextView>(R.id.whatPercentageTextViewBuyHorse)?.text = String.format(
            this.resources.getString(R.string.how_many_shares_in_horse_name_would_you_like),
            name
        )

        findViewById<TextView>(R.id.thanksSuccessTextViewBuyHorse)?.text = String.format(
            this.resources.getString(R.string.thanks_for_becoming_a_co_owner_of_horse_name),
            name
        )
        findViewById<TextView>(R.id.messageSuccessTextViewBuyHorse)?.text = String.format(
            this.resources.getString(R.string.purchase_successful_message_with_group_name),
            name
        )
    }

    override fun showPriceCalculationsLayout() {
        findViewById<LinearLayout>(R.id.priceCalculationsLayoutBuyHorse)?.visibility = View.VISIBLE

    }

    override fun hidePriceCalculationsLayout() {
        findViewById<LinearLayout>(R.id.priceCalculationsLayoutBuyHorse)?.visibility = View.GONE

    }

    override fun showUserOwnPercentageLayout() {
        findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.visibility = View.VISIBLE

    }

    override fun hideUserOwnPercentageLayout() {
        findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.visibility = View.GONE

    }

    /**
     * Does nothing without a stored user token. Only exactly "1" selects the singular string, so
     * "01" or "1.0" use the plural. The view is made visible here, so showUserOwnPercentageLayout
     * is not needed afterwards.
     */
    override fun setUserOwnShares(value: String?, horseName: String?) {
        if (getUserToken() != null) {
            if (value == "1") {
                findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.text = String.format(
                    this.resources.getString(R.string.you_have_bought_share_of_group_name),
                    value,
                    horseName
                )
            } else {
                findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.text = String.format(
                    this.resources.getString(R.string.you_have_bought_shares_of_group_name),
                    value,
                    horseName
                )
            }
            findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.visibility = View.VISIBLE

        }
    }

    override fun showCardSelectionLayout() {
        findViewById<LinearLayout>(R.id.cardSelectionLayoutBuyHorse)?.visibility = View.VISIBLE

    }

    override fun hideCardSelectionLayout() {
        findViewById<LinearLayout>(R.id.cardSelectionLayoutBuyHorse)?.visibility = View.GONE
    }

    override fun setAdminFeeValue(adminFeeValue: String?) {
        // Only the exact text "$0.0" counts as free. A zero formatted any other way, or a null, is
        // written as it stands.
        if (adminFeeValue != "$0.0") {
            findViewById<TextView>(R.id.adminFeeValueTextViewBuyHorse)?.text = adminFeeValue
        } else {
            setAdminFeeFreeValue()
        }

    }

    override fun setChosenShare(percent: String?) {
        findViewById<TextView>(R.id.percentValueTextViewBuyHorse)?.text = percent

    }

    override fun setChosenSharePrice(price: String?) {
        findViewById<TextView>(R.id.percentValuePriceTextViewBuyHorse)?.text = price

    }

    override fun setTotalValue(price: String?) {
        findViewById<TextView>(R.id.totalPriceValueTextViewBuyHorse)?.text = price

    }
    /**
     * Locks both the card spinner and the purchase button while cards reload.
     * hideUpdatingCardsView re-enables the button without checking, which overrides an earlier
     * controlActionButtonState(false).
     */
    override fun showUpdatingCardsView(){
        findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.isEnabled=false
        findViewById<Button>(R.id.purchaseButtonBuyHorse)?.isEnabled=false

        findViewById<LinearLayout>(R.id.updatingCardsLayoutBuyHorse)?.visibility=View.VISIBLE

    }
    override fun hideUpdatingCardsView(){
        findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.isEnabled=true
        findViewById<Button>(R.id.purchaseButtonBuyHorse)?.isEnabled=true

        findViewById<LinearLayout>(R.id.updatingCardsLayoutBuyHorse)?.visibility=View.GONE


    }

    /**
     * Enabled state and background always change together, with one drawable for each state.
     * onCreate calls this with true before any content, so the button starts enabled.
     */
    override fun controlActionButtonState(state: Boolean) {
        findViewById<Button>(R.id.purchaseButtonBuyHorse)?.isEnabled = state
        if (state) {

            findViewById<Button>(R.id.purchaseButtonBuyHorse)?.setBackgroundResource(R.drawable.rounded_border_8dp_green)

        } else {

            findViewById<Button>(R.id.purchaseButtonBuyHorse)?.setBackgroundResource(R.drawable.rounded_border_8dp_alice_blue)

        }
    }

    /**
     * With cards present, this fills the spinner, enables it and selects the first entry. It calls
     * onCardSelected(0) directly so the presenter has a card even if the user never touches the
     * spinner. An empty array leaves the spinner disabled, as setupContent left it, and any
     * exception finishes the activity.
     */
    override fun setupCardsSpinner(cardsTitlesArray: Array<String>) {
        try{
            if (cardsTitlesArray.isNotEmpty()) {
                findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setItems(
                    cardsTitlesArray.asList()
                )
                findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.isEnabled = true
                findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setOnItemSelectedListener { _, position, _, _ ->
                    mPresenter.onCardSelected(position)
                }
                findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.selectedIndex =
                    0
                mPresenter.onCardSelected(0)

            }
        }catch (ex: Exception){
            finish()
        }


    }
    /**
     * The first label goes to the presenter immediately, so a share is chosen before any user
     * selection. Later picks send the spinner's displayed text, not the position. An empty list
     * changes nothing, and exceptions are swallowed.
     */
    override fun setupPercentSpinner(list:ArrayList<String>) {
        try{
            if (list.isNotEmpty()) {
                findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse)?.setItems(
                    list
                )


                mPresenter.setShareOfGroupToBuy(
                    findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse)?.getItems<String>()?.get(
                        0
                ).toString()
                )

                findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse)?.setOnItemSelectedListener { spinner, position, _, _ ->
                    mPresenter.setShareOfGroupToBuy(
                        spinner.text?.toString()
                    )
                }
            }
        }catch (ex: Exception){

        }


    }

    override fun loadGroupProfileImage(logo: String?) {
        ImageHelper.load(this,logo,findViewById<CircleImageView>(R.id.horseProfileImageBuyHorse),
            ContextCompat.getDrawable(this,R.drawable.horse_placeholder),null)

    }

    override fun loadSignIn() {

        var intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("loginMode", "mode_sign_in")
        // Sign-in and sign-up both use LOGIN_CODE, and onActivityResult relies on that value.
        startActivityForResult(intent, Constants.LOGIN_CODE)
    }

    override fun loadSignUp() {

        var intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("loginMode", "mode_sign_up")
        startActivityForResult(intent, Constants.LOGIN_CODE)

    }

    /**
     * Uses plain startActivity with no result. The card list is refreshed when this activity
     * resumes, because onResume calls getUserCards.
     */
    override fun loadMyCardsFragment() {
        var intent = Intent(this, EditProfileActivity::class.java)
        intent.putExtra("loadFragment", "userCards")

        startActivity(intent)
    }
    /**
     * Tracks which club-member row is selected. It starts false, so a tap on the "no" row does
     * nothing until the "yes" row has been chosen.
     */
    private var isClubMember=false

    /**
     * The group comes from the "horse group" extra. With it, the card-label template and then the
     * group reach the presenter before setupContent wires the widgets. Each call from
     * onUserDataUpdated repeats all three steps.
     */
    private fun loadContent(){
        intent.getParcelableExtra<HorseGroup>("horse group")?.let { horseGroup ->

            findViewById<TextView>(R.id.ofPriceValueTextViewBuyHorse)?.visibility=View.GONE

            mPresenter.setCardEndingHolder(this.getString(R.string.card_ending_last_four))
            mPresenter.init(horseGroup)

            setupContent(horseGroup)
        }?: run {
            /**
             * No horse group was passed.
             */
            Toast.makeText(this,this.getString(R.string.not_available_short),Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * setSupportActionBar must install the toolbar before supportActionBar is read; the !! calls
     * below depend on that order.
     */
    private fun setupToolbar(){
        findViewById<Toolbar>(R.id.toolbarBuyHorse)?.setBackgroundColor(ContextCompat.getColor(this,R.color.orange))
        findViewById<Toolbar>(R.id.toolbarBuyHorse)?.title="Purchase Group Offering"

        setSupportActionBar(findViewById(R.id.toolbarBuyHorse))
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }
    /**
     * This one instance receives every widget event, and its mCredit holds the credit amount
     * shared by the credit handlers.
     */
    override var mPresenter: BuyGroupPresenter = BuyGroupPresenter()
    /**
     * lateinit: this is assigned in onCreate before loadContent can reach setupContent, which
     * registers the keyboard callback on it.
     */
    private lateinit var softKeyboard: SoftKeyboard
    /**
     * The layout is set first, then the toolbar and the keyboard watcher, and only then content,
     * because setupContent uses softKeyboard. With a stored token, content waits for the refreshed
     * user through onUserDataUpdated; without one it loads at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_group)

        val mainLayout = findViewById<View>(R.id.rootActivityBuyHorse) as LinearLayout
        val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager



        setupToolbar()

        softKeyboard = SoftKeyboard(mainLayout,im!!)


        if (getUserToken()!=null){
            mPresenter.updateUserData()
        }else{
            loadContent()
        }
        controlActionButtonState(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val hiddenState = newConfig.hardKeyboardHidden
    }
    /**
     * Runs on every loadContent and re-sets every listener. It also turns the donation switch back
     * on and restores the full fee text, without telling the presenter about the switch.
     */
    private fun setupContent(horseGroup: HorseGroup) {
        softKeyboard.setSoftKeyboardCallback(object : SoftKeyboard.SoftKeyboardChanged {
            override fun onSoftKeyboardHide() {

            }

            override fun onSoftKeyboardShow() {

            }
        })


        TypeFaceManager.getInstance().setTypeFaceForTextView(
            findViewById(R.id.priceTextViewBuyHorse),
            TypeFaceManager.getInstance().getTypeFace("Geogtq-Sb.otf")
        )



        // Each of the three notices bolds its first two characters with boldBlackText. Each string
        // therefore needs at least two characters.
        val textForVetBillsError = resources.getString(R.string.zero_for_on_going_vet_bills)
        val spannableStringForVetBills = SpannableString(textForVetBillsError)
        spannableStringForVetBills.setSpan(
            TextAppearanceSpan(
                App.context,
                R.style.boldBlackText
            ), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.vetBillsTextViewBuyHorse).setText(
            spannableStringForVetBills,
            TextView.BufferType.SPANNABLE
        )

        val textForTrainingBillsError =
            resources.getString(R.string.zero_for_on_going_training_bills)
        val spannableStringForTrainingBills = SpannableString(textForTrainingBillsError)
        spannableStringForTrainingBills.setSpan(
            TextAppearanceSpan(
                App.context,
                R.style.boldBlackText
            ), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.trainingBillsTextViewBuyHorse).setText(
            spannableStringForTrainingBills,
            TextView.BufferType.SPANNABLE
        )

        val textForHiddenUpchargesError =
            resources.getString(R.string.zero_hidden_upcharges_on_the_price_of_the_horse)
        val spannableStringForHiddenUpcharges = SpannableString(textForHiddenUpchargesError)
        spannableStringForHiddenUpcharges.setSpan(
            TextAppearanceSpan(
                App.context,
                R.style.boldBlackText
            ), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.hiddenUpchargesTextViewBuyHorse).setText(
            spannableStringForHiddenUpcharges,
            TextView.BufferType.SPANNABLE
        )


        val iconChecked = resources.getDrawable(R.drawable.ic_checked)
        val iconUnchecked = resources.getDrawable(R.drawable.ic_unchecked)


        // Choosing yes shows sign-in and hides sign-up, and the flag guard makes repeated taps do
        // nothing. The no row below mirrors this.
        findViewById<LinearLayout>(R.id.yesClubMemberLayoutBuyHorse)?.setOnClickListener {
            if (!isClubMember) {
                isClubMember = true
                findViewById<ImageView>(R.id.noClubMemberImageViewBuyHorse)?.setImageDrawable(
                    iconUnchecked
                )
                findViewById<ImageView>(R.id.yesClubMemberImageViewBuyHorse)?.setImageDrawable(
                    iconChecked
                )
                findViewById<LinearLayout>(R.id.signInLayoutBuyHorse)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.signUpLayoutBuyHorse)?.visibility = View.GONE
            }

        }
        findViewById<LinearLayout>(R.id.noClubMemberLayoutBuyHorse)?.setOnClickListener {
            if (isClubMember) {
                isClubMember = false
                findViewById<ImageView>(R.id.yesClubMemberImageViewBuyHorse)?.setImageDrawable(
                    iconUnchecked
                )
                findViewById<ImageView>(R.id.noClubMemberImageViewBuyHorse)?.setImageDrawable(
                    iconChecked
                )
                findViewById<LinearLayout>(R.id.signUpLayoutBuyHorse)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.signInLayoutBuyHorse)?.visibility = View.GONE
            }
        }



        findViewById<Button>(R.id.signInButtonBuyHorse)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(value: View) {
                mPresenter.onSignInButtonClicked()
            }
        })
        findViewById<Button>(R.id.signUpButtonBuyHorse)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(value: View) {
                mPresenter.onSignUpButtonClicked()
            }
        })
        // When biometric login is on and BiometricUtils reports it available, the purchase waits
        // for callback.onAuthenticationSucceeded. Otherwise it goes to the presenter directly.
        // getStoredUser is the import alias of getUser.
        findViewById<Button>(R.id.purchaseButtonBuyHorse)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(value: View) {

                
                if (isBioLogin() && BiometricUtils.checkBiometric()){
                    BiometricUtils.authBiometric(this@BuyGroupActivity,callback,getStoredUser().email)

                }else{
                    mPresenter.onPurchaseButtonClicked()
                }

            }
        })
        findViewById<Button>(R.id.cardsSettingsButtonBuyHorse)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(value: View) {
                mPresenter.onCardsSettingsButtonClicked()
            }
        })

        // The card spinner starts disabled with an empty adapter. setupCardsSpinner enables it
        // once there are cards.
        findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.isEnabled =
            false
        findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setAdapter(
            ArrayAdapter<String>(this, R.layout.spinner_item_buy_horse)
        )

        findViewById<SwitchButton>(R.id.donationSwitchBuyHorse)?.isChecked = true

        // The group's donationFee is formatted once and reused in the value label and the message,
        // so the bolded keyword always matches the message text.
        val donateText =horseGroup.donationFee().getCurrencyText('$')
        findViewById<TextView>(R.id.donationValue)?.text = donateText


        var donateMessage = "We recommend a donation of $donateText per member in support of aftercare. This donation will be send to The Horse Fund, and you will receive a receipt for this charitable donation."

        findViewById<TextView>(R.id.donationInfo)?.text=donateMessage.emboldenKeywords("$donateText per")


        // The switch's checked state goes to the presenter, which reports back through
        // updateDonationViewTextStat.
        findViewById<SwitchButton>(R.id.donationSwitchBuyHorse)?.setOnClickListener {
            mPresenter.setDonationChecked(findViewById<SwitchButton>(R.id.donationSwitchBuyHorse).isChecked)
        }

        findViewById<SwitchButton>(R.id.termsSwitchBuyHorse)?.setOnClickListener {
            mPresenter.setTermsChecked(findViewById<SwitchButton>(R.id.termsSwitchBuyHorse).isChecked)
        }

        val clickableString = SpannableString(
            resources.getString(
                R.string.i_understand_the_terms_and_conditions
            )
        )
        // The terms link covers characters 17 to 36 and opens a page bundled in the app assets, so
        // the string must be at least 37 characters long.
        clickableString.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                loadWebViewLoader("file:///android_asset/web_site_terms_and_conditions_of_use.html")

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.wvs_blue)
            }
        }, 17, 37, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.termsTextViewBuyHorse)?.text = clickableString

        findViewById<TextView>(R.id.termsTextViewBuyHorse)?.movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.termsTextViewBuyHorse)?.highlightColor =
            resources.getColor(R.color.wvs_blue)




        findViewById<SwitchButton>(R.id.agreementSwitchBuyHorse)?.setOnClickListener {
            mPresenter.setAgreementChecked(findViewById<SwitchButton>(R.id.agreementSwitchBuyHorse).isChecked)
        }

        val clickableStringAgreement = SpannableString(
            resources.getString(
                R.string.i_agree_to_the_thoroughbred
            )
        )
        // The club agreement link covers characters 15 to 57, so i_agree_to_the_thoroughbred must
        // be at least 58 characters long.
        clickableStringAgreement.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                loadWebViewLoader("https://files.example/agreements/ClubMemberAgreement.pdf")

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.wvs_blue)
            }
        }, 15, 58, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.agreementTextViewBuyHorse)?.text = clickableStringAgreement

        findViewById<TextView>(R.id.agreementTextViewBuyHorse)?.movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.agreementTextViewBuyHorse)?.highlightColor =
            resources.getColor(R.color.wvs_blue)




        // Tapping the profile image and tapping navigateToProfile on the success view both simply
        // go back.
        findViewById<CircleImageView>(R.id.horseProfileImageBuyHorse)?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(value: View) {
                    onBackPressed()
                }
            })

        findViewById<TextView>(R.id.navigateToProfile)?.setOnClickListener {
            onBackPressed()
        }

        // Focus moves to dummyViewBuyHorse once setup ends, so no input field holds it.
        findViewById<LinearLayout>(R.id.dummyViewBuyHorse)?.requestFocus()
    }
    /**
     * Every document link on this screen goes through here, and the address travels to
     * WebViewActivity in the "url" extra.
     */
    private fun loadWebViewLoader(url:String){
        val intent= Intent(this, WebViewActivity::class.java).putExtra("url",url)
        startActivity(intent)

    }
    /**
     * Only the negative-button error shows a message, and only while BiometricUtils holds a
     * prompt; other errors are silent. A failed attempt shows a retry message, and success makes
     * the same presenter call as the non-biometric path.
     */
    private val callback = object : BiometricPrompt.AuthenticationCallback() {


        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                BiometricUtils.biometricPrompt?.let {
                    showMessage(errString as String)
                }
            }
        }

        override fun onAuthenticationSucceeded(
            result: BiometricPrompt.AuthenticationResult) {


            mPresenter.onPurchaseButtonClicked()
        }

        override fun onAuthenticationFailed() {
            showMessage("The FingerPrint was not recognized.Please Try Again!")
        }
    }

    /**
     * A null user shows the not-logged-in message and never reaches the presenter.
     */
    private fun setUser(user: User?) {
        if(user == null){
            return showMessage(R.string.you_are_not_logged_in)
        }
        mPresenter.setUser(user)

    }

    /**
     * Runs after onCreate and again after returning from card settings or login. Each time it asks
     * the presenter for cards, so a card added elsewhere appears.
     */
    override fun onResume() {
        super.onResume()
        title = "Purchase group offering"
        hideActionBar(false)


        mPresenter.getUserCards()


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // LOGIN_CODE is shared by the sign-in and sign-up launches. A result with no data or
        // no "user" extra does nothing.
        if (requestCode == Constants.LOGIN_CODE) {
            val user = data?.getParcelableExtra<User>("user")
            // The tab fragment is looked up in this activity's fragment manager. When no fragment
            // has that tag, only setUser runs for a returned user.
            val mainTabFragment =
                supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?
            return user?.let { user ->
                setUser(user)
                mainTabFragment?.mPresenter?.validateUser(user)
                mainTabFragment?.mPresenter?.updateUser(user)
                return@let
            } ?: run {
                return
            }
        }
    }

    /**
     * This always returns false, which keeps changeSubtitle from setting any subtitle.
     */
    override fun isLastOnBackStack(tag:String?): Boolean {
        return false
    }
}
