/*
 * Backs an auto-complete field with office addresses: the screen builds the adapter, later passes
 * the fetched list to setData, and the overridden getCount, getItem and getView read that list to
 * draw each row's address into txt_name.
 */
package com.beltara.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltara.R;
import com.beltara.models.OfficeAddress;

import java.util.Collections;
import java.util.List;

/**
 * Drop-down of office addresses, one address text a row; like the department and designation
 * adapters it shows nothing until setData is called.
 */
public class AutoCompleteTextFieldAdapter extends ArrayAdapter<OfficeAddress> {

    private List<OfficeAddress> items;
    private LayoutInflater inflater;
    private int layoutResource;

    public AutoCompleteTextFieldAdapter(Context context, int layoutResource, List<OfficeAddress> items) {
        // The list handed to the superclass is not what the overrides read; they read this.items,
        // so rows come only from setData.
        super(context, layoutResource, items);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.inflater = ((Activity) context).getLayoutInflater();
        this.items = Collections.emptyList();
        this.layoutResource = layoutResource;
    }

    /**
     * Keeps the given list by reference and redraws; passing null makes the next getCount throw
     * NullPointerException.
     */
    public void setData(List<OfficeAddress> addresses) {
        this.items = addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Nullable
    @Override
    public OfficeAddress getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, and inflates a new one only when none is
        // given.
        if (row == null) {
            row = inflater.inflate(layoutResource, parent, false);
        }
        TextView textView = row.findViewById(R.id.txt_name);
        textView.setText(items.get(position).getAddress());
        return row;
    }
}
