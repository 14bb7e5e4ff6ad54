/*
 * Lets the user edit a profile: the User passed in the arguments fills text fields, a state and a
 * country MaterialSpinner and the avatar and cover images, and the Save menu action hands the
 * field values to EditProfilePresenter.editUserRequest. Most text fields pair a TextWatcher with a
 * focus listener that switches the field icon between green and blue and shows inline errors. The
 * three password fields also drive shared flags (isNewPassword, isValidCurrPass, isValidNewPass,
 * passMatch), which the presenter updates through isValidPassword and passwordsMatch and which
 * checkAction reads to decide between showing errors and saving. Tapping the avatar or the cover
 * opens a camera-or-gallery dialog; the chosen file is previewed with Picasso and uploaded by
 * FileUploadHelper, whose callbacks store the returned user. Both a finished upload and a saved
 * profile put the updated user into the activity result under "user" with RESULT_FIRST_USER, and
 * of the two only the save closes the activity.
 */
package wv.wasabistables.com.wasabistables.flow.userlayer.flow.edit

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment
import com.codetroopers.betterpickers.datepicker.DatePickerDialogFragment
import com.jaredrummler.materialspinner.MaterialSpinner
import com.squareup.picasso.Picasso

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_edit_user_profile.*

import ru.alexbykov.nopermission.PermissionHelper

import wv.wasabistables.com.wasabistables.R
import wv.wasabistables.com.wasabistables.flow.userlayer.interfaces.FragmentListener
import wv.wasabistables.com.wasabistables.api.ApiSettings
import wv.wasabistables.com.wasabistables.app.App
import wv.wasabistables.com.wasabistables.common.extensions.getRealPathFromURI
import wv.wasabistables.com.wasabistables.common.extensions.getStateAbbreviationFromComplete
import wv.wasabistables.com.wasabistables.common.extensions.getStateNameFromAbbreviation
import wv.wasabistables.com.wasabistables.common.extensions.saveUser
import wv.wasabistables.com.wasabistables.common.helpers.ImageHelper
import wv.wasabistables.com.wasabistables.common.helpers.fileupload.FileUploadHelper
import wv.wasabistables.com.wasabistables.common.helpers.fileupload.FileUploadHelperListener
import wv.wasabistables.com.wasabistables.flow.auth.model.User
import wv.wasabistables.com.wasabistables.flow.auth.response.UserResponse
import wv.wasabistables.com.wasabistables.mvplayer.BaseMvpFragment

/**
 * This is the View side of the edit-profile MVP pair: the presenter answers through the
 * EditProfileContract.View overrides near the end of the class, and FileUploadHelper answers
 * through onSuccessUpload and onErrorUpload. The three date-listener interfaces are declared here,
 * but the birthday dialog is built with its own DatePickerListener in datePickerDialog.
 */
