/*
 * Supplies region names as strings to an autocomplete dropdown, inflating rows from the given
 * layout resource and writing each name into the row's txt_name view. The list handed to the
 * constructor reaches only the ArrayAdapter superclass; this adapter begins with an empty list and
 * shows only what setItems provides, which getCount, getItem and getView all read.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltara.R;

import java.util.Collections;
import java.util.List;

public class AutoCompleteRegionFieldAdapter extends ArrayAdapter {

    private List<String> items;
    private LayoutInflater inflater;
    private int layoutResource;

    public AutoCompleteRegionFieldAdapter(Context context, int layoutResource, List<String> items) {
        super(context, layoutResource, items);
        // The context is cast to Activity to get its layout inflater, so a non-Activity context
        // cannot be used.
        this.inflater = ((Activity) context).getLayoutInflater();
        this.items = Collections.emptyList();
        this.layoutResource = layoutResource;
    }

    /**
     * Keeps the caller's list by reference and notifies observers so the dropdown refreshes.
     */
    public void setItems(List<String> countries) {
        this.items = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = inflater.inflate(layoutResource, null, true);
        }
        TextView textView = row.findViewById(R.id.txt_name);
        if (items != null && items.size() >= position) {
            textView.setText(items.get(position));
        }
        return row;
    }
}
