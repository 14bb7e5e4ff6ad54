/*
 * Shows the purchase screen for a share of the horse passed in the "horse" intent extra, and
 * serves as the view of BuyHorsePresenter. The presenter decides what appears and calls the show,
 * hide and set methods here, while the click, switch, spinner and editor listeners set up here
 * hand the user's choices back to it: percent, card, credit, donation, terms, agreement and
 * yearling consent. On create, the content loads at once when there is no user token; with a token
 * it loads from onUserDataUpdated, and onResume asks for the user's cards every time. A purchase
 * tap calls the presenter directly, or first goes through a biometric prompt whose success
 * callback makes the same call.
 */
package wv.wasabistables.com.wasabistables.flow.horseprofile.buy.view

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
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
import wv.wasabistables.com.wasabistables.common.extensions.getCreditDataList
import wv.wasabistables.com.wasabistables.common.extensions.getCurrencyText
import wv.wasabistables.com.wasabistables.common.extensions.emboldenKeywords
import wv.wasabistables.com.wasabistables.common.helpers.Constants
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.TypeFaceManager
import wv.wasabistables.com.wasabistables.common.helpers.biometric.BiometricUtils
import wv.wasabistables.com.wasabistables.flow.auth.activity.LoginActivity
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.horseprofile.buy.contract.BuyHorseContract
import wv.wasabistables.com.wasabistables.flow.horseprofile.buy.presenter.BuyHorsePresenter
import wv.wasabistables.com.wasabistables.flow.horseprofile.model.Horse
import wv.wasabistables.com.wasabistables.flow.main.maintabs.view.MainTabFragment
import wv.wasabistables.com.wasabistables.flow.userlayer.activity.EditProfileActivity
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpActivity

/**
 * Besides the presenter's view contract, this class takes toolbar callbacks through
 * ToolbarChangeListener; those act on toolbarBuyHorse and on the support action bar installed in
 * setupToolbar, so they only work after onCreate has run setupToolbar.
 */
