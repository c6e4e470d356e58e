package com.ralleria.calendar.pro.models

/**
 * An event as one row of a list (search results, period views, widget).
 */
data class ListEvent(
    val id: Long,
    val startTs: Long,
    val endTs: Long,
    val title: String,
    val description: String,
    val color: Int
)
