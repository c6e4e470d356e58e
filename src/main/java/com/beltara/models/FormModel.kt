/*
 * Models one form question with its input settings, required flag, quantity, unit and collected
 * answers, and implements java.io.Serializable.
 */
package com.beltara.models

import java.io.Serializable

/**
 * Settings such as isRequired, restrictedNum and numSpn are Strings; only formType, dateSpn and
 * answerArray have defaults, and each instance starts with its own empty answer list.
 */
data class FormModel(

        var formId: Int,
        var formType: Int = 0,
        var questionValue: String,
        var placeHolder: String,
        var typeSpn: String,
        var dateSpn: Int = 0,
        var numSpn: String,
        var isRequired: String,
        var restrictedNum: String,
        var flag: Boolean,
        var isProductCustomerAdded: Boolean,
        var answerArray: ArrayList<String> = ArrayList(),
        var quantity: String,
        var allowMultiple: Boolean,
        var unit: String,
        var customerOption: String
) : Serializable {

    // Instances compare by identity rather than by field values
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }
}
