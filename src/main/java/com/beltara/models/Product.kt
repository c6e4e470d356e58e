/*
 * Immutable product value whose generated equality compares all four fields.
 */
package com.beltara.models

data class Product(val _id : String, val description : String, val productCode : String, val productType : String)
