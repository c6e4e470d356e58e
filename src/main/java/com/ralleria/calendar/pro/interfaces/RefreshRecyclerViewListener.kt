/*
 * MyFragmentHolder passes its host activity to EventListAdapter as this listener when the activity
 * implements it.
 */
package com.ralleria.calendar.pro.interfaces

interface RefreshRecyclerViewListener {
    fun refreshSearchAndFragments()
}
