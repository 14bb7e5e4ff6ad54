/*
 * Holds the string values the API layer works with as companion-object constants, so callers write
 * ApiConstants.EMAIL instead of literals. The values come in two styles: lower-camel names such as
 * "cardId" and "expYear", and PascalCase codes such as "EmailIsTaken" or "InvalidCardNumber".
 * Every member is a fixed String with no state. A value must match its counterpart character for
 * character, so changing its spelling or case changes every comparison that uses it.
 */
package wv.wasabistables.com.wasabistables.api

class ApiConstants {
    /**
     * Members live in the companion, so they are reached through the class name without creating
     * an instance.
     */
    companion object {
        /**
         * A const member is inlined at compile time into each caller and can serve as an
         * annotation argument. The plain val members below cannot, and are read through a getter
         * on the companion instead.
         */
        const val SHARE = "share"

        /**
         * These five are plain vals, so making them const would keep their values but let
         * annotations use them.
         */
        val DEVICE_TOKEN = "deviceToken"
        val DEVICE_TYPE = "deviceType"
        val DEVICE_ID = "deviceId"
        val SOURCE = "source"
        val ANDROID = "android"
        /**
         * This has the same value as ANDROID, but the two are separate declarations, so editing
         * one leaves the other unchanged.
         */
        const val SOURCE_ANDROID = "android"

        const val ADVANCED_MODE = "advancedMode"
        const val PAYOUT_OPTION = "payoutOption"
        const val PERCENT = "percent"
        const val AMOUNT = "amount"
        const val CARD_ID = "cardId"
        /**
         * Unlike its neighbours, the name is in mixed case; only the value "calendarId" matters at
         * run time.
         */
        const val CalendarId = "calendarId"
        const val CHECK_NAME = "checkName"
        const val TWITTER_HANDLE = "twitterHandle"
        const val SLACK_EMAIL = "slackEmail"

        const val CREDIT_TO_USE = "creditToUse"
        const val COUNTRY = "country"
        const val CURRENT_PASSWORD = "currentPassword"
        const val NEW_PASSWORD = "newPassword"
        const val EXP_YEAR = "expYear"
        const val EXP_MONTH = "expMonth"
        const val TOTAL_AMOUNT = "totalAmount"
        const val INVOICE = "invoice"
        const val INCLUDE_DONATION = "includeDonation"
        const val AUTHCODE = "authCode"
        const val STATE = "state"
        const val INVOICE_ID = "invoiceId"
        const val CLOSEOUT_ID = "closeoutId"
        const val POSTAL_INDEX = "postalIndex"
        const val GROUP_ID = "groupId"
        const val PROVINCE = "province"
        /**
         * The value is all lower case ("authtoken"), unlike the camel-cased keys around it, and
         * exact-match comparisons depend on that.
         */
        const val AUTH_TOKEN = "authtoken"
        /**
         * From here on, PascalCase codes are mixed in with lower-camel keys, so the style of a
         * value, not its position, tells the two apart.
         */
        const val FIRST_NAME_LONG = "FirstNameIsTooLong"
        const val FIRST_NAME_SHORT = "FirstNameIsTooShort"
        const val LAST_NAME_LONG = "LastNameIsTooLong"
        const val LAST_NAME_SHORT = "LastNameIsTooShort"
        const val Key = "key"
        const val IS_DEFAULT = "isDefault"
        const val USE_BIO = "useBio"
        const val DEVICE_ALREADY_REG_SNS = "DeviceAlreadyRegisteredOnSNS"
        const val ALREADY_REGISTERED_USER_DEVICE = "AlreadyRegisteredUserDevice"
        const val HORSE_COOWNERSHIP = "isHorseCoownership"
        const val IMAGE_URL_LONG = "ImageURLIsTooLong"
        val FIRST_LAUNCH = "FirstLaunch"
        const val COUPON_IS_NOT_FOUND_ERROR = "CouponIsNotFound"
        const val PAYMENT_METHOD = "paymentMethod"
        const val PAYMENT = "payment"
        const val STRIPE_CARD_ERROR = "StripeInvalidCard"
        const val USER_S3_DOC_ERROR = "UserDocumentS3Error"
        const val USERNAME_IS_TO_SHORT = "UsernameIsTooShort"
        const val PHONE_ERROR = "PhoneAlreadyInUse"
        const val PHONE_LONG = "PhoneIsTooLong"
        const val PHONE_SHORT = "PhoneIsTooShort"
        const val FBBADDATA = "FacebookReturnedBadData"
        const val LIBADDATA = "LinkedinReturnedBadData"
        const val BAD_AUTH_TOKEN = "BadAuthToken"
        const val EXPIRED_AUTH_TOKEN = "ExpiredAuthToken"
        const val TIMEOUT = "Timeout"
        const val EMAIL_ALREADY_IN_USE = "EmailIsTaken"
        const val USERNAME_ALREADY_IN_USE = "UsernameAlreadyInUse"
        /**
         * This shares the value "HorseIsNotFound" with HorseIsNotFound below, so a comparison
         * against either one matches the same string.
         */
        const val HORSE_IS_NOT_FOUND_ERROR = "HorseIsNotFound"
        const val CARD_ALREADY_IN_USE = "CardAlreadyInUse"
        const val INVALID_AUTH_CODE = "InvalidAuthCode"
        const val INVALID_DEVICE_ID = "InvalidDeviceID"
        const val INVALID_SNS_SETTINGS = "InvalidSNSSettings"
        const val CANNOT_ADD_DEVICE_TO_SNS = "CanNotAddDeviceToSNS"
        const val TRANSACTIONS_REQ_DOC_UPLOAD = "TransactionRequiresDocumentUpload"
        const val TRANSACTIONS_ALREADY_CONF = "TransactionAlreadyConfirmed"
        const val TRANSACTIONS_ALREADY_REJ = "TransactionAlreadyRejected"
        const val COUPON_IS_USED_ALREADY_ERROR = "CouponIsUsedAlready"
        const val INVALID_TRANSACTIONS_IDS = "InvalidTransactionsIDs"
        const val INVALID_SECURITY_HASH = "InvalidSecurityHash"
        const val USERNAME_IS_TO_LONG = "UsernameIsTooLong"
        /**
         * The name and the value differ: code comparing against this constant matches the text
         * "UndefinedOrMisspelledErrorCode".
         */
        const val UNKNOWN_SERVER_ERROR = "UndefinedOrMisspelledErrorCode"
        const val CANNOT_FETCH_PRIVATE_USER_DOC = "CanNotFetchPrivateDocument"
        const val NOT_FOUND_USER_DOC = "NotFoundUserDocument"
        const val NOT_FOUND_TRANSACTION = "NotFoundTransaction"
        const val CANNOT_FIND_USER_CARD = "NotFoundUserCard"
        const val INVALID_CARD_NUM = "InvalidCardNumber"
        const val CARD_TOKEN = "cardToken"
        const val YearIsNotValid = "YearIsNotValid"
        const val MonthIsNotValid = "MonthIsNotValid"
        const val FIRST_NAME = "firstName"
        const val NOT_FOUND_EMAIL = "NotFoundUserEmail"
        const val NOT_FOUND_DEVICE = "NotFoundUserDevice"
        const val ADDRESS = "address"
        const val ADDRESS2 = "address2"
        const val CITY = "city"
        const val ZIP = "zip"
        const val LAST_NAME = "lastName"
        const val PASSWORD = "password"
        const val EMAIL = "email"
        const val BIRTHDAY = "birthday"
        const val GENDER = "gender"
        const val SIZE = "size"
        const val NETWORK = "network"
        const val INVALID_EMAIL = "InvalidEmail"
        const val INVALID_USERNAME_OR_EMAIL = "RestorePasswordInvalidUsernameOrEmail"
        const val PRIMARY_EMAIL = "CanNotRemovePrimaryEmail"
        const val NEED_KEEP_PRIMARY_EMAIL = "NeedToKeepPrimaryEmail"
        const val NO_REQ_PARAMS = "NoRequiredParams"
        const val INVALID_USER_CREDENTIALS = "InvalidUserCredentials"
        const val SECURITY_ANSWER_LONG = "SecurityAnswerIsTooLong"
        const val SECURITY_QUE_LONG = "SecurityQuestionIsTooLong"
        const val USER_NOT_FOUND = "UserIsNotFound"
        const val HORSE_ID = "horseId"
        const val PercentIsRequired = "PercentIsRequired"
        const val AmountIsRequired = "AmountIsRequired"
        const val TotalAmountIsIncorrect = "TotalAmountIsIncorrect"
        const val CardTokenIsRequired = "CardTokenIsRequired"
        const val InvalidEmailFormat = "InvalidEmailFormat"
        const val EmailIsRegisteredAlready = "EmailIsRegisteredAlready"
        const val FirstNameIsRequired = "FirstNameIsRequired"
        const val EmailIsGiftedAlready = "EmailIsGiftedAlready"
        const val HorseIdIsRequired = "HorseIdIsRequired"
        const val HorseIsNotAvailable = "HorseIsNotAvailable"
        const val HorseIsNotFound = "HorseIsNotFound"
        const val HorseIsSoldOut = "HorseIsSoldOut"
        const val HorseHasAvailablePercent2 = "HorseHasAvailablePercent2"
        /**
         * The value contains a dot, "HorseHasAvailablePercent2.5", which the name spells as
         * "andhalf". HorseHasAvailablePercent2 differs from it only by the ".5" suffix, so a
         * prefix check on the shorter one would match both.
         */
        const val HorseHasAvailablePercent2andhalf = "HorseHasAvailablePercent2.5"
        const val TotalOwnershipCantBeGreaterThan5Percent = "TotalOwnershipCantBeGreaterThan5Percent"
        const val AmountIsIncorrectRange = "AmountIsIncorrectRange"
        const val IS_FIRST_HORSE = "isFirstHorse"
        /**
         * The value is "isLimitedMode", which differs from the constant name by one letter, so a
         * search for the value text will not find uses of the name.
         */
        const val IS_LIMITED_MIDE = "isLimitedMode"
    }
}
