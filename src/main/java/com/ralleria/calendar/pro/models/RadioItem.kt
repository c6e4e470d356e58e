package com.ralleria.calendar.pro.models

/**
 * One choice of RadioGroupDialog; value is what the dialog hands back, the id unless given.
 */
data class RadioItem(val id: Int, val title: String, val value: Any = id)
