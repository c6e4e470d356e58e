/*
 * A singleton factory that builds a new note adapter on every call.
 */
package com.beltara.activities

import com.beltara.adapter.NoteAdapter

object NoteAdapterFactory {
    fun createNoteAdapter(): NoteAdapter {
        return NoteAdapter()
    }
}
