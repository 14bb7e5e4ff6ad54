/*
 * Turns arrays of error codes from API responses into messages for the user. initErrorMap fills a
 * shared map from each code to the text of a string resource. It must run before
 * getResponseErrors, because until then every lookup returns null. getResponseErrors returns two
 * known raw server texts unchanged; otherwise it maps each code through getError and joins the
 * results, using an unexpected-error text for codes the map lacks. The only other shared state is
 * LAST_NETWORK, which getError appends to the user-not-found message.
 */
package wv.wasabistables.com.wasabistables.api

import android.content.Context
import java.util.Arrays
import wv.wasabistables.com.wasabistables.R

abstract class ErrorHandler {

    companion object {
        val TAG = ErrorHandler::class.java.simpleName!!
        /**
         * Public and mutable. getError reads its value at call time, and only for the
         * UserIsNotFound code.
         */
        var LAST_NETWORK = ""
        /**
         * Keyed by the exact code string the server sends. It stays empty until initErrorMap runs,
         * and calling initErrorMap again overwrites each entry with freshly loaded text.
         */
        private val errorsMap = HashMap<String, String>()

        /**
         * Returns an array the same length and order as the input. A code with no entry in the map
         * gives null at its index, and the caller decides how to show that null.
         */
        private fun getError(errors: Array<String>): Array<String?> {
            val result = arrayOfNulls<String>(errors.size)
            for (i in result.indices) {
                // For this one code, a space, the network name and a period are appended. For
                // example, if LAST_NETWORK is "X", the result is the user_not_found text followed
                // by " X.".
                result[i] = if (errors[i] == "UserIsNotFound") {
                    errorsMap[errors[i]] + " " + LAST_NETWORK + "."
                } else {
                    errorsMap[errors[i]]
                }
            }
            return result
        }

        /**
         * Needs a Context only to resolve string resources, so the texts follow that Context's
         * locale. Callers must run it before any lookup.
         */
        fun initErrorMap(context: Context) {
            errorsMap["InvalidEmail"] = context.getString(R.string.invalid_email)
            errorsMap["StripeInvalidCard"] = context.getString(R.string.stripe_card_error)
            errorsMap["NoRequiredParams"] = context.getString(R.string.no_req_params)
            errorsMap["LinkedinReturnedBadData"] = context.getString(R.string.li_bad_data)
            errorsMap["FacebookReturnedBadData"] = context.getString(R.string.fb_bad_data)
            errorsMap["UserIsNotFound"] = context.getString(R.string.user_not_found)
            errorsMap["Timeout"] = context.getString(R.string.timeout)
            errorsMap["PhoneAlreadyInUse"] = context.getString(R.string.phone_error)
            errorsMap["UsernameIsTooLong"] = context.getString(R.string.user_name_long)
            errorsMap["UsernameIsTooShort"] = context.getString(R.string.user_name_short)
            errorsMap["UsernameAlreadyInUse"] = context.getString(R.string.username_already_in_use)
            errorsMap["EmailIsTaken"] = context.getString(R.string.email_already_in_use)
            errorsMap["InvalidUserCredentials"] = context.getString(R.string.invalid_user_credentials)
            errorsMap["FirstNameIsTooLong"] = context.getString(R.string.first_name_long)
            errorsMap["FirstNameIsTooShort"] = context.getString(R.string.first_name_short)
            errorsMap["LastNameIsTooLong"] = context.getString(R.string.last_name_long)
            errorsMap["LastNameIsTooShort"] = context.getString(R.string.last_name_short)
            errorsMap["PhoneIsTooLong"] = context.getString(R.string.phone_long)
            errorsMap["PhoneIsTooShort"] = context.getString(R.string.phone_short)
            errorsMap["SecurityQuestionIsTooLong"] = context.getString(R.string.security_que_long)
            errorsMap["SecurityAnswerIsTooLong"] = context.getString(R.string.security_answer_long)
            errorsMap["ImageURLIsTooLong"] = context.getString(R.string.image_url_long)
            errorsMap["RestorePasswordInvalidUsernameOrEmail"] = context.getString(R.string.invalid_user_email_or_name)
            errorsMap["CanNotRemovePrimaryEmail"] = context.getString(R.string.primary_email_error)
            errorsMap["NotFoundUserEmail"] = context.getString(R.string.not_found_email)
            errorsMap["NeedToKeepPrimaryEmail"] = context.getString(R.string.need_keep_primary_email)
            errorsMap["CardAlreadyInUse"] = context.getString(R.string.card_already_in_use)
            errorsMap["NotFoundUserCard"] = context.getString(R.string.cannot_find_user_card)
            errorsMap["InvalidCardNumber"] = context.getString(R.string.invalid_card_num)
            errorsMap["NotFoundUserDevice"] = context.getString(R.string.not_found_device)
            errorsMap["NotFoundUserDocument"] = context.getString(R.string.not_found_user_doc)
            errorsMap["CanNotFetchPrivateDocument"] = context.getString(R.string.cannot_fetch_private_doc)
            errorsMap["UserDocumentS3Error"] = context.getString(R.string.user_s3_doc_error)
            errorsMap["NotFoundTransaction"] = context.getString(R.string.not_found_transaction)
            errorsMap["InvalidSNSSettings"] = context.getString(R.string.invalid_sns_settings)
            errorsMap["CanNotAddDeviceToSNS"] = context.getString(R.string.cannot_add_device_to_sns)
            errorsMap["InvalidDeviceID"] = context.getString(R.string.invalid_device_id)
            errorsMap["DeviceAlreadyRegisteredOnSNS"] = context.getString(R.string.device_already_reg_sns)
            errorsMap["TransactionAlreadyConfirmed"] = context.getString(R.string.trans_already_conf)
            errorsMap["TransactionAlreadyRejected"] = context.getString(R.string.trans_already_rej)
            errorsMap["TransactionRequiresDocumentUpload"] = context.getString(R.string.trans_req_doc_upload)
            errorsMap["InvalidTransactionsIDs"] = context.getString(R.string.invalid_trans_ids)
            errorsMap["InvalidSecurityHash"] = context.getString(R.string.invalid_sec_hash)
            errorsMap["AlreadyRegisteredUserDevice"] = context.getString(R.string.already_reg_user_dev)
            // This entry is also the fallback text that getResponseErrors shows for codes missing
            // from the map.
            errorsMap["UndefinedOrMisspelledErrorCode"] = context.getString(R.string.unexpected_error)
            errorsMap["InvalidAuthCode"] = context.getString(R.string.invalid_auth_code)
            errorsMap["BadAuthToken"] = context.getString(R.string.bad_auth_code)
            errorsMap["ExpiredAuthToken"] = context.getString(R.string.expired_auth_code)
            // The same key is assigned again further down. The later assignment wins, so the map
            // keeps unable_find_horse for this key.
            errorsMap["HorseIsNotFound"] = context.getString(R.string.expired_auth_code)
            errorsMap["CouponIsNotFound"] = context.getString(R.string.coupon_is_not_found)
            errorsMap["CouponIsUsedAlready"] = context.getString(R.string.coupon_is_used_already)
            errorsMap["TotalOwnershipCantBeGreaterThan5Percent"] = context.getString(R.string.total_ownership_cant_be_greather_5_percent)
            errorsMap["HorseIsSoldOut"] = context.getString(R.string.horse_sold_out)
            errorsMap["HorseIsNotAvailable"] = context.getString(R.string.horse_is_not_available)
            // Keys are matched exactly, so the period in "2.5" is part of the code. This key is
            // distinct from the "2" entry below it.
            errorsMap["HorseHasAvailablePercent2.5"] = context.getString(R.string.horse_has_2_and_half_percent)
            errorsMap["HorseHasAvailablePercent2"] = context.getString(R.string.horse_has_percent_2)
            errorsMap["EmailIsGiftedAlready"] = context.getString(R.string.already_gifted_email)
            errorsMap["EmailIsRegisteredAlready"] = context.getString(R.string.already_registered_email)
            errorsMap["HorseIdIsRequired"] = context.getString(R.string.horse_id_req)
            errorsMap["PercentIsRequired"] = context.getString(R.string.percent_req)
            errorsMap["TotalAmountIsIncorrect"] = context.getString(R.string.incorrect_amount)
            errorsMap["HorseIsNotFound"] = context.getString(R.string.unable_find_horse)
            errorsMap["AmountIsRequired"] = context.getString(R.string.amount_gift_req)
            errorsMap["AmountIsIncorrectRange"] = context.getString(R.string.amount_range_err)
            errorsMap["FirstNameIsRequired"] = context.getString(R.string.please_enter_first_name)
            errorsMap["InvalidEmailFormat"] = context.getString(R.string.please_check_email)
            errorsMap["CardTokenIsRequired"] = context.getString(R.string.card_information_is_not_valid)
            errorsMap["MonthIsNotValid"] = context.getString(R.string.month_not_valid)
            errorsMap["YearIsNotValid"] = context.getString(R.string.year_not_valid)
        }

        /**
         * Returns null only if the fallback entry is missing, which happens when initErrorMap has
         * not run. A null array gives a fixed English text instead.
         */
        fun getResponseErrors(errors: Array<String>?): String? {
            var result: String? = null
            var errorMessage: String? = null
            if (errors != null && errors.isNotEmpty()) {
                try {
                    // Only the first element is checked, and it is matched by substring. Such a
                    // message is returned as-is, because its text holds values the map cannot
                    // hold.
                    if (errors[0].contains("You have not enough funds in credit. Your credit is")) {
                        return errors[0]
                    }
                    if (errors[0].contains("Total amount is incorrect!")) {
                        return errors[0]
                    }
                } catch (e: Exception) {
                    //ignore
                }
            }
            // An empty array reaches this point. getError then returns an empty array, and joining
            // that gives "", which is returned as the result. A two-element input such as
            // ["InvalidEmail", "Unknown"] gives the invalid_email text, two spaces, and then the
            // unexpected_error text.
            if (errors != null) {
                // Join the messages with spaces
                errorMessage = getError(errors).joinToString("  ") { if (it == null && errors.size > 1) errorsMap["UndefinedOrMisspelledErrorCode"].toString() else it.toString() }
                // The text is exactly "null" only when the input holds one code that has no entry
                // in the map. With more codes, unmapped ones show the unexpected error text.
                result = if (errorMessage != "null") {
                    errorMessage
                } else if (errors[0].contains("Your card's expiration year is invalid.")) {
                    "Your card's expiration year is invalid."
                } else {
                    // Reached when a single unmapped code is not the expiration-year message.
                    errorsMap["UndefinedOrMisspelledErrorCode"]
                }
            } else {
                // A fixed literal that does not depend on the map, so it is returned even before
                // initErrorMap has run.
                result = "Unexpected error"
            }
            return result
        }
    }
}
