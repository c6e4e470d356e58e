package com.beltara.activities;

import android.view.View;
import android.widget.AdapterView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Spinner listener that shows the other-builder-name field only for one specific entry.
 */
class LeadDetailsActivity$2 implements AdapterView.OnItemSelectedListener {
    final TextInputLayout val$otherBuilderName;

    LeadDetailsActivity$2(LeadDetailsActivity this$0, TextInputLayout val$otherBuilderName) {
        this.val$otherBuilderName = val$otherBuilderName;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions are zero-based, so 4 is the fifth item. Any other choice hides the field
        // again.
        if(position == 4) {
            this.val$otherBuilderName.setVisibility(View.VISIBLE);
        } else {
            this.val$otherBuilderName.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
