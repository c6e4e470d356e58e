package com.beltara.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Builds the rows that SurveyResponsePreviewActivity adds to its vertical form layout at runtime.
 * Each method appends one view at the end of the layout.
 */
public class MyDynamicFields {

    /**
     * Uses the system density and truncates, as SurveyResponseMapActivity.dpToPx does.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A bold section title, such as the responses or the remarks header.
     */
    public static void addHeader(LinearLayout layout, Context context, String title) {
        TextView header = new TextView(context);
        header.setText(title);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setPadding(0, dpToPx(8), 0, dpToPx(8));
        layout.addView(header);
    }

    /**
     * A question line (bold) or, with isAnswer, an answer line. The index is kept as the view's tag.
     */
    public static void addText(LinearLayout layout, Context context, String text, boolean isAnswer, int index) {
        TextView textView = new TextView(context);
        textView.setText(text);
        if (!isAnswer)
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPadding(0, dpToPx(4), 0, dpToPx(4));
        textView.setTag(index);
        layout.addView(textView);
    }

    /**
     * An image answer, loaded from its URI. The index is kept as the view's tag.
     */
    public static void addImage(LinearLayout layout, Context context, String imageURI, int index) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(200)));
        imageView.setTag(index);
        layout.addView(imageView);
        Glide.with(context).load(imageURI).into(imageView);
    }

    /**
     * A thin grey line that closes one question and its answers.
     */
    public static void addDivider(LinearLayout layout, Context context) {
        View divider = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1));
        params.setMargins(0, dpToPx(8), 0, dpToPx(8));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.LTGRAY);
        layout.addView(divider);
    }

    /**
     * A text that the caller makes clickable, such as "Add remark"; it is returned for its listener.
     */
    public static TextView addClickableText(LinearLayout layout, Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPadding(0, dpToPx(8), 0, dpToPx(8));
        layout.addView(textView);
        return textView;
    }
}
