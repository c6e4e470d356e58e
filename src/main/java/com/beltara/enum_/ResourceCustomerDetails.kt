/*
 * Gives each outcome of a customer-details request its own type, so callers can branch on success,
 * HTTP errors, other errors, exceptions or no data.
 */
package com.beltara.enum_

import com.beltara.models.CustomerDetailsResponseModel

sealed class ResourceCustomerDetails {
    data class SuccessResponse(val responseData: CustomerDetailsResponseModel): ResourceCustomerDetails()
    /**
     * Groups the two HTTP failures that need special handling: authentication and privacy policy.
     */
    sealed class HttpErrors : ResourceCustomerDetails() {
        data class AuthenticationError(val errorMsg: String) : HttpErrors()
        data class PrivacyPolicyError(val errorMsgPrivacyPolicy:String): HttpErrors()
    }
    data class ErrorResponse(val responseError: String): ResourceCustomerDetails()
    data class ExceptionResponse(val exception: String): ResourceCustomerDetails()
    data class NoDataResponse(val noData: String): ResourceCustomerDetails()
}