class BuyHorseActivity : BaseMvpActivity<BuyHorseContract.View, BuyHorsePresenter>(), BuyHorseContract.View,
    ToolbarChangeListener {

    /**
     * Tracks which of the yes and no club-member rows is picked. It starts false, so a tap on the
     * "no" row does nothing until "yes" has been chosen once.
     */
    private var isClubMember: Boolean = false
    /**
     * Set in onCreate before loadContent can run, because setupContent registers a callback on it;
     * reading it any earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var softKeyboard: SoftKeyboard
    /**
     * Created with the activity itself, so view callbacks and listeners can reach it from onCreate
     * on.
     */
    override var mPresenter: BuyHorsePresenter = BuyHorsePresenter()

    /**
     * Each call builds new spans and sets new listeners on the yearling views. Calling it twice
     * replaces them rather than adding duplicates, because setText and setOnClickListener
     * overwrite the earlier value.
     */
    override fun showYearlingInfoView() {
        findViewById<TextView>(R.id.yearlingTextTV)?.visibility = View.VISIBLE
        val yearlingOfferingText =
            SpannableString(resources.getString(R.string.yearling_offering))
        // The span covers fixed character offsets 65 to 100 of the yearling_offering string. If
        // that text is shortened past 100 characters, setSpan throws IndexOutOfBoundsException,
        // and if it is reworded the link lands on the wrong words.
        yearlingOfferingText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                loadWebViewLoader("https://docs.example/agreements/YearlingProgramAgreement.pdf")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.wvs_blue)
            }
        }, 65, 100, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.yearlingTextTV)?.text = yearlingOfferingText
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod; without
        // this line the link is drawn but does nothing.
        findViewById<TextView>(R.id.yearlingTextTV)?.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.yearlingTextTV)?.highlightColor = resources.getColor(R.color.wvs_blue)

        findViewById<LinearLayout>(R.id.checkboxYearling)?.visibility = View.VISIBLE
        // A tap on the label does not toggle the switch. It only resends the switch's current
        // isChecked value, so the presenter ends up with the same state whether the label or the
        // switch is tapped.
        findViewById<TextView>(R.id.agreementYearlingTV)?.setOnClickListener {
            mPresenter.setYearlingChecked(findViewById<SwitchButton>(R.id.agreementYearling).isChecked)
        }

        val agreementYearlingText =
            SpannableString(resources.getString(R.string.agreement_yearling))
        // Same fixed-offset rule as above, here offsets 167 to 201 of agreement_yearling; the
        // string must stay at least 201 characters long.
        agreementYearlingText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                loadWebViewLoader("https://docs.example/agreements/YearlingProgramAgreement.pdf")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.wvs_blue)
            }
        }, 167, 201, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.agreementYearlingTV)?.text = agreementYearlingText
        findViewById<TextView>(R.id.agreementYearlingTV)?.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.agreementYearlingTV)?.highlightColor = resources.getColor(R.color.wvs_blue)

        findViewById<SwitchButton>(R.id.agreementYearling)?.setOnClickListener {
            mPresenter.setYearlingChecked(findViewById<SwitchButton>(R.id.agreementYearling).isChecked)
        }
    }

    /**
     * Hides only the text and the checkbox row. The presenter's yearling-checked value is left as
     * it was.
     */
    override fun hideYearlingInfoView() {
        findViewById<TextView>(R.id.yearlingTextTV)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.checkboxYearling)?.visibility = View.GONE
    }

    /**
     * With checked true the fee string is shown as given, even when it is null. With false the
     * label is reset to a literal zero amount, matching the switch being off.
     */
    override fun updateDonationViewTextStat(checked: Boolean, fee: String?) {
        if (checked) {
            findViewById<TextView>(R.id.donationValue)?.text = fee
        } else {
            findViewById<TextView>(R.id.donationValue)?.text = "$0.00"
        }
    }

    override fun onUserDataUpdated() {
        loadContent()
        // The cards asked for in onResume may have come before the content (and its card
        // label) was loaded: ask again now that it is.
        mPresenter.getUserCards()
    }

    /**
     * Pushes one credit amount into the status label, the edit field and the presenter together.
     * For example, 50 sets the field to "50", sets mCredit to 50.0 and the label to "-" plus
     * getCurrencyText(50.0, '$'). It does not call calculateTotalAmount, so the caller has to
     * trigger the total.
     */
    override fun setCreditEditTextValue(value: Int) {

        findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text =
            "-" + getCurrencyText(value.toDouble(), '$')

        findViewById<EditText>(R.id.creditVE)?.setText("$value")
        mPresenter.mCredit = value.toDouble()
    }

    /**
     * Hides the keyboard using the credit spinner's window token; the token belongs to the whole
     * window, so any open input is closed.
     */
    private fun hideSoftInputPanel() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm != null) {
            imm.hideSoftInputFromWindow(findViewById<MaterialSpinner>(R.id.creditV)?.windowToken, 0)
        }
    }

    private fun showSoftInputPanel(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm != null) {
            imm.showSoftInput(view, 0)
        }
    }

    /**
     * Does nothing when the credit is exactly 0.0, so the credit rows keep whatever visibility the
     * layout gives them. Otherwise it shows the rows, puts the available amount in an orange font
     * through Html.fromHtml and resets the applied amount to "-$0.00".
     */
    override fun setupCreditView(credit: Double) {
        if (credit != 0.0) {
            findViewById<LinearLayout>(R.id.creditValueLayout)?.visibility = RelativeLayout.VISIBLE
            findViewById<TextView>(R.id.creditT).setText(
                Html.fromHtml(
                    "Use your credit (you have <font color='#ef5800'>" + getCurrencyText(
                        credit,
                        '$'
                    ) + "</font> in credit):"
                ), TextView.BufferType.SPANNABLE
            )

            findViewById<RelativeLayout>(R.id.creditStatusLayout)?.visibility = RelativeLayout.VISIBLE
            findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text = "-$0.00"
            // Runs for each editor action on the credit field and is the only place where typed
            // credit reaches the presenter. Both branches call calculateTotalAmount, so the total
            // always follows the field.
            findViewById<EditText>(R.id.creditVE)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if ((v as TextView).text != null) {
                        // Empty or non-numeric text, such as "" or "abc", clears mCredit to null,
                        // shows a zero amount and rewrites the field to "0". It returns false, so
                        // the event is not consumed.
                        return if (v.text?.toString() == null || v.text?.toString().isNullOrEmpty() || v.text?.toString()?.toDoubleOrNull() == null) {
                            mPresenter.mCredit = null
                            findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text =
                                "-" + getCurrencyText(0.0, '$')
                            findViewById<EditText>(R.id.creditVE)?.setText("0")
                            mPresenter.calculateTotalAmount()
                            false
                        } else {
                            // A number such as "25" becomes mCredit 25.0 and the label "-" plus
                            // getCurrencyText(25.0, '$'). The value is not checked against the
                            // available credit here.
                            mPresenter.mCredit = v.text?.toString()?.toDouble()
                            mPresenter.calculateTotalAmount()

                            // Returning true consumes the event, and only an Enter key-down does
                            // that. An IME action button such as Done arrives with a null event
                            // and returns false, so the system's default action still runs.
                            if ((event != null) && (event.action == KeyEvent.ACTION_DOWN) &&
                                (event.keyCode == KeyEvent.KEYCODE_ENTER)
                            ) {
                                findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text =
                                    "-" + getCurrencyText(v.text?.toString()?.toDouble(), '$')
                                true
                            } else {
                                findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text =
                                    "-" + getCurrencyText(v.text?.toString()?.toDouble(), '$')
                                false
                            }
                        }
                    } else {
                        return false
                    }
                }
            })
            // The spinner offers preset credit amounts. Choosing one copies its text into the
            // field, parses it as a Double for mCredit, updates the label and recalculates, the
            // same path as typing the number. An empty list leaves the spinner unset.
            val creditDataList = getCreditDataList()
            try {
                if (creditDataList.isNotEmpty()) {
                    findViewById<com.jaredrummler.materialspinner.MaterialSpinner>(R.id.creditV)?.setItems(
                        creditDataList
                    )
                    findViewById<com.jaredrummler.materialspinner.MaterialSpinner>(R.id.creditV)?.setOnItemSelectedListener { spinner, position, id, item ->
                        findViewById<EditText>(R.id.creditVE)?.setText((spinner as TextView).text?.toString())
                        mPresenter.mCredit = (spinner as TextView).text?.toString()?.toDouble()
                        findViewById<TextView>(R.id.creditValueTextViewBuyHorse)?.text =
                            "-" + getCurrencyText((spinner as TextView).text?.toString()?.toDouble(), '$')
                        hideKeyboard()
                        mPresenter.calculateTotalAmount()
                    }
                }
            } catch (exception: Exception) {

            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from a background callback. It turns percent
     * codes into option labels: 1 gives the club-member option, 10 the partner option, and 0 or
     * any other value gives nothing.
     */
    override fun setupPercentForAvailableBroodmare(percents: ArrayList<Int>) {
        runOnUiThread {

            val percentStringList = ArrayList<String>()

            // Only lists of one or two entries are read. For example, [1, 10] gives two options,
            // [0] gives none, and a list of three gives none at all.
            if (percents.size == 1) {
                when {
                    (percents[0] == 0) -> {
                        //nothing
                    }
                    (percents[0] == 1) -> {
                        percentStringList.add("Broodmare Club Member with 1% membership")
                    }
                    (percents[0] == 10) -> {
                        percentStringList.add("Broodmare Partner with 10% membership")
                    }
                }
            } else if (percents.size == 2) {
                when {
                    (percents[0] == 0) -> {
                        //nothing
                    }
                    (percents[0] == 1) -> {
                        percentStringList.add("Broodmare Club Member with 1% membership")
                    }
                    (percents[0] == 10) -> {
                        percentStringList.add("Broodmare Partner with 10% membership")
                    }
                }

                when {
                    (percents[1] == 0) -> {
                        //nothing
                    }
                    (percents[1] == 1) -> {
                        percentStringList.add("Broodmare Club Member with 1% membership")
                    }
                    (percents[1] == 10) -> {
                        percentStringList.add("Broodmare Partner with 10% membership")
                    }
                }
            }

            // Shows "One option:" in place of the "Two options:" text set by setHorseName. With
            // zero options the label is left alone and setupPercentSpinner skips the empty list.
            if (percentStringList.size == 1) {
                findViewById<TextView>(R.id.whatPercentageTextViewBuyHorse)?.text = "One option:"
            }

            setupPercentSpinner(percentStringList)
        }
    }

    /**
     * Only "1" and "10" change the message. Any other value still shows infoOnPercent with its
     * earlier text and hides the whole signed-in layout.
     */
    override fun changeTextOfDisabledPurchase(formattedPercentString: String, name: String?) {
        findViewById<TextView>(R.id.infoOnPercent)?.visibility = View.VISIBLE
        if (formattedPercentString == "1") {
            findViewById<TextView>(R.id.infoOnPercent)?.text = "You are a Broodmare Club Member of " + name
        } else if (formattedPercentString == "10") {
            findViewById<TextView>(R.id.infoOnPercent)?.text = "You are a Broodmare Partner of " + name
        }

        findViewById<LinearLayout>(R.id.signedInLayoutBuyHorse)?.visibility = View.GONE
    }

    /**
     * Only GONE is turned to VISIBLE; a view that is INVISIBLE stays hidden even after its text is
     * set.
     */
    override fun updateBroodmareInfoPercentView(percent: String?) {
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
        findViewById<RelativeLayout>(R.id.purchaseButtonContainerBuyHorse)?.visibility = View.VISIBLE
    }

    /**
     * Hides only the purchase button container, so the user can still change the percent.
     * hideLimitPercent brings the container back once a valid percent is picked.
     */
    override fun showLimitPercent(formattedPercentString: String, maxPercent: String) {
        findViewById<TextView>(R.id.infoOnPercent)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.purchaseButtonContainerBuyHorse)?.visibility = View.GONE
        findViewById<TextView>(R.id.infoOnPercent)?.text =
            "By Club rules you can buy only a maximum of $maxPercent" + " of this horse offering. Please select percent less or equal than $formattedPercentString"
    }

    /**
     * Unlike showLimitPercent, this hides the whole signed-in layout, and no method here shows it
     * again except showSignedInLayout. The Double is printed as is, so 25.0 reads "25.0%".
     */
    override fun disablePurchase(maxPercent: Double) {
        findViewById<TextView>(R.id.infoOnPercent)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.infoOnPercent)?.text =
            "By Club rules you can buy only a maximum of $maxPercent" + "% of this horse offering"

        findViewById<LinearLayout>(R.id.signedInLayoutBuyHorse)?.visibility = View.GONE
    }

    override fun setAdminFeeFreeValue() {
        findViewById<TextView>(R.id.adminFeeValueTextViewBuyHorse)?.text = getString(R.string.free)
    }

    override fun hideActionBar(hide: Boolean) {
        if (hide) supportActionBar?.hide() else supportActionBar?.show()
    }

    override fun onColorChanged(color: Int) {
        findViewById<Toolbar>(R.id.toolbarBuyHorse)?.setBackgroundColor(color)
    }

    override fun isLastOnBackStack(tag: String?): Boolean {
        return false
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

    override fun changeSubtitle(subTitle: String?, tag: String?) {
        if (supportActionBar != null) {
            if (isLastOnBackStack(tag)) {
                supportActionBar!!.subtitle = subTitle
            }
        }
    }

    override fun showProgress() {
        findViewById<ProgressBar>(R.id.progressBarBuyHorse)?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<ProgressBar>(R.id.progressBarBuyHorse)?.visibility = View.GONE
    }

    override fun showSuccessView() {
        findViewById<ScrollView>(R.id.scrollViewBuyHorse)?.visibility = View.GONE
        findViewById<ScrollView>(R.id.purchaseSuccessfulViewBuyHorse)?.visibility = View.VISIBLE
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

    override fun setHorsePrice(price: String?) {
        findViewById<TextView>(R.id.ofPriceValueTextViewBuyHorse)?.let { textView ->
            textView.text = String.format(resources.getString(R.string.of_price_value_colon), price)
        }
    }

    /**
     * Horses whose available value is 8 take the broodmare branch: the percent question becomes
     * "Two options:" and the info link is shown, and the name is not used there. The two success
     * texts are always formatted with the name.
     */
    override fun setHorseName(name: String?) {
        if (mPresenter?.mHorse?.available == 8) {
            //Broodmare offering
            findViewById<TextView>(R.id.whatPercentageTextViewBuyHorse)?.text = "Two options:"
            findViewById<LinearLayout>(R.id.broodmareInfoLink)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.broodmareInfoLink)?.setOnClickListener {
                loadWebViewLoader("https://docs.example/broodmare-info")
            }
        } else {
            findViewById<TextView>(R.id.whatPercentageTextViewBuyHorse)?.let { textView ->
                textView.text =
                    String.format(resources.getString(R.string.what_percentage_in_horse_name_would_you_like), name)
            }
        }

        findViewById<TextView>(R.id.thanksSuccessTextViewBuyHorse)?.let { textView ->
            textView.text =
                String.format(resources.getString(R.string.thanks_for_becoming_a_co_owner_of_horse_name), name)
        }
        findViewById<TextView>(R.id.messageSuccessTextViewBuyHorse)?.let { textView ->
            textView.text =
                String.format(resources.getString(R.string.purchase_successful_message_with_horse_name), name)
        }
    }

    /**
     * For an available value of 8 the admin fee row is hidden. Nothing here shows it again for
     * other horses, so it relies on the layout default.
     */
    override fun showPriceCalculationsLayout() {
        findViewById<LinearLayout>(R.id.priceCalculationsLayoutBuyHorse)?.visibility = View.VISIBLE
        if (mPresenter?.mHorse?.available == 8) {
            findViewById<RelativeLayout>(R.id.adminFee)?.visibility = View.GONE//Broodmare only
        }
    }

    override fun hidePriceCalculationsLayout() {
        findViewById<LinearLayout>(R.id.priceCalculationsLayoutBuyHorse)?.visibility = View.GONE
    }

    /**
     * For an available value of 8 the row is hidden. setUserOwnPercentageValue always makes it
     * visible, so calling this method after it hides the row again for those horses.
     */
    override fun showUserOwnPercentageLayout() {
        if (mPresenter?.mHorse?.available == 8) {
            findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.visibility = View.VISIBLE
        }
    }

    override fun hideUserOwnPercentageLayout() {
        findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.visibility = View.GONE
    }

    /**
     * For an available value of 8, only "1" and "10" write a message and any other value keeps the
     * old text. Other horses get the formatted percentage string. In every case the row ends up
     * visible.
     */
    override fun setUserOwnPercentageValue(value: String?, horseName: String?) {
        if (mPresenter?.mHorse?.available == 8) {
            if (value == "1") {
                //Broodmare Club Member
                findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.text =
                    "You are a Broodmare Club Member of " + horseName
            } else if (value == "10") {
                //Broodmare Partner
                findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.text =
                    "You are a Broodmare Partner of " + horseName
            }
        } else {
            findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.text =
                String.format(resources.getString(R.string.you_have_bought_percentage_of_horse_name), value, horseName)
        }
        findViewById<TextView>(R.id.ownedByUserTextViewBuyHorse)?.visibility = View.VISIBLE
    }

    override fun showCardSelectionLayout() {
        findViewById<LinearLayout>(R.id.cardSelectionLayoutBuyHorse)?.visibility = View.VISIBLE
    }

    override fun hideCardSelectionLayout() {
        findViewById<LinearLayout>(R.id.cardSelectionLayoutBuyHorse)?.visibility = View.GONE
    }

    override fun setAdminFeeValue(adminFeeValue: String?) {
        findViewById<TextView>(R.id.adminFeeValueTextViewBuyHorse)?.let { textView ->
            textView.text = adminFeeValue
        }
    }

    override fun setChosenPercent(percent: String?) {
        findViewById<TextView>(R.id.percentValueTextViewBuyHorse)?.let { textView ->
            textView.text = percent
        }
    }

    override fun setChosenPercentPrice(price: String?) {
        findViewById<TextView>(R.id.percentValuePriceTextViewBuyHorse)?.let { textView ->
            textView.text = price
        }
    }

    override fun setTotalValue(price: String?) {
        findViewById<TextView>(R.id.totalPriceValueTextViewBuyHorse)?.let { textView ->
            textView.text = price
        }
    }

    /**
     * Disables both the card spinner and the purchase button while cards load, so no purchase can
     * start with an outdated card list.
     */
    override fun showUpdatingCardsView() {
        findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.isEnabled = false
        findViewById<Button>(R.id.purchaseButtonBuyHorse)?.isEnabled = false
        findViewById<LinearLayout>(R.id.updatingCardsLayoutBuyHorse)?.visibility = View.VISIBLE
    }

    /**
     * Re-enables the purchase button without changing its background, so after
     * controlActionButtonState(false) the button is enabled but still has the alice-blue
     * background.
     */
    override fun hideUpdatingCardsView() {
        findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.isEnabled = true
        findViewById<Button>(R.id.purchaseButtonBuyHorse)?.isEnabled = true
        findViewById<LinearLayout>(R.id.updatingCardsLayoutBuyHorse)?.visibility = View.GONE
    }

    /**
     * The background follows the enabled state: green when purchasable, alice blue when not. It is
     * set to true at the end of onCreate.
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
     * An empty array leaves the spinner disabled as setupContent left it. A non-empty one enables
     * it and picks the first card, both in the spinner and in the presenter, so a card is always
     * selected before any tap. Any exception closes the activity.
     */
    override fun setupCardsSpinner(cardsTitlesArray: Array<String>) {
        try {
            if (cardsTitlesArray.isNotEmpty()) {
                findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setItems(cardsTitlesArray.asList())
                findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.isEnabled = true
                findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setOnItemSelectedListener { spinner, position, id, item ->
                    mPresenter.onCardSelected(position)
                }
                // Setting selectedIndex does not go through the item listener, so the presenter is
                // told about index 0 directly on the next line.
                findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.selectedIndex = 0
                mPresenter.onCardSelected(0)
            }
        } catch (exception: Exception) {
            finish()
        }
    }

    /**
     * An empty list leaves the spinner and the presenter unchanged. Exceptions are swallowed, so a
     * failure here leaves the presenter without a chosen percent.
     */
    override fun setupPercentSpinner(list: ArrayList<String>) {
        try {
            if (list.isNotEmpty()) {
                findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse)?.setItems(list)
                // The first item's text is sent right away as the default percent, because the
                // item listener only fires when the user picks an item.
                mPresenter.setPercentOfHorseToBuy(findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse)?.getItems<String>()?.get(
                        0
                    ).toString())
                findViewById<MaterialSpinner>(R.id.percentSpinnerBuyHorse)?.setOnItemSelectedListener { spinner, position, id, item ->
                    mPresenter.setPercentOfHorseToBuy((spinner as TextView).text?.toString())
                }
            }
        } catch (exception: Exception) {

        }
    }

    override fun loadHorseProfileImage(logo: String?) {
        ImageHelper.load(
            this,
            logo,
            findViewById<CircleImageView>(R.id.horseProfileImageBuyHorse),
            ContextCompat.getDrawable(this, R.drawable.horse_placeholder),
            null
        )
    }

    override fun updateMaxValCredit(calcCredit: Double) {

    }

    /**
     * The "loginMode" extra tells LoginActivity which form to open. The result comes back in
     * onActivityResult under LOGIN_CODE.
     */
    override fun loadSignIn() {
        // Sign-in and sign-up open the same LoginActivity with the same request code and differ
        // only in the "loginMode" extra.
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("loginMode", "mode_sign_in")
        startActivityForResult(intent, Constants.LOGIN_CODE)
    }

    override fun loadSignUp() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("loginMode", "mode_sign_up")
        startActivityForResult(intent, Constants.LOGIN_CODE)
    }

    /**
     * No result is requested here. Cards changed on that screen come back through the getUserCards
     * call in onResume.
     */
    override fun loadMyCardsFragment() {
        val intent = Intent(this, EditProfileActivity::class.java)
        intent.putExtra("loadFragment", "userCards")
        startActivity(intent)
    }

    /**
     * Order matters. setContentView comes before any findViewById, setupToolbar before anything
     * uses supportActionBar, and softKeyboard before loadContent, because setupContent uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_horse)

        val linearLayout = findViewById<LinearLayout>(R.id.rootActivityBuyHorse)
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        setupToolbar()

        softKeyboard = SoftKeyboard(linearLayout, inputMethodManager)

        // With a stored token the content is not loaded here; the presenter refreshes the user
        // first, and onUserDataUpdated is the view callback that loads the content. Without a
        // token the signed-out content loads at once.
        if (getUserToken() != null) {
            mPresenter.updateUserData()
        } else {
            loadContent()
        }
        controlActionButtonState(true)
    }

    /**
     * Can run more than once, from onCreate and from each onUserDataUpdated. Each run calls init
     * again and sets all listeners again. A missing horse extra shows a short toast and closes the
     * screen.
     */
    private fun loadContent() {
        val horse = intent.getParcelableExtra<Horse?>("horse")

        if (horse != null) {
            // The card label text is passed to the presenter before init.
            mPresenter.setCardEndingHolder(getString(R.string.card_ending_last_four))
            mPresenter.init(horse)
            setupContent(horse)
        } else {
            Toast.makeText(this, getString(R.string.not_available_short), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * setSupportActionBar has to come before the two supportActionBar!! calls; otherwise
     * supportActionBar is null and they throw.
     */
    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbarBuyHorse)?.setBackgroundColor(ContextCompat.getColor(this, R.color.orange))
        findViewById<Toolbar>(R.id.toolbarBuyHorse)?.title = getString(R.string.purchase_horse)
        setSupportActionBar(findViewById(R.id.toolbarBuyHorse))
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val hiddenBy = newConfig.hardKeyboardHidden
    }

    /**
     * Sets up everything that does not depend on presenter data: static styled texts, the
     * club-member choice, button and switch listeners, link spans and the initial donation state.
     * The presenter fills the data-driven views through the view methods.
     */
    private fun setupContent(horse: Horse) {

        softKeyboard.setSoftKeyboardCallback(object : SoftKeyboard.SoftKeyboardChanged {
            override fun onSoftKeyboardHide() {
            }

            override fun onSoftKeyboardShow() {
            }

        })

        TypeFaceManager.getInstance().setTypeFaceForTextView(
            findViewById<TextView>(R.id.priceTextViewBuyHorse),
            TypeFaceManager.getInstance().getTypeFace("Geogtq-Sb.otf")
        )

        // The first two characters of each of the three texts are styled bold black. The strings
        // have to keep their emphasized part in those first two characters.
        val vetBillsText = SpannableString(resources
            .getString(R.string.zero_for_on_going_vet_bills))
        vetBillsText.setSpan(
            TextAppearanceSpan(
                App.context,
                R.style.boldBlackText
            ), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.vetBillsTextViewBuyHorse)
            .setText(vetBillsText, TextView.BufferType.SPANNABLE)

        val trainingBillsText = SpannableString(resources
            .getString(R.string.zero_for_on_going_training_bills))
        trainingBillsText.setSpan(
            TextAppearanceSpan(
                App.context,
                R.style.boldBlackText
            ), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.trainingBillsTextViewBuyHorse)
            .setText(trainingBillsText, TextView.BufferType.SPANNABLE)

        val upChargesText = SpannableString(resources
            .getString(R.string.zero_hidden_upcharges_on_the_price_of_the_horse))
        upChargesText.setSpan(
            TextAppearanceSpan(
                App.context,
                R.style.boldBlackText
            ), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.hiddenUpchargesTextViewBuyHorse)
            .setText(upChargesText, TextView.BufferType.SPANNABLE)

        // One drawable instance of each icon is shared by both rows' images, because the two click
        // handlers below set them on each row in turn.
        val iconChecked = resources.getDrawable(R.drawable.ic_checked)
        val iconUnchecked = resources.getDrawable(R.drawable.ic_unchecked)

        // Choosing "yes" shows the sign-in layout and hides sign-up; "no" does the reverse. Each
        // handler only acts when the choice actually changes, so repeated taps do nothing.
        findViewById<LinearLayout>(R.id.yesClubMemberLayoutBuyHorse)?.let { linearLayout ->
            linearLayout.setOnClickListener {
                if (!isClubMember) {
                    isClubMember = true
                    findViewById<ImageView>(R.id.noClubMemberImageViewBuyHorse)?.setImageDrawable(iconUnchecked)
                    findViewById<ImageView>(R.id.yesClubMemberImageViewBuyHorse)?.setImageDrawable(iconChecked)
                    findViewById<LinearLayout>(R.id.signInLayoutBuyHorse)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.signUpLayoutBuyHorse)?.visibility = View.GONE
                }
            }
        }

        findViewById<LinearLayout>(R.id.noClubMemberLayoutBuyHorse)?.let { linearLayout ->
            linearLayout.setOnClickListener {
                if (isClubMember) {
                    isClubMember = false
                    findViewById<ImageView>(R.id.yesClubMemberImageViewBuyHorse)?.setImageDrawable(iconUnchecked)
                    findViewById<ImageView>(R.id.noClubMemberImageViewBuyHorse)?.setImageDrawable(iconChecked)
                    findViewById<LinearLayout>(R.id.signUpLayoutBuyHorse)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.signInLayoutBuyHorse)?.visibility = View.GONE
                }
            }
        }

        findViewById<Button>(R.id.signInButtonBuyHorse)?.let { button ->
            button.setOnClickListener {
                mPresenter.onSignInButtonClicked()
            }
        }

        findViewById<Button>(R.id.signUpButtonBuyHorse)?.let { button ->
            button.setOnClickListener {
                mPresenter.onSignUpButtonClicked()
            }
        }

        // When biometric login is on and the device supports it, the prompt runs first and the
        // purchase starts only in callback.onAuthenticationSucceeded. Otherwise the presenter is
        // called directly, so both paths end in onPurchaseButtonClicked.
        findViewById<Button>(R.id.purchaseButtonBuyHorse)?.let { button ->
            button.setOnClickListener {
                if (isBioLogin() && BiometricUtils.checkBiometric()) {
                    BiometricUtils.authBiometric(
                        this,
                        callback,
                        getStoredUser().email
                    )
                } else {
                    mPresenter.onPurchaseButtonClicked()
                }
            }
        }

        findViewById<Button>(R.id.cardsSettingsButtonBuyHorse)?.let { button ->
            button.setOnClickListener {
                mPresenter.onCardsSettingsButtonClicked()
            }
        }

        // The card spinner stays disabled with an empty adapter until setupCardsSpinner gets a
        // non-empty card list.
        findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.isEnabled = false

        findViewById<wv.wasabistables.com.wasabistables.common.custom.spinner.MaterialSpinner>(R.id.cardsSpinnerBuyHorse)?.setAdapter(
            ArrayAdapter<String>(
                this,
                R.layout.spinner_item_buy_horse
            )
        )

        // The presenter receives the switch state after the click has toggled it, so isChecked is
        // the new value.
        findViewById<SwitchButton>(R.id.termsSwitchBuyHorse)?.let { switchButton ->
            switchButton.setOnClickListener {
                mPresenter.setTermsChecked(findViewById<SwitchButton>(R.id.termsSwitchBuyHorse).isChecked)
            }
        }

        // The switch starts on, and the label shows the full fee to match. setChecked is not a
        // click, so this start state does not go through setDonationChecked.
        findViewById<SwitchButton>(R.id.donationSwitchBuyHorse)?.setChecked(true)

        // For example, a donationFee of 25.0 gives a label from getCurrencyText(25.0, '$'). The
        // same label is reused in the message and in the bold keyword, so they always match.
        val donationLabel = getCurrencyText(horse.donationFee(), '$')
        findViewById<TextView>(R.id.donationValue)?.text = donationLabel

        val message =
            "We recommend a donation of $donationLabel per member in support of aftercare. This donation will be send to The Horse Fund, and you will receive a receipt for this charitable donation."
        // The bold keyword is the amount followed by " per", which appears only once in the
        // message above.
        findViewById<TextView>(R.id.donationInfo)?.text =
            message.emboldenKeywords("${donationLabel} per")

        findViewById<SwitchButton>(R.id.donationSwitchBuyHorse)?.let { switchButton ->
            switchButton.setOnClickListener {
                mPresenter.setDonationChecked(findViewById<SwitchButton>(R.id.donationSwitchBuyHorse).isChecked)
            }
        }

        val termsString = SpannableString(
            resources
                .getString(R.string.i_understand_the_terms_and_conditions)
        )
        // The terms link covers fixed character offsets 17 to 37 of the terms string and opens a
        // bundled asset page in the web view. Rewording the string requires new offsets.
        termsString.setSpan(object : ClickableSpan() {

            override fun onClick(p0: View) {
                loadWebViewLoader("file:///android_asset/web_site_terms_and_conditions_of_use.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(
                    R.color
                        .wvs_blue
                )
            }
        }, 17, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        findViewById<TextView>(R.id.termsTextViewBuyHorse)?.text = termsString
        findViewById<TextView>(R.id.termsTextViewBuyHorse)?.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.termsTextViewBuyHorse)?.highlightColor = resources.getColor(
            R.color
                .wvs_blue
        )

        // Passes the agreement switch state to the presenter after each tap.
        findViewById<SwitchButton>(R.id.agreementSwitchBuyHorse)?.let { switchButton ->
            switchButton.setOnClickListener {
                mPresenter.setAgreementChecked(findViewById<SwitchButton>(R.id.agreementSwitchBuyHorse).isChecked)
            }
        }

        val agreementString = SpannableString(
            resources
                .getString(R.string.i_agree_to_the_thoroughbred)
        )
        // The agreement link covers fixed offsets 15 to 58 of i_agree_to_the_thoroughbred, so that
        // string must be at least 58 characters long.
        agreementString.setSpan(object : ClickableSpan() {

            override fun onClick(p0: View) {
                loadWebViewLoader("https://docs.example/ClubMember_Agreement.pdf")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(
                    R.color
                        .wvs_blue
                )
            }
        }, 15, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        findViewById<TextView>(R.id.agreementTextViewBuyHorse)?.text = agreementString
        findViewById<TextView>(R.id.agreementTextViewBuyHorse)?.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.agreementTextViewBuyHorse)?.highlightColor = resources.getColor(
            R.color
                .wvs_blue
        )

        // Tapping the horse image or the profile link acts like the back key, returning to the
        // screen that opened this one.
        findViewById<CircleImageView>(R.id.horseProfileImageBuyHorse)?.let { circleImageView ->
            circleImageView.setOnClickListener { onBackPressed() }
        }

        findViewById<TextView>(R.id.navigateToProfile)?.let { textView ->
            textView.setOnClickListener { onBackPressed() }
        }

        // Asks for focus on this layout last, so the credit field does not hold focus when the
        // content first appears.
        findViewById<LinearLayout>(R.id.dummyViewBuyHorse)?.requestFocus()
    }

    /**
     * Every link on this screen opens through here, passing the address to WebViewActivity in the
     * "url" extra.
     */
    private fun loadWebViewLoader(url: String) {
        startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", url));
    }

    /**
     * A null user only shows a message and leaves the presenter's user unchanged.
     */
    private fun setUser(user: User?) {
        if (user == null) {
            showMessage(R.string.you_are_not_logged_in)
        } else {
            mPresenter.setUser(user)
        }
    }

    /**
     * Runs on the first start and on every return, such as after the card settings screen. The
     * request can arrive before the content is loaded, which is why onUserDataUpdated asks again.
     */
    override fun onResume() {
        super.onResume()
        hideActionBar(false)
        mPresenter.getUserCards()
    }

    /**
     * Sign-in and sign-up both use LOGIN_CODE, and resultCode is ignored. Only a returned
     * "user" extra updates this presenter and the tab fragment's presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with no "user" extra, for example when login is cancelled, changes nothing.
        if (requestCode == Constants.LOGIN_CODE) {
            val user = data?.getParcelableExtra<User>("user")

            val fragment =
                supportFragmentManager.findFragmentByTag(MainTabFragment.TAG) as MainTabFragment?

            user?.let {
                setUser(user)

                // The tab fragment is found by tag and may be missing, in which case only this
                // screen's presenter gets the user. validateUser runs before updateUser.
                fragment?.mPresenter?.validateUser(user)
                fragment?.mPresenter?.updateUser(user)

            }
        }
    }

    /**
     * Created with the activity, so it exists before setupContent passes it to
     * BiometricUtils.authBiometric.
     */
    private val callback = object : BiometricPrompt.AuthenticationCallback() {

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // Only the negative-button error shows a message, and only while BiometricUtils still
            // holds a prompt. Every other error code ends silently without a purchase.
            if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON
                && BiometricUtils.getBiometricPrompt() != null
            ) {
                showMessage(errString as String)
                return
            }
        }

        // The only path from the biometric prompt to a purchase; it makes the same presenter call
        // as the non-biometric branch.
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            mPresenter.onPurchaseButtonClicked()
        }

        // Called for a single unrecognized attempt while the prompt stays open, so the user can
        // try again without tapping purchase.
        override fun onAuthenticationFailed() {
            showMessage("The FingerPrint was not recognized.Please Try Again!")
        }
    }

}
