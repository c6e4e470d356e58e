/*
 * Edits one entry of a serialized contact list in place and hands the whole list back. onCreate
 * reads the list and the index, then fills the fields and the employee-type spinner from that
 * entry. The save button checks the number length and the name, writes the fields back, clears the
 * invited flag and returns the list with RESULT_OK. Up only finishes, so the caller gets no list.
 */
package com.beltara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.beltara.R;
import com.beltara.models.SelectedContactPojo;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Edits one contact of the invite preview: name, country code, number and employee type. Gets the
 * list and the "Position" from PreviewContactAdapter and returns the changed list as "ContactList".
 */
public class EditPreviewContact extends AppCompatActivity {
    /**
     * The deserialized list; the entry at position is changed in place, and the entire list is
     * returned.
     */
    private ArrayList<SelectedContactPojo> contacts;
    private int position;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!new SessionManager(this).getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_edit_preview_contact);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.edit);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        contacts = (ArrayList<SelectedContactPojo>) getIntent().getSerializableExtra("ContactList");
        // Position defaults to 0 when the extra is absent.
        position = getIntent().getIntExtra("Position", 0);
        SelectedContactPojo contact = contacts.get(position);

        EditText nameField = findViewById(R.id.et_contact_name);
        EditText codeField = findViewById(R.id.et_country_code);
        EditText numberField = findViewById(R.id.et_contact_number);
        Spinner employeeTypeSpinner = findViewById(R.id.sp_emp_type);
        Button saveButton = findViewById(R.id.btn_save);
        String[] employeeTypes = getResources().getStringArray(R.array.employee_type);
        employeeTypeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, employeeTypes));
        // indexOf returns -1 for a type that is not in the array, or for null, and max clamps that
        // to the first entry.
        employeeTypeSpinner.setSelection(Math.max(0, Arrays.asList(employeeTypes).indexOf(contact.getEmployeeType())));
        nameField.setText(contact.getContactName());
        codeField.setText(contact.getContactCountryCode());
        numberField.setText(contact.getContactNumber());

        saveButton.setOnClickListener(v -> {
            String number = numberField.getText().toString().trim();
            // After trimming, the number must be 7 to 15 characters inclusive: "123456" (6) is
            // rejected and "1234567" is accepted. The number is checked before the name, so only
            // one message shows.
            if (number.length() < 7 || number.length() > 15) {
                Util.displayMessage(getString(R.string.please_enter_correct_mobile_number), this);
            } else if (nameField.getText().toString().trim().isEmpty()) {
                Util.displayMessage(getString(R.string.please_enter_name), this);
            } else {
                contact.setContactName(nameField.getText().toString().trim());
                contact.setContactCountryCode(codeField.getText().toString().trim());
                contact.setContactNumber(number);
                contact.setEmployeeType(String.valueOf(employeeTypeSpinner.getSelectedItem()));
                // Any saved edit resets the invited flag to 0.
                contact.setIsInvited(0);
                setResult(RESULT_OK, new Intent().putExtra("ContactList", contacts));
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing without setResult leaves RESULT_CANCELED, so the caller keeps its own list.
        finish();
        return true;
    }
}
