/*
 * Lists companies, each with a notification count read from preferences. getView reuses a recycled
 * row through its tagged ViewHolder and sets the company name from the public companies list. It
 * gets the count by passing the preference name notification_count and the company's id to
 * PrefsUtil.fetchPrefInt, then shows it as "n Notifications". The owning screen fills companies
 * directly, and getCount returns zero when it is null.
 */
package com.beltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.CompaniesListPojo;
import com.beltara.utils.PrefsUtil;

import java.util.ArrayList;

public class CompaniesNotification extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    public ArrayList<CompaniesListPojo> companies;

    public CompaniesNotification(Context context) {
        this.context = context;
        companies = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return companies == null ? 0 : companies.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its holder stored as the tag only when no recycled row is given;
        // otherwise the holder is read back from the tag, which skips the view lookups and font
        // setup.
        if (row == null) {
            row = inflater.inflate(R.layout.companies_notification, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        int notificationCount = PrefsUtil.fetchPrefInt(context,"notification_count", companies.get(position).getCompanyId());

        if(companies != null){
            holder.companyNameText.setText(companies.get(position).getCompanyName());
        }

        // Any count that is not positive shows as 0 Notifications: a stored 3 shows 3
        // Notifications, while 0 or -1 shows 0 Notifications.
        if(notificationCount > 0){
            holder.notificationText.setText(notificationCount + " " + "Notifications");
        } else {
            holder.notificationText.setText("0" + " " + "Notifications");
        }
        return row;
    }

    /**
     * Finds the name and count views of one row and gives them the regular and bold typefaces from
     * App.
     */
    class ViewHolder {
        private TextView companyNameText, notificationText;

        public ViewHolder(View v) {
            companyNameText = v.findViewById(R.id.companyName);
            notificationText = v.findViewById(R.id.companyNotification);
            companyNameText.setTypeface(((App)context.getApplicationContext()).fontProximaRegular);
            notificationText.setTypeface(((App)context.getApplicationContext()).fontProximaBold);
        }
    }
}
