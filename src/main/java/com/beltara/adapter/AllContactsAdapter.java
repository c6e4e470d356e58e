/*
 * Shows a checkable list of contacts in a RecyclerView and stores each tick through
 * SessionManager. The constructor reads the stored full contact list once. onBindViewHolder fills
 * a row from the shown list and attaches a click listener to its checkbox. A click flips the
 * contact's selection, sets its position and selected number, writes it back into the shown list,
 * replaces the matching entries in the stored list and saves that list again. The shown list and
 * the stored list are separate objects, linked only by the name-and-number match made on each
 * click.
 */
package com.beltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.application.App;
import com.beltara.models.ContactPojo;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.List;

public class AllContactsAdapter extends RecyclerView.Adapter<AllContactsAdapter.ContactViewHolder> {

    /**
     * The list the rows are drawn from; a checkbox click also writes the changed contact back into
     * it.
     */
    private List<ContactPojo> contactList;
    /**
     * Read once in the constructor from SessionManager, kept in memory, and saved back whole after
     * each click.
     */
    private List<ContactPojo> allContacts;
    private Context context;
    private SessionManager sessionManager;

    public AllContactsAdapter(List<ContactPojo> contact_list, Context context) {
        this.contactList = contact_list;
        this.context = context;
        this.sessionManager = new SessionManager(this.context);
        this.allContacts = this.sessionManager.getAllContacts();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        ContactPojo ci = this.contactList.get(i);
        contactViewHolder.name.setText(ci.getContactName());
        // Typefaces come from the App instance, so the application context must be an App.
        contactViewHolder.name.setTypeface(((App) this.context.getApplicationContext()).fontProximaBold);
        contactViewHolder.phoneNumber.setTypeface(((App) this.context.getApplicationContext()).fontProximaLight);
        contactViewHolder.contactType.setTypeface(((App) this.context.getApplicationContext()).fontProximaLight);
        // A NullPointerException from here on is caught, so a contact with missing number data
        // still shows its name, and the fields after the failing step are left unset.
        try {
            contactViewHolder.checkBox.setVisibility(View.VISIBLE);
            // Element 0 of the first number entry is the number and element 1 its type, which is
            // shown in brackets; a type of Mobile shows as "(Mobile)".
            contactViewHolder.phoneNumber.setText(ci.getContactNumber().get(Integer.valueOf(0)).get(0));
            contactViewHolder.contactType.setText("(" + ci.getContactNumber().get(Integer.valueOf(0)).get(1) + ")");
            contactViewHolder.checkBox.setChecked(ci.isSelected());
            contactViewHolder.checkBox.setTag(ci);
            Util.printLog("AllContactsAdapter", " size of contactvolist: 86: " + AllContactsAdapter.this.contactList.size());
            contactViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContactPojo contact = ci;
                    contact.setSelected(!ci.isSelected());
                    // Selecting sets position 0 and makes the first number the chosen one;
                    // clearing sets position -1 and an empty chosen number.
                    if (ci.isSelected()) {
                        ci.setPosition(0);
                        ci.setSelectedNumber(ci.getContactNumber().get(0).get(0));
                    } else {
                        ci.setPosition(-1);
                        ci.setSelectedNumber("");
                    }

                    // The checkbox is set again from the model so that the two agree after the
                    // toggle.
                    if (ci.isSelected()) {
                        contactViewHolder.checkBox.setChecked(true);
                    } else {
                        contactViewHolder.checkBox.setChecked(false);
                    }

                    // i is the position captured when the row was bound, not read at click time.
                    contactList.set(i, ci);
                    // keep the stored copy of all contacts in sync with this selection
                    for (int i = 0; i < allContacts.size(); i++) {
                        // A stored contact matches only when both its number data and its name are
                        // equal; every match is replaced, so duplicates all take the new state.
                        if (allContacts.get(i).getContactNumber().equals(ci.getContactNumber()) && allContacts.get(i).getContactName().equals(ci.getContactName())) {
                            allContacts.set(i, ci);
                        }
                    }
                    // The whole stored list is saved on each click, not just the changed contact.
                    sessionManager.setAllContacts(allContacts);
                }


            });
            Util.printLog("AllContactsAdapter", " size of contactvolist: 108: " + AllContactsAdapter.this.contactList.size());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With the parent given, the layout_* attributes on the layout's root are applied.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.single_contact_view, viewGroup, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.contactList.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it changes whenever rows move.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position reports its own view type, so RecyclerView reuses a holder only for the
        // same position.
        return i;
    }

    /**
     * Holds the four row views, found once in the constructor so that binding does not look them
     * up again.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView contactType;
        private TextView name;
        private TextView phoneNumber;

        public ContactViewHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.tvName);
            this.phoneNumber = view.findViewById(R.id.tvPhoneNumber);
            this.contactType = view.findViewById(R.id.tvContactType);
            this.checkBox = view.findViewById(R.id.checkd);
        }
    }

}
