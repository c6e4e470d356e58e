/*
 * Holds one shared Long delay constant, 1500.
 */
package com.beltara.utils

object ConstantVales {
    const val DELAY_TIME: Long = 1500
}
