/*
 * A RecyclerView whose init block sets a vertical LinearLayoutManager, so layouts and code
 * creating it need not supply one.
 */
package com.ralleria.calendar.pro.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// A vertical list.
class MyRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        layoutManager = LinearLayoutManager(context)
    }
}
