/*
 * Serializable row that carries a product list and the quantity, answer and unit choices for one
 * parent position.
 */
package com.beltara.models

import java.io.Serializable
import kotlin.jvm.JvmField

class ProductListModel(
    var parentPosition: Int, @JvmField var id: Int, var quantity: String,
    var answer: String, var productList: List<Product>, var unitSpinner: String
) : Serializable {

    /**
     * Delegates to Any.equals, so only the same instance is equal, and two rows with identical
     * fields still differ.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    /**
     * Folds each field in with multiplier 31, so parentPosition 1 and id 2 give 33 before quantity
     * is added; every field is var, so edits change the hash.
     */
    override fun hashCode(): Int {
        var result = parentPosition
        result = 31 * result + id
        result = 31 * result + quantity.hashCode()
        result = 31 * result + answer.hashCode()
        result = 31 * result + productList.hashCode()
        result = 31 * result + unitSpinner.hashCode()
        return result
    }
}
