/*
 * Mutable pairing of a list position with a selection flag.
 */
package com.beltara.models

data class ProductAdded(var position: Int, var isSelected: Boolean)
