/*
 * Wraps a response whose "message" key holds the list of Note objects.
 */
package com.beltara.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class NoteResponseModel(
    @SerializedName("message") var notes: ArrayList<Note>
)
