/*
 * An AppCompatTextView with only the code and XML-inflation constructors, adding no behaviour of
 * its own.
 */
package com.ralleria.calendar.pro.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MyTextView : AppCompatTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
