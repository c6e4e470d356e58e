/*
 * Holds a product list together with _id and companyId strings.
 */
package com.beltara.models

data class Data(
        val _id: String,
        val companyId: String,
        val products: List<Product>
)
