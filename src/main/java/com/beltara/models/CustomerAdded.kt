/*
 * Holds a mutable integer position paired with a boolean selection flag.
 */
package com.beltara.models

 data class CustomerAdded(
    var position: Int,
    var  isSelected: Boolean
)
