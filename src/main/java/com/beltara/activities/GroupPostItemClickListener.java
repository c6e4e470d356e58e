/*
 * Passes a click on a group post item back to its adapter, along with the view holder, position
 * and two flags captured when the listener was built, and the view that was clicked.
 */
package com.beltara.activities;

import android.view.View;

public final class GroupPostItemClickListener implements View.OnClickListener {
    public final GroupPost.Adapter adapter;
    public final GroupPost.Adapter.ViewHolder viewHolder;
    public final int position;
    public final boolean isSent;
    public final boolean isAdminPost;
    
    public GroupPostItemClickListener(GroupPost.Adapter adapter, GroupPost.Adapter.ViewHolder viewHolder, int position, boolean isSent, boolean isAdminPost) {
        this.adapter = adapter;
        this.viewHolder = viewHolder;
        this.position = position;
        this.isSent = isSent;
        this.isAdminPost = isAdminPost;
    }
    
    @Override
    public final void onClick(View view) {
        // All values come from the constructor, not from the holder at click time, so the position
        // is the one given when this listener was made.
        this.adapter.handleItemClick(this.viewHolder, this.position, this.isSent, this.isAdminPost, view);
    }
}
