/*
 * Passes a click on a lead post item back to its adapter, along with the view holder, position and
 * two flags captured when the listener was built, and the view that was clicked.
 */
package com.beltara.activities;

import android.view.View;

public final class LeadPostItemClickListener implements View.OnClickListener {

    public final LeadPost.Adapter adapter;
    public final LeadPost.Adapter.ViewHolder viewHolder;
    public final int position;
    public final boolean isSent;
    public final boolean isEnabled;

    public LeadPostItemClickListener(LeadPost.Adapter adapter, LeadPost.Adapter.ViewHolder viewHolder, int position, boolean isSent, boolean isEnabled) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.position = position;
        this.isSent = isSent;
        this.isEnabled = isEnabled;
    }

    @Override
    public final void onClick(View view) {
        // The position and flags are fixed at construction, so a later rebinding of the holder
        // does not change what this listener sends.
        this.adapter.handleItemClick(this.viewHolder, this.position, this.isSent, this.isEnabled, view);
    }

}
