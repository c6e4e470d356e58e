package com.ralleria.calendar.pro.extensions

// The number that the value's text holds, e.g. a spinner item "7".
fun Any.toInt() = Integer.parseInt(toString())
