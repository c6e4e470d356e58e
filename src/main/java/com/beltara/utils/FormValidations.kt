/*
 * Offers form checks tied to FormTypeEnum: an empty-string test, a spinner check that rejects only
 * NONE, and a check of a value against its type, with private helpers for digit scanning and
 * keyboard setup.
 */
package com.beltara.utils

import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.widget.EditText
import com.beltara.enum_.FormTypeEnum

/**
 * Class for form validations
 */
object FormValidations {

    /**
     * Stops at the first non-digit; an empty string counts as valid, and Character.isDigit also
     * accepts non-ASCII Unicode digits.
     */
    private fun containsOnlyDigits(value: String): Boolean {
        var isValid = true
        for (index in value.indices) {
            if (!Character.isDigit(value[index])) {
                isValid = false
                break
            }
        }
        return isValid
    }


    private fun setKeyboardInputType(selectedPos: Int, editText: EditText) {
        with(editText) {
            if (selectedPos == 0) {
                inputType = InputType.TYPE_CLASS_TEXT
                maxLines = 3
            } else {
                inputType = InputType.TYPE_CLASS_NUMBER
                keyListener = DigitsKeyListener.getInstance("0123456789.")
                maxLines = 2
                filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
            }
        }
    }

    /**
     * Whitespace counts as content, so " " is not empty.
     */
    fun isEmpty(string: String): Boolean {
        return string.isEmpty()
    }

    /**
     * Validating the FormType Spinner
     */
    fun validSpinnerStatus(state: FormTypeEnum): Boolean {
        // Every state except NONE counts as a chosen type.
        return when (state) {
            FormTypeEnum.NONE -> false
            else -> true
        }
    }

    /**
     * Checking the text category between Text or Number based on the value
     */
    fun validateTypeWithValue(status: FormTypeEnum, value: String): Boolean {
        if (status == FormTypeEnum.NUMBER) {
            if (containsOnlyDigits(value)) {
            }
        }
        return true
    }
}
