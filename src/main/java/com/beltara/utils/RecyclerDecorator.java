/*
 * Draws a divider drawable between RecyclerView rows. getItemOffsets reserves the drawable's
 * intrinsic height above every item except adapter position 0, and onDraw paints the drawable into
 * that gap below each visible child except the last, so the reserved space and painted strip share
 * one height.
 */
package com.beltara.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public class RecyclerDecorator extends RecyclerView.ItemDecoration {

    private Drawable drawable;
    public RecyclerDecorator(Drawable drawable){
        this.drawable = drawable;
    }

    @Override
    public void getItemOffsets(@NotNull Rect outRect, @NotNull View view, @NotNull RecyclerView parent, @NotNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);

        // No divider space above the first item
        if(position==0 ){
            return;
        }
        outRect.top = drawable.getIntrinsicHeight();



    }

    @Override
    public void onDraw(@NotNull Canvas c, RecyclerView parent, @NotNull RecyclerView.State state) {

        // The divider is inset 40 px inside the left padding and 30 px inside the right padding.
        int leftLine = parent.getPaddingLeft()+40;
        int rightLine = parent.getWidth() - parent.getPaddingRight() - 30;
        int childNum = parent.getChildCount();

        // Stopping at childNum-1 leaves no divider below the last visible row; each strip begins
        // at the child's bottom plus its bottom margin.
        for (int i = 0; i < childNum-1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams pm = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + pm.bottomMargin;
            int bottom = top + drawable.getIntrinsicHeight();
            drawable.setBounds(leftLine, top, rightLine, bottom);
            drawable.draw(c);
        }



    }
}
