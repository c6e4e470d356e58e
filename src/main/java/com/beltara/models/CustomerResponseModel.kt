/*
 * Gson response wrapping a single Customer under the message key.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class CustomerResponseModel(
        @SerializedName("message")
        var message: Customer
)
