/*
 * Lists the form input kinds: none, text or number.
 */
package com.beltara.enum_

enum class FormTypeEnum {
    NONE,
    TEXT,
    NUMBER
}
