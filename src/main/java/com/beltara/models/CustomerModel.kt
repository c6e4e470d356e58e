/*
 * Gson response: a customer list under the message key, plus an integer availableObjects.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

data class CustomerModel(
        @SerializedName("message")
        var message: ArrayList<Customer>,
        @SerializedName("availableObjects")
        var availableObjects: Int
)