class EditProfileFragment : BaseMvpFragment<EditProfileContract.View, EditProfilePresenter>(),
    EditProfileContract.View, FileUploadHelperListener,
    CalendarDatePickerDialogFragment.OnDateSetListener,
    DatePickerDialogFragment.DatePickerDialogHandler,
    DatePickerDialog.OnDateSetListener {

    companion object {
        /**
         * onResume passes this name to isLastOnBackStack, and only when that returns true does it
         * set the toolbar and reset the password flags.
         */
        var TAG: String = EditProfileFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(user: User?): EditProfileFragment {
            val fragment = EditProfileFragment()
            val bundle = Bundle()
            bundle.putParcelable("user", user)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * True while the new-password or re-enter field holds text, as set by their TextWatchers. It
     * also picks which flag isValidPassword writes and which layout setErrorForPasswordInput
     * marks, so it has to be correct before every checkPassword call.
     */
    internal var isNewPassword: Boolean = false
    /**
     * Written by isValidPassword while isNewPassword is false. It is cleared by
     * NewPasswordTextWatcher when the current-password field is empty, and by onResume.
     */
    private var isValidCurrPass: Boolean = false
    /**
     * Written by isValidPassword while isNewPassword is true. The new-password and re-enter
     * watchers ask the presenter to check the new password only while this is still false.
     */
    private var isValidNewPass: Boolean = false
    /**
     * Set only through passwordsMatch, which is called by checkNewPasswordsMatch, by
     * ReenterNewPasswordTextWatcher and by the presenter as a contract callback; checkAction reads
     * it.
     */
    internal var passMatch: Boolean = false
    /**
     * Becomes true on the first pick in the state spinner and is never reset; until then
     * StateFocusListener keeps the state icon green whatever the focus.
     */
    internal var isStateSelected: Boolean = false
    /**
     * Same rule as isStateSelected, for the country spinner and CountryFocusListener.
     */
    internal var isCountrySelected: Boolean = false
    /**
     * Holds the state in the same form as User.state, which setupStateSpinner turns into a full
     * name with getStateNameFromAbbreviation for display. A spinner pick stores the abbreviation
     * of the chosen name, and checkAction sends this value rather than the spinner text.
     */
    internal var mState: String? = null
    /**
     * Holds the country string exactly as it appears in countries_array or in the loaded User, and
     * it is sent unchanged as the country in editUserRequest.
     */
    internal var mCountry: String? = null
    /**
     * Created in onViewCreated before the first requestForPerm. Every use is null-safe, so a call
     * made before then does nothing.
     */
    private var permHelp: PermissionHelper? = null
    /**
     * avatarReq and coverReq say which image the next camera or gallery result replaces. The click
     * listeners set exactly one of them; onActivityResult clears both after an OK result, while a
     * cancelled result returns early and leaves them set.
     */
    internal var avatarReq = false
    internal var coverReq = false

    /**
     * Stores the returned user locally and sets it as the activity result, so the caller gets the
     * new image even if the user leaves without pressing Save. A response whose user is null
     * changes nothing.
     */
    override fun onSuccessUpload(userResp: UserResponse) {
        val user = userResp.user
        user?.let {
            saveUser(it)
            val intent = Intent().putExtra("user", user)
            // The refreshed user goes back under the "user" extra, but the screen stays open.
            activity?.setResult(Activity.RESULT_FIRST_USER, intent)
        }
    }

    /**
     * The preview was already loaded from the local file before the upload began, and it is not
     * put back on failure.
     */
    override fun onErrorUpload(exception: Exception) {
        showError("Image upload failed. Please try again.")
    }

    /**
     * Built during field initialisation with this fragment as its view, so presenter callbacks can
     * reach the view before onViewCreated has run.
     */
    public override var mPresenter: EditProfilePresenter = EditProfilePresenter(this)

    /**
     * Media-store entry created just before the camera starts. onActivityResult resolves it to a
     * file path on success and deletes it on any other result code.
     */
    internal var imageUri: Uri? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_user_profile, container, false)
    }

    /**
     * The order matters. init registers the watchers and focus listeners first, so the setText
     * calls in loadContent later fire them; a filled first name, for example, clears its error and
     * turns its icon green. requestForPerm runs with both image flags false, so at this point it
     * only asks for permissions and does not open the camera.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        init()
        setupPermissionPicker()
        requestForPerm()
        setupClickEvents()

        // The key exists whenever newInstance built the fragment, even for a null user.
        arguments?.let {
            if (it.containsKey("user")) {
                loadContent(arguments?.getParcelable("user"))
            }
        }
    }

    /**
     * The avatar picker is made visible here before its listener is attached; the cover uses the
     * whole changeCoverLayout as its touch target.
     */
    private fun setupClickEvents() {
        pickProfileImageEditProfile?.visibility = View.VISIBLE

        pickProfileImageEditProfile?.setOnClickListener(
            PickProfileImageClickListener()
        )

        changeCoverLayout?.setOnClickListener(
            ChangeCoverClickListener()
        )
    }

    /**
     * Marks the avatar as the target and clears the cover flag, so a later result updates only
     * profileImageEditProfile.
     */
    internal inner class PickProfileImageClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            avatarReq = true
            coverReq = false
            showPicDialog()
        }
    }

    /**
     * Marks the cover as the target and clears the avatar flag, the mirror of
     * PickProfileImageClickListener.
     */
    internal inner class ChangeCoverClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            coverReq = true
            avatarReq = false
            showPicDialog()
        }
    }

    /**
     * PicDialogClickListener tells the entries apart by comparing their text with these same
     * string resources, so the labels here and there must stay in step. No dialog appears when the
     * fragment has no activity.
     */
    internal fun showPicDialog() {
        val items = arrayOf<CharSequence>(
            resources.getString(R.string.capture_photo),
            resources.getString(R.string.choose_from_library),
            resources.getString(R.string.cancel)
        )
        val builder = activity?.let { AlertDialog.Builder(it) }
        builder?.setItems(items, PicDialogClickListener(items))
        builder?.show()
    }

    //permissions
    private fun setupPermissionPicker() {
        // The helper is built on the host activity, and onRequestPermissionsResult below forwards
        // the system answer to it.
        permHelp = PermissionHelper(activity)
    }

    /**
     * The same call serves the start-up permission request and the "capture photo" choice. Whether
     * the camera opens depends only on the image flags when the success runnable runs.
     */
    private fun requestForPerm() {
        permHelp?.check(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )?.onSuccess(
            RequestPermissionSuccessRunnable()
        )?.onFailure(
            RequestPermissionFailureRunnable()
        )?.onNeverAskAgain(
            RequestPermissionNeverAskAgainRunnable()
        )?.run()
    }

    // Opens the camera once permissions are granted and an image was requested
    internal inner class RequestPermissionSuccessRunnable : Runnable {
        override fun run() {
            // At start-up both flags are false, so granting permissions there opens nothing; after
            // the avatar or cover was tapped, the same success path starts the camera.
            if (avatarReq || coverReq) {
                // The camera writes into a new media entry, whose URI onActivityResult reads.
                imageUri = activity?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, android.content.ContentValues())
                // EXTRA_OUTPUT makes the camera app write the full image into imageUri instead of
                // returning a thumbnail in the result intent.
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                // The result comes back in onActivityResult under PHOTO_CAPTURE.
                startActivityForResult(intent, PHOTO_CAPTURE)
            }
        }
    }

    internal inner class RequestPermissionFailureRunnable : Runnable {
        override fun run() {
        }
    }

    internal inner class RequestPermissionNeverAskAgainRunnable : Runnable {
        override fun run() {
        }
    }

    /**
     * PermissionHelper learns the user's answer only through this forwarding; without it none of
     * its success or failure runnables would run.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        permHelp?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * The request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    internal val PHOTO_CAPTURE = 1
    internal val SELECT_PICTURE_FILE = 2
    private val FRAG_TAG_DATE_PICKER = "dateTimePick"

    /**
     * Resolves the returned image to a file path, shows it in the avatar or the cover view,
     * uploads it to the matching ApiSettings link, and then clears the target flags.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera capture still leaves the media entry inserted before launch, so it is
        // deleted here. The method returns before the flags are cleared.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == PHOTO_CAPTURE) imageUri?.let { activity?.contentResolver?.delete(it, null, null) }
            return
        }

        // The path stays null when the activity is gone or the URI cannot be resolved; nothing is
        // then shown or uploaded, but the flags are still cleared below.
        var realPath: String? = null

        if (requestCode == PHOTO_CAPTURE) {
            activity?.let {
                if (imageUri != null) {
                    realPath = imageUri!!.getRealPathFromURI(it)
                }
            }
            if (realPath != null) {
                // The cover is checked first, so if both flags were somehow set the cover would be
                // the one replaced.
                if (coverReq) {
                    // The preview comes from the local file right away, before the upload
                    // finishes.
                    Picasso.with(activity).load(File(realPath!!)).into(coverImageEditProfile)
                    // The camera path uploads through uploadFile, which builds FileUploadHelper
                    // with true.
                    uploadFile(realPath!!, ApiSettings.COVER_LINK)
                } else if (avatarReq) {
                    Picasso.with(activity).load(File(realPath!!)).into(profileImageEditProfile)
                    uploadFile(realPath!!, ApiSettings.AVATAR_LINK)
                }
            }
        } else if (requestCode == SELECT_PICTURE_FILE) {
            // A gallery pick returns its content URI in the result intent, not in imageUri.
            val uri = data?.data
            activity?.let {
                realPath = uri?.getRealPathFromURI(it)
            }
            if (realPath != null) {
                val size = BitmapFactory.Options()
                size.inJustDecodeBounds = true
                BitmapFactory.decodeFile(realPath, size)
                val bm = BitmapFactory.decodeFile(realPath, size)
                // The same cover-then-avatar order as in the camera branch.
                if (coverReq) {
                    Picasso.with(activity).load(File(realPath!!)).into(coverImageEditProfile)
                    activity?.let {
                        // The gallery path builds FileUploadHelper directly with false, and this
                        // fragment receives the onSuccessUpload or onErrorUpload callback.
                        val fileUploadHelper = FileUploadHelper(it, false, ApiSettings.COVER_LINK)
                        fileUploadHelper.setListener(this)
                        fileUploadHelper.uploadMultipart(realPath!!)
                    }
                } else if (avatarReq) {
                    Picasso.with(activity).load(File(realPath!!)).into(profileImageEditProfile)
                    activity?.let {
                        val fileUploadHelper = FileUploadHelper(it, false, ApiSettings.AVATAR_LINK)
                        fileUploadHelper.setListener(this)
                        fileUploadHelper.uploadMultipart(realPath!!)
                    }
                }
            }
        }
        // Cleared after any OK result, so a later result that arrives without a new tap updates
        // neither image.
        avatarReq = false
        coverReq = false
    }

    /**
     * Builds an upload helper for the given endpoint, registers this fragment as listener and
     * starts a multipart upload of the absolute file path. Without an activity the whole chain is
     * skipped.
     */
    private fun uploadFile(path: String, clientLink: String) {
        activity?.let {
            FileUploadHelper(it, true, clientLink)
        }?.apply {
            setListener(this@EditProfileFragment)
        }?.uploadMultipart(File(path).absolutePath)
    }

    /**
     * Only non-empty values are written, so a null or blank field keeps the layout's empty text
     * and hint. The images load through ImageHelper with a placeholder drawable taken from
     * App.context.
     */
    private fun loadContent(user: User?) {
        if (user?.avatar.isNullOrEmpty().not()) {
            activity?.let {
                ImageHelper.load(
                    it,
                    user?.avatar,
                    profileImageEditProfile,
                    ContextCompat.getDrawable(
                        App.context,
                        R.drawable.ic_news_author_thumbnail
                    ),
                    null
                )
            }
        }
        if (user?.cover.isNullOrEmpty().not()) {
            activity?.let {
                ImageHelper.load(
                    it,
                    user?.cover,
                    coverImageEditProfile,
                    ContextCompat.getDrawable(
                        App.context,
                        R.drawable.placeholder_profile_header
                    ),
                    null
                )
            }
        }

        if (user?.firstName.isNullOrEmpty().not()) {
            firstNameEditTextEditProfile?.setText(user?.firstName)
        }
        if (user?.lastName.isNullOrEmpty().not()) {
            lastNameEditTextEditProfile?.setText(user?.lastName)
        }
        if (user?.email.isNullOrEmpty().not()) {
            emailEditTextEditProfile?.setText(user?.email)
        }
        if (user?.address1.isNullOrEmpty().not()) {
            addressEditTextEditProfile?.setText(user?.address1)
        }
        if (user?.address2.isNullOrEmpty().not()) {
            address2EditTextEditProfile?.setText(user?.address2)
        }
        if (user?.city.isNullOrEmpty().not()) {
            cityEditTextEditProfile?.setText(user?.city)
        }
        if (user?.postalIndex.isNullOrEmpty().not()) {
            zipEditTextEditProfile?.setText(user?.postalIndex)
        }
        if (user?.twitter.isNullOrEmpty().not()) {
            twitterHandleEditTextEditProfile?.setText(user?.twitter)
        }
        if (user?.slackEmail.isNullOrEmpty().not()) {
            slackHandleEditTextEditProfile?.setText(user?.slackEmail)
        }
        // Birthday and province are written through their TextInputLayout's editText instead of
        // through a directly bound EditText.
        if (user?.birthday.isNullOrEmpty().not()) {
            birthdayEditProfile?.editText?.setText(user?.birthday)
        }
        if (user?.province.isNullOrEmpty().not()) {
            provinceEditProfile?.editText?.setText(user?.province)
        }

        // The country setup runs after the state setup because it decides whether the state
        // spinner or the province field is visible.
        setupStateSpinner(user)
        setupCountrySpinner(user)
    }

    /**
     * Matches the tapped entry by its text against the string resources, not by its position. Any
     * entry that is neither capture nor library, here Cancel, just dismisses the dialog.
     */
    internal inner class PicDialogClickListener(private val items: Array<out CharSequence?>?) : DialogInterface.OnClickListener {
        @SuppressLint("NewApi")
        @Throws(SecurityException::class)
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Capture goes through requestForPerm again; once the permissions are granted, the
            // success runnable sees the flag set by the click listener and opens the camera.
            if (items?.get(which)?.equals(resources.getString(R.string.capture_photo)) == true) requestForPerm()
            else if (items?.get(which)?.equals(resources.getString(R.string.choose_from_library)) == true) {
                val intent = Intent()
                intent.type = "image/*"

                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                    Intent.createChooser(intent, "Select Picture"),
                    SELECT_PICTURE_FILE
                )
            } else {
                dialog?.dismiss()
            }
        }
    }

    /**
     * Each field gets a green icon for focused or filled and a blue icon for unfocused. Each focus
     * listener instance is shared with the TextWatcher of the same field, so clearing the text
     * replays the unfocused branch and shows the blue icon. Nothing is wired when the activity is
     * gone.
     */
    private fun init() {
        activity?.applicationContext?.let {
            val green_lock = ContextCompat.getDrawable(it, R.drawable.ic_lock_green)
            val blue_lock = ContextCompat.getDrawable(it, R.drawable.ic_lock_blue)

            val green_profile = ContextCompat.getDrawable(it, R.drawable.ic_profile_green)
            val blue_profile = ContextCompat.getDrawable(it, R.drawable.ic_profile_blue)

            val green_envelope = ContextCompat.getDrawable(it, R.drawable.ic_envelope_green)
            val blue_envelope = ContextCompat.getDrawable(it, R.drawable.ic_envelope_blue)

            val green_geo = ContextCompat.getDrawable(it, R.drawable.ic_geo_tag_green)
            val blue_geo = ContextCompat.getDrawable(it, R.drawable.ic_geo_tag_blue)

            val green_globe = ContextCompat.getDrawable(it, R.drawable.ic_globe_green)
            val blue_globe = ContextCompat.getDrawable(it, R.drawable.ic_globe_blue)

            val green_zip = ContextCompat.getDrawable(it, R.drawable.ic_zip_green)
            val blue_zip = ContextCompat.getDrawable(it, R.drawable.ic_zip_blue)

            val green_twitter = ContextCompat.getDrawable(it, R.drawable.ic_twitter_green)
            val blue_twitter = ContextCompat.getDrawable(it, R.drawable.ic_twitter_blue)

            // A focus listener only keeps its two drawables; the views it changes are the fixed
            // synthetic views named inside it.
            val slackFocusListener =
                SlackFocusListener(
                    fieldIconGreen = green_envelope,
                    fieldIconBlue = blue_envelope
                )

            val currentPasswordFocusListener =
                CurrentPasswordFocusListener(
                    fieldIconGreen = green_lock,
                    fieldIconBlue = blue_lock
                )
            val newPasswordFocusListener =
                NewPasswordFocusListener(fieldIconGreen = green_lock, fieldIconBlue = blue_lock)
            val reEnterPasswordFocusListener =
                ReenterNewPasswordFocusListener(
                    fieldIconGreen = green_lock,
                    fieldIconBlue = blue_lock
                )
            val firstNameFocusListener =
                FirstNameFocusListener(
                    fieldIconGreen = green_profile,
                    fieldIconBlue = blue_profile
                )
            val lastNameFocusListener =
                LastNameFocusListener(
                    fieldIconGreen = green_profile,
                    fieldIconBlue = blue_profile
                )
            // Takes no drawables because it loads the date icons itself on every focus change.
            val birthdayFocusListener =
                BirthdayFocusListener()
            val emailFocusListener =
                EmailFocusListener(green_envelope, blue_envelope)
            val addressFocusListener =
                AddressFocusListener(
                    fieldIconGreen = green_geo,
                    fieldIconBlue = blue_geo
                )
            val address2FocusListener =
                Address2FocusListener(
                    fieldIconGreen = green_geo,
                    fieldIconBlue = blue_geo
                )
            val cityFocusListener =
                CityFocusListener(
                    fieldIconGreen = green_globe,
                    fieldIconBlue = blue_globe
                )
            val provinceFocusListener =
                ProvinceFocusListener(
                    fieldIconGreen = green_globe,
                    fieldIconBlue = blue_globe
                )
            val zipFocusListener =
                ZipFocusListener(fieldIconGreen = green_zip, fieldIconBlue = blue_zip)
            val twitterFocusListener =
                TwitterFocusListener(
                    fieldIconGreen = green_twitter,
                    fieldIconBlue = blue_twitter
                )

            // Focus on the birthday layout performs a click on that layout view.
            birthdayEditProfile?.setOnFocusChangeListener(
                BirthdayLayoutFocusListener()
            )

            birthdayTextViewEditProfile?.setOnFocusChangeListener(
                BirthdayTextFocusListener()
            )

            // The current-password field gets two watchers: CurrentPasswordWatcher handles the
            // icon and error, and CurrentPasswordTextWatcher, added below, runs the presenter
            // check. Both run on every change, in the order they were added.
            currentPasswordEditTextEditProfile?.addTextChangedListener(
                CurrentPasswordWatcher(
                    green_lock,
                    currentPasswordFocusListener
                )
            )
            // The new and re-enter fields likewise pair an icon watcher here with the validating
            // watchers added further down.
            newPasswordEditTextEditProfile?.addTextChangedListener(
                NewPasswordWatcher(
                    green_lock,
                    newPasswordFocusListener
                )
            )
            reenterNewPasswordEditTextEditProfile?.addTextChangedListener(
                ReenterNewPasswordWatcher(
                    green_lock,
                    reEnterPasswordFocusListener
                )
            )
            firstNameEditTextEditProfile?.addTextChangedListener(
                FirstNameWatcher(
                    green_profile,
                    firstNameFocusListener
                )
            )
            lastNameEditTextEditProfile?.addTextChangedListener(
                LastNameWatcher(
                    green_profile,
                    lastNameFocusListener
                )
            )
            birthdayTextViewEditProfile?.addTextChangedListener(
                BirthdayWatcher(birthdayFocusListener)
            )
            emailEditTextEditProfile?.addTextChangedListener(
                EmailWatcher(green_envelope, emailFocusListener)
            )
            addressEditTextEditProfile?.addTextChangedListener(
                AddressWatcher(green_geo, addressFocusListener)
            )
            address2EditTextEditProfile?.addTextChangedListener(
                Address2Watcher(green_geo, address2FocusListener)
            )
            cityEditTextEditProfile?.addTextChangedListener(
                CityWatcher(green_globe, cityFocusListener)
            )
            provinceEditTextEditProfile?.addTextChangedListener(
                ProvinceWatcher(green_globe, provinceFocusListener)
            )
            zipEditTextEditProfile?.addTextChangedListener(ZipWatcher(green_zip, zipFocusListener))

            // These validating watchers update isNewPassword, passMatch and the validity flags
            // that checkAction reads on Save.
            currentPasswordEditTextEditProfile?.addTextChangedListener(
                CurrentPasswordTextWatcher()
            )
            newPasswordEditTextEditProfile?.addTextChangedListener(
                NewPasswordTextWatcher()
            )
            reenterNewPasswordEditTextEditProfile?.addTextChangedListener(
                ReenterNewPasswordTextWatcher()
            )

            twitterHandleEditTextEditProfile?.addTextChangedListener(
                TwitterWatcher(green_twitter, twitterFocusListener)
            )
            slackHandleEditTextEditProfile?.addTextChangedListener(
                SlackWatcher(green_envelope, slackFocusListener)
            )

            // The three password focus listeners are set on each TextInputLayout's editText, which
            // is the field that gains focus.
            currentPasswordEditProfile?.editText?.onFocusChangeListener =
                    currentPasswordFocusListener
            newPasswordEditProfile?.editText?.onFocusChangeListener = newPasswordFocusListener
            reenterNewPasswordEditProfile?.editText?.onFocusChangeListener =
                    reEnterPasswordFocusListener
            firstNameEditTextEditProfile?.onFocusChangeListener = firstNameFocusListener
            lastNameEditTextEditProfile?.onFocusChangeListener = lastNameFocusListener
            emailEditTextEditProfile?.onFocusChangeListener = emailFocusListener
            addressEditTextEditProfile?.onFocusChangeListener = addressFocusListener
            address2EditTextEditProfile?.onFocusChangeListener = address2FocusListener
            cityEditTextEditProfile?.onFocusChangeListener = cityFocusListener
            zipEditTextEditProfile?.onFocusChangeListener = zipFocusListener

            twitterHandleEditTextEditProfile?.onFocusChangeListener = twitterFocusListener

            slackHandleEditTextEditProfile?.onFocusChangeListener = slackFocusListener

            birthdayTextViewEditProfile?.onFocusChangeListener = birthdayFocusListener

            // Tapping the birthday text opens the date dialog.
            birthdayTextViewEditProfile?.setOnClickListener(
                BirthdayClickListener()
            )

            // Opens the cards list only when the host activity implements FragmentListener;
            // otherwise the tap does nothing.
            myCardsTextView?.setOnClickListener(
                MyCardsClickListener()
            )
        }
    }

    internal inner class BirthdayClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            showDateSelection()
        }
    }

    internal inner class MyCardsClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            (activity as? FragmentListener)?.openCardsListFragment()
        }
    }

    /**
     * The dialog is shown before the search because its content views exist only once the dialog
     * has been created. getIdentifier returns 0 when the platform has no "android:id/year",
     * findViewById then gives null and the year stays visible; any other exception is ignored, so
     * only month and day are usually left.
     */
    internal fun showDateSelection() {
        val datePicker: DatePickerDialog = datePickerDialog()
        datePicker.show()
        try {
            val s_yearSpinnerId = Resources.getSystem().getIdentifier("android:id/year", null, null)
            val yearPicker = datePicker.findViewById<View>(s_yearSpinnerId)
            yearPicker?.setVisibility(View.GONE)
        } catch (e: Exception) { /* Do nothing */
        }
    }

    override fun onDateSet(
        dialog: CalendarDatePickerDialogFragment?,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
    }

    override fun onDialogDateSet(reference: Int, year: Int, monthOfYear: Int, dayOfMonth: Int) {
    }

    /**
     * Writes the picked month and day into the birthday field as "MM / dd", dropping the year.
     * Setting the text fires BirthdayWatcher, which clears the layout's error.
     */
    internal inner class DatePickerListener : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
            val calendar = Calendar.getInstance()
            // The Kotlin indexed set calls Calendar.set(year, month, date) and keeps the current
            // time of day. The picker's month is zero-based, the same as Calendar's, so month 2,
            // day 7 gives "03 / 07".
            calendar[year, month] = dayOfMonth
            val dateInMillis = calendar.timeInMillis
            val formatter = SimpleDateFormat("MM / dd")
            birthdayTextViewEditProfile?.setText(formatter.format(dateInMillis))
        }
    }

    /**
     * Opens at today's date in the Holo light dialog theme and reports the choice to a new
     * DatePickerListener.
     */
    fun datePickerDialog(): DatePickerDialog {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        return DatePickerDialog(
            requireContext(),
            android.R.style.Theme_Holo_Light_Dialog,
            DatePickerListener(),
            year,
            month,
            day
        )
    }

    /**
     * Fills the spinner from states_array and attaches the pick and focus listeners. With a stored
     * state it shows that state's full name in black as the hint, keeps the stored value in
     * mState, tries to preselect it and turns the icon green; otherwise it shows the select-state
     * hint.
     */
    private fun setupStateSpinner(user: User?) {
        val green_globe = activity?.applicationContext?.let {
            ContextCompat.getDrawable(it, R.drawable.ic_globe_green)
        }
        val blue_globe = activity?.applicationContext?.let {
            ContextCompat.getDrawable(it, R.drawable.ic_globe_blue)
        }
        val complete_states_list = resources.getStringArray(R.array.states_array)
        val complete_states = complete_states_list.asList()
        stateSpinnerEditProfile?.setItems(complete_states)

        stateSpinnerEditProfile?.setOnItemSelectedListener(
            StateItemSelectedListener(green_globe)
        )

        stateSpinnerEditProfile?.setOnFocusChangeListener(
            StateFocusListener(green_globe, blue_globe)
        )
        if (user?.state.isNullOrEmpty().not()) {
            // The branch already checked that state is non-empty, so toString() gives the real
            // value and not "null".
            stateSpinnerEditProfile?.hint =
                getStateNameFromAbbreviation(user?.state.toString())
            activity?.applicationContext?.let { ContextCompat.getColor(it, R.color.black) }
                ?.let { stateSpinnerEditProfile?.setHintTextColor(it) }
            // Keeping the stored value means a save that never touches the spinner sends the same
            // state back.
            mState = user?.state.toString()
            try {
                // indexOf gives -1 when the converted name is missing from states_array. An
                // IllegalArgumentException from the spinner is swallowed, and the hint alone then
                // shows the state.
                stateSpinnerEditProfile?.selectedIndex =
                    complete_states.indexOf(getStateNameFromAbbreviation(user?.state.toString()))
            } catch (ex: IllegalArgumentException) {
                // do nothing
            }
            stateImageEditProfile?.setImageDrawable(green_globe)
        } else {
            stateSpinnerEditProfile?.hint = resources.getString(R.string.select_state)
        }
    }

    /**
     * Same steps as setupStateSpinner, but the country is shown and matched as the raw string,
     * with no conversion.
     */
    private fun setupCountrySpinner(user: User?) {
        val green_globe = activity?.applicationContext?.let {
            ContextCompat.getDrawable(it, R.drawable.ic_globe_green)
        }
        val blue_globe = activity?.applicationContext?.let {
            ContextCompat.getDrawable(it, R.drawable.ic_globe_blue)
        }
        val complete_countries_list = resources.getStringArray(R.array.countries_array)
        val complete_countries = complete_countries_list.asList()
        countrySpinnerEditProfile?.setItems(complete_countries)

        countrySpinnerEditProfile?.setOnItemSelectedListener(
            CountryItemSelectedListener(green_globe)
        )

        countrySpinnerEditProfile?.setOnFocusChangeListener(
            CountryFocusListener(green_globe, blue_globe)
        )
        if (user?.country.isNullOrEmpty().not()) {
            countrySpinnerEditProfile?.hint = user?.country.toString()
            activity?.applicationContext?.let { ContextCompat.getColor(it, R.color.black) }
                ?.let { countrySpinnerEditProfile?.setHintTextColor(it) }

            mCountry = user?.country.toString()

            // Only the exact string "US" shows the state spinner. Any other stored country shows
            // the free-text province field instead, for example "Canada" hides the spinner.
            if (user?.country.toString() == "US") {
                mCountry = "US"
                stateSpinnerEditProfile?.visibility = View.VISIBLE
                provinceEditProfile?.visibility = View.GONE
            } else {
                stateSpinnerEditProfile?.visibility = View.GONE
                provinceEditProfile?.visibility = View.VISIBLE
            }
            try {
                // indexOf compares the stored country with countries_array entries exactly, so a
                // case or spelling difference gives -1 and is handled as in the state spinner.
                countrySpinnerEditProfile?.selectedIndex =
                    complete_countries.indexOf(user?.country.toString())
            } catch (ex: IllegalArgumentException) {
                // do nothing
            }
            countryImageEditProfile?.setImageDrawable(green_globe)
        } else {
            countrySpinnerEditProfile?.hint = resources.getString(R.string.select_country)
        }
    }

    /**
     * On a pick it marks a country as chosen, shows it in black as the hint, stores it in
     * mCountry, switches between the state spinner and the province field, and turns the icon
     * green.
     */
    internal inner class CountryItemSelectedListener(private val green_globe: Drawable?) :
        MaterialSpinner.OnItemSelectedListener<String> {
        override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: String?) {
            isCountrySelected = true
            view?.hint = item
            view?.setHintTextColor(resources.getColor(R.color.black))
            // The picked countries_array item is the country saved; "US" shows the state spinner.
            mCountry = item
            if (item == "US") {
                stateSpinnerEditProfile?.visibility = View.VISIBLE
                provinceEditProfile?.visibility = View.GONE
            } else {
                stateSpinnerEditProfile?.visibility = View.GONE
                provinceEditProfile?.visibility = View.VISIBLE
            }
            countryImageEditProfile?.setImageDrawable(green_globe)
        }
    }

    /**
     * On a pick it shows the full state name as the hint but stores the abbreviation from
     * getStateAbbreviationFromComplete in mState, because that is the form sent to the presenter.
     */
    internal inner class StateItemSelectedListener(private val green_globe: Drawable?) :
        MaterialSpinner.OnItemSelectedListener<String> {
        override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: String?) {
            isStateSelected = true
            view?.hint = item
            view?.setHintTextColor(resources.getColor(R.color.black))
            mState = getStateAbbreviationFromComplete(item!!)
            stateImageEditProfile?.setImageDrawable(green_globe)
        }
    }

    /**
     * The icon stays green while focused or while no country has been picked. Blue appears only
     * after a pick followed by loss of focus: before any pick, losing focus still gives green.
     */
    internal inner class CountryFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus || !isCountrySelected) {
                countryImageEditProfile?.setImageDrawable(fieldIconGreen)
            } else {
                countryImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    /**
     * Same rule as CountryFocusListener, using isStateSelected and the state icon.
     */
    internal inner class StateFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus || !isStateSelected) {
                stateImageEditProfile?.setImageDrawable(fieldIconGreen)
            } else {
                stateImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    /**
     * The shape every field watcher below follows: empty text calls the field's focus listener
     * with hasFocus false, which sets the blue icon even while the field still has focus;
     * non-empty text removes the layout's error and sets the green icon.
     */
    internal inner class TwitterWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: TwitterFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // For Twitter the false branch of TwitterFocusListener only swaps the icon, so no
            // error is shown for an empty handle.
            if (s.isNullOrEmpty()) fieldFocusListener.onFocusChange(twitterHandleEditTextEditProfile, false)
            else {
                twitterHandleEditProfile?.isErrorEnabled = false
                twitterHandleImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class SlackWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: SlackFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Same rule for the Slack field; SlackFocusListener shows no error either.
            if (s.isNullOrEmpty()) fieldFocusListener.onFocusChange(slackHandleEditTextEditProfile, false)
            else {
                slackHandleEditProfile?.isErrorEnabled = false
                slackHandleImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class ZipWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: ZipFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Same rule for the zip field; a zip error from setZipError is cleared as soon as text
            // is typed.
            if (s.isNullOrEmpty()) fieldFocusListener.onFocusChange(zipEditTextEditProfile, false)
            else {
                zipEditProfile?.isErrorEnabled = false
                zipImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class CityWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: CityFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Same rule for the city field; a presenter error from setCityError goes away on the
            // next non-empty edit.
            if (s.isNullOrEmpty()) fieldFocusListener.onFocusChange(cityEditTextEditProfile, false)
            else {
                cityEditProfile?.isErrorEnabled = false
                cityImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class ProvinceWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: ProvinceFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Same rule for the province field, clearing any error set by setProvinceError.
            if (s.isNullOrEmpty()) fieldFocusListener.onFocusChange(provinceEditTextEditProfile, false)
            else {
                provinceEditProfile?.isErrorEnabled = false
                provinceImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class Address2Watcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: Address2FocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Same rule for the second address line.
            if (s.isNullOrEmpty()) fieldFocusListener.onFocusChange(address2EditTextEditProfile, false)
            else {
                address2EditProfile?.isErrorEnabled = false
                address2ImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class AddressWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: AddressFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Same rule for the first address line, clearing any error set by setAddressError.
            if (s.isNullOrEmpty())
                fieldFocusListener.onFocusChange(addressEditTextEditProfile, false)
            else {
                addressEditProfile?.isErrorEnabled = false
                addressImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class EmailWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: EmailFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Empty text replays only the unfocused branch of EmailFocusListener, so the "enter
            // email" error is not shown here; it appears on the next focus gain.
            if (s.isNullOrEmpty())
                fieldFocusListener.onFocusChange(emailEditTextEditProfile, false)
            else {
                emailEditProfile?.isErrorEnabled = false
                emailImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    /**
     * The birthday layout has no icon watcher; an empty value only switches the date icon to blue
     * through BirthdayFocusListener, and a value removes the layout's error.
     */
    internal inner class BirthdayWatcher(private val fieldFocusListener: BirthdayFocusListener) :
        TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.isNullOrEmpty())
                fieldFocusListener.onFocusChange(birthdayTextViewEditProfile, false)
            else {
                birthdayEditProfile?.isErrorEnabled = false
            }
        }
    }

    internal inner class LastNameWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: LastNameFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Same rule as the email watcher: emptying the field does not show the last-name error
            // until the field gains focus again.
            if (s.isNullOrEmpty())
                fieldFocusListener.onFocusChange(lastNameEditTextEditProfile, false)
            else {
                lastNameEditProfile?.isErrorEnabled = false
                lastNameImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class FirstNameWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: FirstNameFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Same rule for the first name; loadContent's setText of a non-empty name goes through
            // the else branch.
            if (s.isNullOrEmpty())
                fieldFocusListener.onFocusChange(firstNameEditTextEditProfile, false)
            else {
                firstNameEditProfile?.isErrorEnabled = false
                firstNameImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class ReenterNewPasswordWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: ReenterNewPasswordFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Non-empty text clears the re-enter layout's error even while the two new passwords
            // still differ, until ReenterNewPasswordTextWatcher sets it again on the same change.
            if (s.isNullOrEmpty())
                fieldFocusListener.onFocusChange(
                    reenterNewPasswordEditTextEditProfile,
                    false
                )
            else {
                reenterNewPasswordEditProfile?.isErrorEnabled = false
                reenterNewPasswordImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class NewPasswordWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: NewPasswordFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Non-empty text only turns the icon green; the new-password error is left to
            // NewPasswordTextWatcher and setErrorForPasswordInput.
            if (s.isNullOrEmpty())
                fieldFocusListener.onFocusChange(newPasswordEditTextEditProfile, false)
            else {
                newPasswordImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class CurrentPasswordWatcher(
        private val fieldIconGreen: Drawable?,
        private val fieldFocusListener: CurrentPasswordFocusListener
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Non-empty text clears the current-password error and turns the lock icon green; the
            // length check happens only in CurrentPasswordFocusListener on focus gain.
            if (s.isNullOrEmpty())
                fieldFocusListener.onFocusChange(currentPasswordEditTextEditProfile, false)
            else {
                currentPasswordEditProfile?.isErrorEnabled = false
                passwordImageEditProfile?.setImageDrawable(fieldIconGreen)
            }
        }
    }

    internal inner class BirthdayTextFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                birthdayImageEditProfile?.setImageDrawable(
                    activity?.applicationContext?.let {
                        ContextCompat.getDrawable(it, R.drawable.ic_date_green)
                    }
                )
            } else {
                birthdayImageEditProfile?.setImageDrawable(
                    activity?.applicationContext?.let {
                        ContextCompat.getDrawable(it, R.drawable.ic_date_blue)
                    }
                )
            }
        }
    }

    /**
     * Turns gaining focus into a click on the same view.
     */
    internal inner class BirthdayLayoutFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                v.performClick()
            }
        }
    }

    /**
     * On focus gain an empty birthday shows "select your birthday", and a filled one clears the
     * error. The date icons are loaded from the application context on every change, so nothing is
     * cached.
     */
    internal inner class BirthdayFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                val text = birthdayTextViewEditProfile?.text
                if (text.isNullOrEmpty()) {
                    birthdayEditProfile?.isErrorEnabled = true
                    birthdayEditProfile?.error = getString(R.string.select_your_birthday)
                } else {
                    birthdayEditProfile?.isErrorEnabled = false
                }
                birthdayImageEditProfile?.setImageDrawable(
                    activity?.applicationContext?.let {
                        ContextCompat.getDrawable(it, R.drawable.ic_date_green)
                    }
                )
            } else {
                birthdayImageEditProfile?.setImageDrawable(
                    activity?.applicationContext?.let {
                        ContextCompat.getDrawable(it, R.drawable.ic_date_blue)
                    }
                )
            }
        }
    }

    /**
     * On focus gain it shows the enter-email error for an empty field only; the format is not
     * checked here, and presenter errors arrive through setEmailError.
     */
    internal inner class EmailFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                emailImageEditProfile?.setImageDrawable(fieldIconGreen)
                val text = emailEditTextEditProfile?.text
                if (text.isNullOrEmpty()) {
                    emailEditProfile?.isErrorEnabled = true
                    emailEditProfile?.error = getString(R.string.enter_email)
                } else {
                    emailEditProfile?.isErrorEnabled = false
                }
            } else {
                emailImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    /**
     * Icon only: the Slack field gets no focus-time error, and a presenter error arrives through
     * setSlackEmailError.
     */
    internal inner class SlackFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                slackHandleImageEditProfile?.setImageDrawable(fieldIconGreen)
            } else {
                slackHandleImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    internal inner class AddressFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                addressImageEditProfile?.setImageDrawable(fieldIconGreen)
            } else {
                addressImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    internal inner class Address2FocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                address2ImageEditProfile?.setImageDrawable(fieldIconGreen)
            } else {
                address2ImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    internal inner class CityFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                cityImageEditProfile?.setImageDrawable(fieldIconGreen)
            } else {
                cityImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    internal inner class ProvinceFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                provinceImageEditProfile?.setImageDrawable(fieldIconGreen)
            } else {
                provinceImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    internal inner class ZipFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                zipImageEditProfile?.setImageDrawable(fieldIconGreen)
            } else {
                zipImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    internal inner class TwitterFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                twitterHandleImageEditProfile?.setImageDrawable(fieldIconGreen)
            } else {
                twitterHandleImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    /**
     * On focus gain an empty last name shows its error at once, so the error can appear before the
     * user has typed anything.
     */
    internal inner class LastNameFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                lastNameImageEditProfile?.setImageDrawable(fieldIconGreen)
                val text = lastNameEditTextEditProfile?.text
                if (text.isNullOrEmpty()) {
                    lastNameEditProfile?.isErrorEnabled = true
                    lastNameEditProfile?.error = getString(R.string.enter_your_last_name)
                } else {
                    lastNameEditProfile?.isErrorEnabled = false
                }
            } else {
                lastNameImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    /**
     * Same rule as the last-name listener, with the first-name layout, icon and message.
     */
    internal inner class FirstNameFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                firstNameImageEditProfile?.setImageDrawable(fieldIconGreen)
                val text = firstNameEditTextEditProfile?.text
                if (text.isNullOrEmpty()) {
                    firstNameEditProfile?.isErrorEnabled = true
                    firstNameEditProfile?.error = getString(R.string.enter_your_first_name)
                } else {
                    firstNameEditProfile?.isErrorEnabled = false
                }
            } else {
                firstNameImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    /**
     * On focus gain an empty field asks for the current password and fewer than 8 characters shows
     * password_must_be_greater. For example "abc123" (6 characters) shows the error, while
     * "abcd1234" (8) clears it.
     */
    internal inner class CurrentPasswordFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                passwordImageEditProfile?.setImageDrawable(fieldIconGreen)
                val text = currentPasswordEditTextEditProfile?.text
                if (text.isNullOrEmpty()) {
                    currentPasswordEditProfile?.isErrorEnabled = true
                    currentPasswordEditProfile?.error =
                        getString(R.string.please_enter_current_password)
                } else {
                    if (text.length < 8) {
                        currentPasswordEditProfile?.isErrorEnabled = true
                        currentPasswordEditProfile?.error =
                            getString(R.string.password_must_be_greater)
                    } else {
                        currentPasswordEditProfile?.isErrorEnabled = false
                    }
                }
            } else {
                passwordImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    /**
     * Checks only for emptiness on focus gain; the length and whitespace rule is applied by
     * NewPasswordTextWatcher through PASSWORD_REGEX.
     */
    internal inner class NewPasswordFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                newPasswordImageEditProfile?.setImageDrawable(fieldIconGreen)
                val text = newPasswordEditTextEditProfile?.text
                if (text.isNullOrEmpty()) {
                    newPasswordEditProfile?.isErrorEnabled = true
                    newPasswordEditProfile?.error = getString(R.string.please_enter_new_password)
                } else {
                    newPasswordEditProfile?.isErrorEnabled = false
                }
            } else {
                newPasswordImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    /**
     * Icon only; match errors for the re-enter field come from the text watchers and
     * checkNewPasswordsMatch.
     */
    internal inner class ReenterNewPasswordFocusListener(
        private val fieldIconGreen: Drawable?,
        private val fieldIconBlue: Drawable?
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                reenterNewPasswordImageEditProfile?.setImageDrawable(fieldIconGreen)
            } else {
                reenterNewPasswordImageEditProfile?.setImageDrawable(fieldIconBlue)
            }
        }
    }

    /**
     * Re-checks the current password with the presenter on every edit. afterTextChanged runs after
     * onTextChanged, so it sees whatever isValidCurrPass holds once checkPassword has returned.
     */
    internal inner class CurrentPasswordTextWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // A valid current password removes the layout's error and sets the green lock; an
            // invalid one leaves the existing error and icon as they are.
            if (isValidCurrPass) {
                currentPasswordEditProfile?.isErrorEnabled = false
                passwordImageEditProfile?.setImageDrawable(
                    activity?.applicationContext?.let {
                        ContextCompat.getDrawable(it, R.drawable.ic_lock_green)
                    }
                )
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val newPass = newPasswordEditTextEditProfile?.text?.toString()
            // A new password without the current one is flagged straight away.
            if (s.isNullOrEmpty() && !newPass.isNullOrEmpty())
                currentPasswordEditProfile?.error = getString(R.string.please_enter_current_password)
            // Any edit of the current password is checked again by the presenter; with isNewPassword
            // false for the call, isValidPassword stores the result in isValidCurrPass.
            val newTyped = isNewPassword
            isNewPassword = false
            mPresenter.checkPassword(s.toString())
            // Restoring the saved flag keeps later isValidPassword and setErrorForPasswordInput
            // calls aimed at the new-password fields while they hold text.
            isNewPassword = newTyped
        }
    }

    /**
     * Runs on each edit of the new-password field. It sets isNewPassword, compares the field with
     * the re-enter field, asks the presenter to validate a matching new password, handles an empty
     * current password and applies PASSWORD_REGEX while the re-enter field is still empty. For
     * example, new "abc" with re-enter empty first gets "passwords must be same", then fails the
     * regex, so "please enter new password" is what stays shown.
     */
    internal inner class NewPasswordTextWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Set before any presenter call below, so a checkPassword result for a non-empty new
            // password lands in isValidNewPass.
            isNewPassword = !s.isNullOrEmpty()
            val newPass = newPasswordEditTextEditProfile?.text?.toString()
            val reNewPass = reenterNewPasswordEditTextEditProfile?.text?.toString()
            val currPass = currentPasswordEditTextEditProfile?.text?.toString()
            if (newPass != null && reNewPass != null) {
                checkNewPasswordsMatch(newPass, reNewPass)
                // s is the new-password text, so this is the same comparison as inside
                // checkNewPasswordsMatch, repeated to pick which errors to show.
                if (s.toString() == reNewPass) {
                    setErrorForReNewPass(null)
                    // Asks again only while the new password has not yet been reported valid.
                    if (!isValidNewPass) mPresenter.checkPassword(newPass)
                } else {
                    setErrorForReNewPass(getString(R.string.passwords_must_be_same))
                    // With isNewPassword true this marks the new-password layout; when the field
                    // was just emptied, isNewPassword is false and the current-password layout
                    // gets the message.
                    setErrorForPasswordInput(getString(R.string.passwords_must_be_same))
                }
            }
            // When the current-password field is empty, the current password is treated as invalid
            // whatever the presenter said earlier.
            val empty = currPass?.isEmpty()
            if (empty!!) {
                if (!isNewPassword && s.isNullOrEmpty()) {
                    currentPasswordEditProfile?.error =
                        getString(R.string.please_enter_current_password)
                } else if (!s.isNullOrEmpty()) {
                    currentPasswordEditProfile?.isErrorEnabled = false
                    currentPasswordEditProfile?.error = ""
                    currentPasswordEditProfile?.isErrorEnabled = false
                    currentPasswordEditProfile?.error = ""
                }
                isValidCurrPass = false
            }
            // Both new fields empty means no password change is wanted, so all new-password errors
            // are removed.
            if (s.isNullOrEmpty() && reNewPass.isNullOrEmpty()) {
                newPasswordEditProfile?.error = ""
                newPasswordEditProfile?.isErrorEnabled = false
                reenterNewPasswordEditProfile?.error = ""
                reenterNewPasswordEditProfile?.isErrorEnabled = false
            } else if (!s.isNullOrEmpty() && reNewPass.isNullOrEmpty()) {
                // The regex needs at least 8 characters and no whitespace: "pass word1" fails
                // because of the space, "password1" passes.
                if (!s.toString().matches(PASSWORD_REGEX.toRegex())) {
                    setErrorForReNewPass(getString(R.string.please_enter_new_password))
                    setErrorForPasswordInput(getString(R.string.please_enter_new_password))
                } else {
                    setErrorForReNewPass(null)
                    setErrorForPasswordInput(null)
                }
            }
        }

        /**
         * Anchored at both ends; the lookahead applies the no-whitespace rule to the whole string
         * before .{8,} counts the length.
         */
        val PASSWORD_REGEX = "^" +
                "(?=\\S+$)" +           //no white spaces
                ".{8,}" +               //at least 8 characters
                "$"
    }

    /**
     * Runs on each edit of the re-enter field. It re-derives isNewPassword from this field,
     * updates passMatch, asks the presenter to validate the new password on a match, and adjusts
     * the errors depending on whether a current password was typed.
     */
    internal inner class ReenterNewPasswordTextWatcher : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val newPass = newPasswordEditTextEditProfile?.text?.toString()
            val reNewPass = reenterNewPasswordEditTextEditProfile?.text?.toString()
            val currPass = currentPasswordEditTextEditProfile?.text?.toString()
            // The flag follows this field's own text, so clearing the re-enter field while the new
            // field still has text sets isNewPassword to false until the new field changes again.
            isNewPassword = !s.isNullOrEmpty()
            // Emptying the re-enter field while a new password exists drops passMatch, since
            // checkNewPasswordsMatch leaves it unchanged for an empty re-enter value.
            if (s.isNullOrEmpty() && !newPass.isNullOrEmpty()) passwordsMatch(false)
            if (newPass != null && reNewPass != null) checkNewPasswordsMatch(
                newPass,
                reNewPass
            )
            // newPass may be null when the view is missing; the comparison is then false and the
            // mismatch branch runs.
            if (s.toString() == newPass) {
                setErrorForReNewPass(null)
                if (!isValidNewPass) mPresenter.checkPassword(newPass)
            } else {
                setErrorForReNewPass(getString(R.string.passwords_must_be_same))
                setErrorForPasswordInput(getString(R.string.passwords_must_be_same))
            }
            // With a current password typed, leaving both new fields empty asks for a new
            // password. Typing only the re-enter field clears the mismatch errors just set above.
            if (!currPass.isNullOrEmpty()) {
                if (s.isNullOrEmpty() && newPass.isNullOrEmpty()) {
                    newPasswordEditProfile?.error =
                        getString(R.string.please_enter_new_password)
                } else if (!s.isNullOrEmpty() && newPass.isNullOrEmpty()) {
                    setErrorForReNewPass(null)
                    setErrorForPasswordInput(null)
                }
            } else {
                // Without a current password, both new fields empty means no change is wanted, so
                // all new-password errors are removed.
                if (s.isNullOrEmpty() && newPass.isNullOrEmpty()) {
                    newPasswordEditProfile?.isErrorEnabled = false
                    newPasswordEditProfile?.error = ""
                    reenterNewPasswordEditProfile?.isErrorEnabled = false
                    reenterNewPasswordEditProfile?.error = ""
                } else if (!s.isNullOrEmpty() && newPass.isNullOrEmpty()) {
                    setErrorForReNewPass(null)
                    setErrorForPasswordInput(null)
                }
            }
        }
    }

    /**
     * Equal strings set passMatch and clear the re-enter error; two empty strings also count as a
     * match. Different strings lower passMatch only when the re-enter field is non-empty;
     * otherwise the previous passMatch value stays.
     */
    private fun checkNewPasswordsMatch(newPass: String, reNewPass: String) {
        if (newPass == reNewPass) {
            passwordsMatch(true)
            setErrorForReNewPass(null)
        } else if (reNewPass.isEmpty().not()) {
            passwordsMatch(false)
            setErrorForReNewPass(getString(R.string.password_dont_match))
        }
    }

    /**
     * Inflates the save menu so that onOptionsItemSelected can route action_save to checkAction.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Home leads back and Save runs checkAction. The superclass result is returned for both, so
     * the item is not reported as handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.action_save -> checkAction()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Decides from the three password flags whether to send the edit request or show password
     * errors. Editing only the name leaves all three false, which no error branch matches, so the
     * else branch saves. A valid current password with no new one (false, false, true) instead
     * asks for a new password in both new fields.
     */
    private fun checkAction() {
        // A full password change: a valid current password, text in the new fields and a match.
        // Every field, both passwords and the spinner values mState and mCountry go to the
        // presenter.
        if (isValidCurrPass && isNewPassword && passMatch) {

            mPresenter.editUserRequest(
                firstName = firstNameEditTextEditProfile?.text?.toString(),
                lastName = lastNameEditTextEditProfile?.text?.toString(),
                email = emailEditTextEditProfile?.text?.toString(),
                address = addressEditTextEditProfile?.text?.toString(),
                city = cityEditTextEditProfile?.text?.toString(),
                postalCode = zipEditTextEditProfile?.text?.toString(),
                twitterHandle = twitterHandleEditTextEditProfile?.text?.toString(),
                state = mState,
                currentPassword = currentPasswordEditTextEditProfile?.text?.toString(),
                newPassword = newPasswordEditTextEditProfile?.text?.toString(),
                slackEmail = slackHandleEditTextEditProfile?.text?.toString(),
                birthday = birthdayTextViewEditProfile?.text?.toString(),
                country = mCountry,
                address2 = address2EditTextEditProfile?.text.toString(),
                province = provinceEditTextEditProfile?.text.toString()
            )

        } else if (isNewPassword && passMatch && !isValidCurrPass) {
            // The new passwords match but the current one was never reported valid.
            currentPasswordEditProfile?.error = getString(R.string.please_enter_current_password)
        } else if (!isNewPassword && !passMatch && isValidCurrPass) {
            newPasswordEditProfile?.error = getString(R.string.please_enter_new_password)
            reenterNewPasswordEditProfile?.error = getString(R.string.please_enter_new_password)
        } else if (isNewPassword && !passMatch && isValidCurrPass) {
            // A new password that does not match. The new-password layout is flagged only when it
            // is empty, and the re-enter layout is flagged in either case.
            val text = newPasswordEditTextEditProfile?.text
            if (text.isNullOrEmpty()) newPasswordEditProfile?.error =
                getString(R.string.please_enter_new_password)
            reenterNewPasswordEditProfile?.error = getString(R.string.please_enter_new_password)
        } else if (isNewPassword && !passMatch && !isValidCurrPass) {
            // Same messages as the branch above; an invalid current password adds no separate
            // error here.
            val text = newPasswordEditTextEditProfile?.text
            if (text.isNullOrEmpty()) newPasswordEditProfile?.error =
                getString(R.string.please_enter_new_password)
            reenterNewPasswordEditProfile?.error = getString(R.string.please_enter_new_password)
        } else {
            // A new password with both the current and the re-enter fields empty is stopped. Every
            // other remaining combination falls through to the save below.
            if (isNewPassword && (currentPasswordEditTextEditProfile?.text?.isEmpty() as Boolean) &&
                (reenterNewPasswordEditTextEditProfile?.text?.isEmpty() as Boolean)
            ) {
                currentPasswordEditProfile?.error = getString(R.string.please_enter_new_password)
                reenterNewPasswordEditProfile?.error = getString(R.string.please_enter_new_password)
            } else {
                // The same request as the first branch, sent with whatever the password fields
                // hold, including empty strings.
                mPresenter.editUserRequest(
                    firstName = firstNameEditTextEditProfile?.text?.toString(),
                    lastName = lastNameEditTextEditProfile?.text?.toString(),
                    email = emailEditTextEditProfile?.text?.toString(),
                    address = addressEditTextEditProfile?.text?.toString(),
                    city = cityEditTextEditProfile?.text?.toString(),
                    postalCode = zipEditTextEditProfile?.text?.toString(),
                    twitterHandle = twitterHandleEditTextEditProfile?.text?.toString(),
                    state = mState,
                    currentPassword = currentPasswordEditTextEditProfile?.text?.toString(),
                    newPassword = newPasswordEditTextEditProfile?.text?.toString(),
                    slackEmail = slackHandleEditTextEditProfile?.text?.toString(),
                    birthday = birthdayTextViewEditProfile?.text?.toString(),
                    country = mCountry,
                    address2 = address2EditTextEditProfile?.text.toString(),
                    province = provinceEditTextEditProfile?.text.toString()
                )
            }
        }
    }

    /**
     * A null user does nothing and the screen stays open. Otherwise the user is stored locally, a
     * message is shown, the user is returned under "user" with RESULT_FIRST_USER and the activity
     * finishes.
     */
    override fun onUserProfileDataSaved(user: User?) {
        user?.let {
            saveUser(it)
            showMessage("Your profile has been updated.")
            activity?.setResult(Activity.RESULT_FIRST_USER, Intent().putExtra("user", user))
            activity?.finish()
        }
    }

    /**
     * The presenter calls showProgress and hideProgress around its requests; the overlay is a
     * plain visibility switch.
     */
    override fun showProgress() {
        progressEditProfile?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressEditProfile?.visibility = View.GONE
    }

    /**
     * A general message for a failed password request; it sets no field error.
     */
    override fun passwordRequestError() {
        showError("Please check your password.")
    }

    /**
     * Each set*Error writes the text and then turns the error on. The matching hide*Error only
     * turns it off, so the old text is kept until the next set*Error.
     */
    override fun setProvinceError(error: String?) {
        provinceEditProfile?.error = error
        provinceEditProfile?.isErrorEnabled = true
    }

    override fun hideProvinceError() {
        provinceEditProfile?.isErrorEnabled = false
    }

    override fun setCityError(error: String?) {
        cityEditProfile?.error = error
        cityEditProfile?.isErrorEnabled = true
    }

    override fun hideCityError() {
        cityEditProfile?.isErrorEnabled = false
    }

    override fun setZipError(error: String?) {
        zipEditProfile?.error = error
        zipEditProfile?.isErrorEnabled = true
    }

    override fun hideZipError() {
        zipEditProfile?.isErrorEnabled = false
    }

    override fun setAddressError(error: String?) {
        addressEditProfile?.error = error
        addressEditProfile?.isErrorEnabled = true
    }

    override fun hideAddressError() {
        addressEditProfile?.isErrorEnabled = false
    }

    override fun setEmailError(error: String?) {
        emailEditProfile?.error = error
        emailEditProfile?.isErrorEnabled = true
    }

    override fun hideEmailError() {
        emailEditProfile?.isErrorEnabled = false
    }

    override fun setLastNameError(error: String?) {
        lastNameEditProfile?.error = error
        lastNameEditProfile?.isErrorEnabled = true
    }

    override fun hideLastNameError() {
        lastNameEditProfile?.isErrorEnabled = false
    }

    override fun setFirstNameError(error: String?) {
        firstNameEditProfile?.error = error
        firstNameEditProfile?.isErrorEnabled = true
    }

    override fun hideFirstNameError() {
        firstNameEditProfile?.isErrorEnabled = false
    }

    /**
     * isNewPassword chooses the layout: with it true the message goes to the new-password layout,
     * otherwise to the current-password layout. A null error turns off the error of that same
     * chosen layout.
     */
    override fun setErrorForPasswordInput(error: String?) {
        error?.let {
            if (isNewPassword) {
                newPasswordEditProfile?.error = it
                newPasswordEditProfile?.isErrorEnabled = true
            } else {
                currentPasswordEditProfile?.error = it
                currentPasswordEditProfile?.isErrorEnabled = true
            }
        }
            ?: run {
                if (isNewPassword) newPasswordEditProfile?.isErrorEnabled = false
                else currentPasswordEditProfile?.isErrorEnabled = false
            }
    }

    /**
     * The presenter's verdict is stored according to isNewPassword at the moment of the callback,
     * so callers set that flag before checkPassword runs.
     */
    override fun isValidPassword(isValid: Boolean) {
        if (!isNewPassword) isValidCurrPass = isValid else isValidNewPass = isValid
    }

    /**
     * A message is written to both the new and the re-enter layouts at once; null turns both
     * errors off.
     */
    override fun setErrorForReNewPass(error: String?) {
        error?.let {
            newPasswordEditProfile?.error = it
            newPasswordEditProfile?.isErrorEnabled = true
            reenterNewPasswordEditProfile?.error = it
            reenterNewPasswordEditProfile?.isErrorEnabled = true
        }
            ?: run {
                newPasswordEditProfile?.isErrorEnabled = false
                reenterNewPasswordEditProfile?.isErrorEnabled = false
            }
    }

    /**
     * The single place where passMatch changes; the parameter shadows the field, hence this.
     */
    override fun passwordsMatch(passMatch: Boolean) {
        this.passMatch = passMatch
    }

    override fun setSlackEmailError(error: String?) {
        slackHandleEditProfile?.error = error
        slackHandleEditProfile?.isErrorEnabled = true

    }

    override fun hideSlackEmailError() {
        slackHandleEditProfile?.isErrorEnabled = false
    }

    /**
     * Formats the millisecond value as "MM/dd" in the default time zone, so a date on 4 July shows
     * "07/04". The birthday picker writes "MM / dd" with spaces instead.
     */
    override fun setUserBirthday(dob: String?, dateInMillis: Long) {
        val formatter = SimpleDateFormat("MM/dd")
        birthdayEditProfile?.editText?.setText(formatter.format(Date(dateInMillis)))
    }

    /**
     * Runs its body only when this fragment is on top of the back stack. The flag reset gives an
     * empty current-password field the no-password state, so stale flags from an earlier visit do
     * not reach checkAction.
     */
    override fun onResume() {
        super.onResume()
        if (isLastOnBackStack(TAG)) {
            showBackButton(true)
            setToolbarTitle(getString(R.string.edit_profile))

            if (currentPasswordEditTextEditProfile?.text?.toString().isNullOrEmpty()) {
                isValidCurrPass = false
                isNewPassword = false
                passMatch = false
            }
        }
    }
}
