package com.ralleria.calendar.pro.helpers

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores Event.repetitionExceptions in the single text column repetition_exceptions as a JSON
 * array. NULL reads back as an empty list.
 */
class Converters {
    private val gson = Gson()
    private val stringList = object : TypeToken<ArrayList<String>>() {}.type

    fun listToString(list: ArrayList<String>?): String? = list?.let { gson.toJson(it) }

    fun stringToList(value: String?): ArrayList<String> = value?.let { gson.fromJson<ArrayList<String>>(it, stringList) } ?: ArrayList()
}
