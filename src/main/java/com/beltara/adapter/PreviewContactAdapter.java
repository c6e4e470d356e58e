/*
 * Shows a RecyclerView of SelectedContactPojo rows, each with a name, the country code and number,
 * and an employee type. How a row looks depends on the contact's isInvited value: 0 and 1 keep the
 * edit and delete icons, and any other value hides them. Delete asks for confirmation in a dialog
 * and then removes the item from the held list in place. Edit hands the position and the whole
 * list to EditPreviewContact through the hosting PreviewContact activity, with request code 77.
 * setContacts swaps the list and redraws every row.
 */
package com.beltara.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.EditPreviewContact;
import com.beltara.activities.PreviewContact;
import com.beltara.application.App;
import com.beltara.models.SelectedContactPojo;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Adapter that shows all preview contacts.
 */

public class PreviewContactAdapter extends RecyclerView.Adapter<PreviewContactAdapter.ContactViewHolder> {

    /**
     * The list is held by reference, not copied, so removals made here change the caller's list as
     * well.
     */
    private ArrayList<SelectedContactPojo> contacts;
    /**
     * Must be a PreviewContact for the edit button to work, and its application context must be an
     * App for the typefaces.
     */
    private Context context;

    /**
     * @param contacts list of contacts to show.
     * @param context  the hosting context, expected to be a {@link PreviewContact}.
     */
    public PreviewContactAdapter(ArrayList<SelectedContactPojo> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    /**
     * <h1>showRemoveConfirmation()</h1>
     * <p> This method used to display the confirmation alert of deleting the user.</p>
     */
    private void showRemoveConfirmation(final int i) {
        // setCancelable(false) means back or an outside tap does not close the dialog, so the user
        // has to pick yes or no.
        new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(context.getString(R.string.are_you_sure_want_to_remove_contact))
                .setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                    // Removes by the index captured when the row was bound, then redraws every
                    // row, which rebinds all click listeners with their current positions.
                    contacts.remove(i);
                    notifyDataSetChanged();
                })
                .setNegativeButton(context.getString(R.string.no), (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    /**
     * @return size of the contact list.
     */
    @Override
    public int getItemCount() {
        // Counts whatever list is held at the moment; after setContacts it reflects the new list.
        return contacts.size();
    }

    /**
     * Binds the contact at the given position into the single view.
     */
    @Override
    public void onBindViewHolder(@NotNull final ContactViewHolder holder, final int i) {
        // Either check failing skips the whole bind, so a null entry leaves the holder showing
        // what it last displayed.
        if (contacts != null) {
            if (contacts.get(i) != null) {
                SelectedContactPojo pojo = contacts.get(i);
                holder.nameView.setText(pojo.getContactName());
                // Code and number are joined with one space; for example, code "91" and number
                // "12345" become "91 12345".
                holder.phoneView.setText(pojo.getContactCountryCode() + " " + pojo.getContactNumber());
                holder.employeeTypeView.setText(pojo.getEmployeeType());
                // The name uses the bold face, and the phone and employee type use the light face,
                // all read from the App instance.
                holder.nameView.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
                holder.phoneView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
                holder.employeeTypeView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);

                holder.deleteView.setOnClickListener(v -> showRemoveConfirmation(i));

                // Position and the full list go as extras, and the result returns to the
                // PreviewContact activity under request code 77; any other context fails the cast.
                holder.editView.setOnClickListener(v -> {
                    Intent intent = new Intent(context, EditPreviewContact.class);
                    intent.putExtra("Position", i);
                    intent.putExtra("ContactList", contacts);
                    ((PreviewContact) context).startActivityForResult(intent, 77);
                });

                // The checkbox tag carries the bound contact, so code holding only the checkbox
                // can reach its data.
                holder.checkBox.setTag(pojo);

                // isInvited 0 gives a black name and a black person icon, and 1 gives red for
                // both. Any other value gives the primary colour and hides edit and delete, so
                // that row cannot be changed or removed from here.
                if (pojo.getIsInvited() == 0) {
                    holder.nameView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                    holder.personImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_person_black_24dp));
                    holder.editView.setVisibility(View.VISIBLE);
                    holder.deleteView.setVisibility(View.VISIBLE);
                } else if (pojo.getIsInvited() == 1) {
                    holder.nameView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light));
                    holder.personImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_person_red_24dp));
                    holder.editView.setVisibility(View.VISIBLE);
                    holder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    holder.personImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_person_blue_24dp));
                    holder.editView.setVisibility(View.GONE);
                    holder.deleteView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Creates a single view of the recyclerView from single_preview_contact.
     *
     * @return holder for the inflated view.
     */
    @NotNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the row itself later.
        View view = LayoutInflater.from(context).inflate(R.layout.single_preview_contact, null);
        return new ContactViewHolder(view);
    }

    /**
     * This <code>setContacts()</code> method replaces the data and
     * updates the recyclerview list.
     *
     * @param contacts list of contacts
     */
    public void setContacts(ArrayList<SelectedContactPojo> contacts) {
        // Stores the new list as is and redraws every row; pass a non-null list, since
        // getItemCount reads its size directly.
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * The id is just the position, so it shifts whenever an earlier item is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position reports its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * This ContactViewHolder class extends RecyclerView.ViewHolder and
     * initialise all reference views.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        private ImageView personImageView;
        private TextView nameView;
        private TextView phoneView;
        private ImageView deleteView;
        private ImageView editView;
        private TextView employeeTypeView;
        private CheckBox checkBox;

        /**
         * This <code>ContactViewHolder</code> method initialises all the reference
         * views using find view by id.
         *
         * @param view
         */
        public ContactViewHolder(View view) {
            // Looks up each child view of single_preview_contact once, so binding does not search
            // the view tree again.
            super(view);
            personImageView = view.findViewById(R.id.iv_person_image);
            deleteView = view.findViewById(R.id.iv_delete);
            editView = view.findViewById(R.id.iv_edit);
            nameView = view.findViewById(R.id.tvName);
            phoneView = view.findViewById(R.id.tvPhoneNumber);
            employeeTypeView = view.findViewById(R.id.tv_employeeType);
            checkBox = view.findViewById(R.id.checkd);
        }
    }
}
