/*
 * Collects fixed values the app shares: integer codes, string keys and labels, URLs, local asset
 * paths, a color string, font file names, and theme and onboarding identifiers. All of them live
 * in the companion object, so callers read them as Constants.NAME and never need an instance. Most
 * are const val, which Kotlin inlines as compile-time constants at each use site. The rest are val
 * or var with a private setter, read through a getter at runtime, so they cannot be used where a
 * constant is required, such as an annotation argument.
 */
package wv.wasabistables.com.wasabistables.common.helpers

class Constants {
    companion object {
        /**
         * Constants
         */

        /**
         * Codes
         */
        const val LOGIN_CODE = 0
        const val SIGN_IN = 1
        const val SIGN_UP = 2
        /**
         * Values in this group repeat across purposes: SIGN_IN and EDIT_PROFILE_CODE are both 1,
         * and SIGN_UP and EDIT_USER_SETTINGS_CODE are both 2. Code that receives one of these
         * numbers can only tell which meaning applies from the request or mode it came with.
         */
        const val EDIT_PROFILE_CODE = 1
        const val EDIT_USER_SETTINGS_CODE = 2
        const val SMS = 9999
        const val EMAIL = 9990
        /**
         * YEARLING_INVOICE_AMOUNT is an Int while MEMBERSHIP_PRICE is a Double, so dividing the
         * first by another Int truncates (60 / 7 gives 8), whereas 25.0 / 2 gives 12.5.
         */
        const val YEARLING_INVOICE_AMOUNT = 60
        const val MEMBERSHIP_PRICE = 25.0
        const val RESULT_DATA_KEY = "wv.wasabistables.com.wasabistables.RESULT_DATA_KEY"
        const val RECEIVER = "wv.wasabistables.com.wasabistables.RECEIVER"
        const val SELECT_COUPON_CODE = 3

        /**
         * Strings
         */
        var SHOW_OUR_HORSES = "show_member_horses"
            /**
             * The private setter means only code inside this companion could reassign the value,
             * and none here does, so outside code sees a read-only property; unlike the const
             * values it is fetched through a getter rather than inlined.
             */
            private set
        const val WASABISTABLES = "Wasabi stables"
        const val HALL_OF_WINNERS = "Hall of winners"
        const val ABOUT_US = "About us"
        const val BENEFITS = "benefits"
        const val CARD = "card"
        const val HORSE = "horse"
        const val HORSES = "horses"
        const val USER_CARDS = "userCards"
        const val SS_USER_DETAILS = "ssUserDetails"
        const val SS_USER_DETAILS_GROUP = "ssUserDetailsGroup"
        const val HORSE_OWNERSHIP = "horseOwnership"
        const val CLOSEOUT = "closeout"
        const val CLOSEOUT_DETAILS = "closeoutDetails"
        const val GROUP_CLOSEOUT = "groupCloseout"
        const val ONBOARDING = "onboarding"
        const val MEMBER_SHARES = "member shares"
        const val HORSE_TYPE = "HorseType"
        const val USER_LOGOUT = "userlogout"
        const val WEB_SITE_TERMS_URL = "file:///android_asset/web_site_terms_and_conditions_of_use.html"
        const val PRIVACY_POLICY_URL = "file:///android_asset/privacy_policy.html"
        const val NOTIFICATIONS = "notifications"
        const val TWITTER = "twitter"
        const val INFO_HORSE = "INFO ON HORSE:"
        const val SHOW_SKIP = "Show skip"
        const val HTML = "html"
        const val URL = "url"
        const val TYPE = "type"
        const val PLACEHOLDERVIDEO = "http://media.example/images/video-placeholder.jpg"
        var USER_DEVICE = "userDevice"
            private set
        var USER_TOKEN_NOTIFICATIONS = "userNotificationToken"
            private set
        var MENTION = "mention"
            private set
        var MENTION_MODE = "mentionMode"
            private set
        var HORSE_LIST = "horseList"
            private set
        /**
         * Stored as a "#RRGGBB" hex string, so it has to be parsed, for example with
         * Color.parseColor, before use as a color int.
         */
        var ORANGE = "#ef5800"
            private set
        var lat = "lat"
            private set
        var long = "long"
            private set
        var RC = "rc"
            private set
        var GIFT_HORSE = "giftHorse"
            private set
        var SELECT_HORSES = 59
            private set
        var SEE_OUR_HORSES = 28842
            private set
        var SHOW_SS = "showSS"
            private set
        var SHOW_STREAM_WEBVIEW = "showWebView"
            private set
        var STREAM = "stream"
            private set
        var AVAILABLE_YEARLING = 11
            private set
        var YEARLING = 12
            private set
        var UUID = "uuid"
            private set
        /**
         * Although both hold fixed numbers, OFF is a plain val and ON a privately settable var, so
         * neither is a compile-time constant.
         */
        val OFF = 0
        var ON = 1
            private set
        const val BROODMARE_PROGRAM = "https://drive.google.com/file/d/1ABs8iLUWQGuh-4aVoDFtig_gH_j4Y9SG/view"
        const val THOROUGHBRED_RACEHORSE_MANAGEMENT_AGREEMENT_URL_DRIVE = "https://documents.example/ClubMember_Agreement_8_1_19.pdf"
        const val YEARLING_URL = "https://documents.example/agreements/YearlingProgramAgreement.pdf"
        const val RESULT_ADDRESS = "wv.wasabistables.com.wasabistables.RESULT_ADDRESS"
        const val PACKAGE_NAME = "wv.wasabistables.com.wasabistables"
        /**
         * A string template over another const is still a compile-time constant, so this key
         * expands to PACKAGE_NAME followed by ".LOCATION_NAME_DATA_EXTRA"; the two coordinate keys
         * and FETCH_TYPE_EXTRA are built the same way.
         */
        const val LOCATION_NAME_DATA_EXTRA = "$PACKAGE_NAME.LOCATION_NAME_DATA_EXTRA"
        const val LOCATION_LATITUDE_DATA_EXTRA = "$PACKAGE_NAME.LOCATION_LATITUDE_DATA_EXTRA"
        const val LOCATION_LONGITUDE_DATA_EXTRA = "$PACKAGE_NAME.LOCATION_LONGITUDE_DATA_EXTRA"
        /**
         * USE_ADDRESS_NAME and USE_ADDRESS_LOCATION start at 1, so an integer defaulting to 0
         * matches neither of them, while 0 does equal SUCCESS_RESULT.
         */
        const val SUCCESS_RESULT = 0
        const val FAILURE_RESULT = 1
        const val USE_ADDRESS_NAME = 1
        const val USE_ADDRESS_LOCATION = 2
        const val FETCH_TYPE_EXTRA = "$PACKAGE_NAME.FETCH_TYPE_EXTRA"
        const val HORSE_GROUP = "horse group"

        const val USER = "user"
        const val MODE = "mode"
        const val MODE_SIGN_IN = "mode_sign_in"
        const val MODE_SIGN_UP = "mode_sign_up"


        const val TOOLBAR_TITLE = "title"
        const val ONBOARDING_TYPE_WELCOME = "welcome"
        const val ONBOARDING_TYPE_REVIEW_DASHBOARD = "review dashboard"
        const val ONBOARDING_TYPE_REVIEW_AVAILABLE_HORSES = "review horses"
        const val ONBOARDING_TYPE_REVIEW_UPCOMING_RACES = "upcoming races"
        const val ONBOARDING_TYPE_DONE = "done"
        const val LIGHT_THEME = 1
        const val DARK_THEME = 0

        const val SEARCH = "Search"
        const val SPACE = " "
        const val DOWNLOAD = "DOWNLOAD:"

        const val LATO_REGULAR_FONT = "Lato-Regular.ttf"
        const val GEOGROTESQUE_SEMI_BOLD_FONT = "Geogtq-Sb.otf"

        const val INVITE_PEOPLE = "invitePeople"
        const val LOAD_FRAGMENT = "loadFragment"
        const val NOTIF_OBJECT = "notifObj"
        const val CUSTOM_NOTIF = "openCustomNotifView"
        const val INVOICE = "invoice"
        const val INVOICE_DETAILS = "invoiceDetails"
        const val EDIT_USER_SETTINGS = "editUserSettings"
        const val EDIT_USER_PROFILE = "editUserProfile"
        const val LOGIN_MODE = "loginMode"

        const val BROODMARE_MECHANICS = "broodmaremechanics"
        const val RACEHORSE_MECHANICS = "racehorsemechanics"
    }

}
