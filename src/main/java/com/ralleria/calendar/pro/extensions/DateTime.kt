package com.ralleria.calendar.pro.extensions

import org.joda.time.DateTime

// Unix seconds
fun DateTime.toTimestamp() = millis / 1000L
