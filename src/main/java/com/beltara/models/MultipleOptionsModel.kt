package com.beltara.models

import java.io.Serializable

/**
 * The generated hashCode still uses both fields; only equals is identity-based.
 */
data class MultipleOptionsModel(var optionId:Int, var questionValue: String) : Serializable {

    // Equality is by identity, not by the option's values
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }
}
