/*
 * Gives each result of a document upload its own type: success data, authentication or privacy
 * failures, exceptions, or other errors, each carrying a string.
 */
package com.beltara.enum_

sealed class UploadDocStates {
    data class UploadSuccess(val data: String): UploadDocStates()
    sealed class UploadFail : UploadDocStates() {
        data class AuthError(val error: String) : UploadFail()
        data class PrivacyError(val privacy: String) : UploadFail()
    }
    data class ExceptionResponse(val exception: String): UploadDocStates()
    data class ErrorResponse(val error: String): UploadDocStates()
}
