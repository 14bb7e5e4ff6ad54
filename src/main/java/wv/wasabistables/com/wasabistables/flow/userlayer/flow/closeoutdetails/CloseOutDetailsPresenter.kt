/*
 * Drives the close-out details screen. It checks name, address, city and zip one field at a time,
 * telling the view to show or clear that field's error and to enable or disable the action button.
 * The host sets the close-out item, the payout option and whether this is a horse or horse-group
 * close-out before onSubmit runs. onSubmit reads that state to pick the endpoint and build the
 * multipart form map, and it reports back through the view's progress, success and error methods.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeoutdetails

import okhttp3.MediaType
import okhttp3.RequestBody

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.api.BaseApiManager
import wv.wasabistables.com.wasabistables.api.ErrorHandler
import wv.wasabistables.com.wasabistables.api.GeneralErrorHandler
import wv.wasabistables.com.wasabistables.common.extensions.getUserToken
import wv.wasabistables.com.wasabistables.common.helpers.Validator
import wv.wasabistables.com.wasabistables.flow.userlayer.flow.closeouts.response.HorsesItem
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpPresenterImpl

class CloseOutDetailsPresenter : BaseMvpPresenterImpl<CloseOutDetailsContract.View>, CloseOutDetailsContract.Presenter {

    /**
     * Fragment used only to look up error strings from its resources.
     */
    private val mContext: CloseOutDetailsFragment
    /**
     * Set through setCloseOut; its id becomes the closeoutId part only when it is non-null.
     */
    var closeout: HorsesItem? = null
    /**
     * Empty means no option is chosen, which makes onSubmit stop with a prompt; the value "check"
     * also adds the check address fields to the request.
     */
    var payoutOption :String=""
    /**
     * Defaults to true, so submission goes to the horse endpoint unless setHorseCloseout(false) is
     * called.
     */
    private var isHorseCloseout = true


    constructor(context: CloseOutDetailsFragment) {
        this.mContext = context
    }


    /**
     * Each field check sets the button state from its own field alone, so the button follows
     * whichever field was checked last; for example, a valid name checked after an empty city
     * enables it.
     */
    override fun setName(name :String) {
        when {
            (name.length>0)->{
                mView?.controlActionButtonState(true)
                mView?.hideNameError()
            }
            (name.isEmpty())->{
                mView?.controlActionButtonState(false)
                mView?.setNameError(mContext.resources.getString(R.string.please_enter_your_first_last_name))
            }
            else->{

                mView?.controlActionButtonState(false)
                val nameError=mContext.resources.getString(R.string.please_enter_your_first_last_name)
                mView?.setNameError(nameError)
            }
        }    }

    /**
     * Null and empty are both rejected with the same address message; any non-empty text, even
     * spaces, passes.
     */
    override fun setAddress(address :String?) {
        when {
            (address==null)->{
                mView?.controlActionButtonState(false)
                mView?.setAddressError(mContext.resources.getString(R.string.please_enter_your_address))
            }
            (address.isNotEmpty())->{
                mView?.controlActionButtonState(true)
                mView?.hideAddressError()
            }
            else->{
                mView?.controlActionButtonState(false)
                mView?.setAddressError(mContext.resources.getString(R.string.please_enter_your_address))
            }
        }    }

    override fun setCity(city :String?) {
        when {
            (city==null)->{
                mView?.controlActionButtonState(false)
                mView?.setCityError(mContext.resources.getString(R.string.please_enter_your_city_name))
            }
            (city.isNotEmpty())->{
                mView?.controlActionButtonState(true)
                mView?.hideCityError()
            }
            else->{
                mView?.controlActionButtonState(false)
                mView?.setCityError(mContext.resources.getString(R.string.please_enter_your_city_name))
            }
        }   }

    /**
     * Null or empty input fails before the Validator check, so isValidZip only sees a non-empty
     * string.
     */
    override fun setZip(zip :String? ) {
        when {
            (zip.isNullOrEmpty())->{
                mView?.controlActionButtonState(false)
                mView?.setZipError(mContext.resources.getString(R.string.please_enter_valid_zip))
            }
            (Validator.getInstance().isValidZip(zip))->{
                mView?.controlActionButtonState(true)
                mView?.hideZipError()
            }
            else->{
                mView?.controlActionButtonState(false)
                mView?.setZipError(mContext.resources.getString(R.string.please_enter_valid_zip))
            }
        }

    }

    fun onSubmit(name :String? =null,address :String? =null,city :String? =null,postalCode :String? =null ,state :String? =null) {
        // Without a user token the method returns silently, with no message and no progress shown.
        val userToken = getUserToken()
        if (userToken.isNullOrEmpty()) {
            return
        }
        if (payoutOption.isEmpty()) { mView?.showMessage(R.string.please_select_payout_option); return }
        // Progress is shown only after both guards pass; each response branch and doOnError hide
        // it again.
        mView?.showProgress()
        if(isHorseCloseout){
            // doOnError runs before the GeneralErrorHandler consumer, so a failed call hides
            // progress and shows the throwable's text before that handler receives the error.
            BaseApiManager.submitCloseoutHorse(generateMap(name,address,city,postalCode,state))
                    .doOnError { t-> mView?.hideProgress();mView?.showMessage(t.toString()) }
                    .subscribe({
                        // A delivered response can still report failure; ErrorHandler turns its
                        // errors list into one message.
                        if(it.success){
                            mView?.hideProgress()
                            mView?.showSuccessView()
                        }else{
                            mView?.hideProgress()
                            mView?.showError(ErrorHandler.getResponseErrors(it.errors))
                        }
                    }, GeneralErrorHandler(mView, false))
        }else{
            // Same flow as the horse branch, but against the horse-group endpoint.
            BaseApiManager.submitCloseoutHorseGroup(generateMap(name,address,city,postalCode,state))
                    .doOnError { t-> mView?.hideProgress();mView?.showMessage(t.toString()) }
                    .subscribe({
                        if(it.success){
                            mView?.hideProgress()
                            mView?.showSuccessView()
                        }else{
                            mView?.hideProgress()
                            mView?.showError(ErrorHandler.getResponseErrors(it.errors))
                        }
                    }, GeneralErrorHandler(mView, false))

        }
    }

    // Check details are only sent when the payout option is "check".
    private fun generateMap(name :String? =null,address :String? =null,city :String? =null,postalCode :String? =null ,state :String? =null): Map<String, RequestBody> {
        // Each value is sent as a text/plain RequestBody keyed by its form field name.
        val map = HashMap<String, RequestBody>()
        // A null id, or no closeout at all, leaves out the closeoutId part.
        if(closeout?.id!=null){
            map["closeoutId"] = RequestBody.create(MediaType.parse("text/plain"),closeout?.id.toString())
        }
        map["payoutOption"] = RequestBody.create(MediaType.parse("text/plain"),payoutOption)
        // Example: with payoutOption "check", name "Ann Lee" and an empty city, the map holds
        // closeoutId if set, payoutOption and checkName, with no city part.
        if(payoutOption=="check"){
            if(!name.isNullOrEmpty()){
                map["checkName"] = RequestBody.create(MediaType.parse("text/plain"),name)
            }
            if(!address.isNullOrEmpty()){
                map["address"] = RequestBody.create(MediaType.parse("text/plain"),address)
            }
            if(!city.isNullOrEmpty()){
                map["city"] = RequestBody.create(MediaType.parse("text/plain"),city)
            }
            if(!postalCode.isNullOrEmpty()){
                map["zip"] = RequestBody.create(MediaType.parse("text/plain"),postalCode)
            }
            if(!state.isNullOrEmpty()){
                map["state"] = RequestBody.create(MediaType.parse("text/plain"),state)
            }
        }

        return map
    }

    override fun setCloseOut(closeout: HorsesItem) {
        this.closeout=closeout
    }

    /**
     * Call before onSubmit; the string is sent unchanged as the payoutOption part.
     */
    public fun setPayoutOptions(payoutOption: String) {
        this.payoutOption=payoutOption
    }

    /**
     * Chooses between the horse and horse-group submit endpoints at the next onSubmit.
     */
    public fun setHorseCloseout(isHorseCloseout: Boolean) {
        this.isHorseCloseout=isHorseCloseout
    }
}
