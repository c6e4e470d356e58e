package com.beltara.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.Customer;
import com.beltara.models.LeadCustomerDetail;
import com.beltara.models.LeadDetail;
import com.beltara.models.LeadResponse;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates a lead for a customer, or edits one when started with "leadId". The customer comes
 * from the "customer" extra or is picked in CustomerListActivity. The dropdown values come from
 * the lead configuration. requestType tells onResponse which lookup answered: 1 dropdowns,
 * 2 lead detail; saveCall marks the add or edit, handled as 3.
 */
public class CreateLeadActivity extends AppCompatActivity implements Callback<ResponseBody> {

    private static final int PICK_CUSTOMER = 1;
    private APIInterface apiInterface;
    private String accessToken = "", companyId = "";
    private String leadId = "";
    private Customer customer;
    private LeadResponse lead;
    private TextView customerText;
    private EditText leadNameText, descriptionText;
    private Spinner leadTypeSpinner, leadSourceSpinner, productSpinner, campaignSpinner;
    private ProgressBar progressBar;
    private int requestType;
    private Call<ResponseBody> saveCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_lead);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        SessionManager sessionManager = new SessionManager(this);
        try {
            DeCryptor decryptor = new DeCryptor();
            accessToken = decryptor.decryptData("accessToken", Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT), Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT));
            companyId = decryptor.decryptData("companyId", Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT), Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        customerText = findViewById(R.id.tvSelectCustomer);
        leadNameText = findViewById(R.id.etLeadName);
        descriptionText = findViewById(R.id.etLeadDescription);
        leadTypeSpinner = findViewById(R.id.leadTypeSpinner);
        leadSourceSpinner = findViewById(R.id.leadSourceSpinner);
        productSpinner = findViewById(R.id.productSpinner);
        campaignSpinner = findViewById(R.id.campaignSpinner);
        progressBar = findViewById(R.id.progressCreateLead);

        if (getIntent().hasExtra("leadId")) {
            leadId = getIntent().getStringExtra("leadId");
            setTitle(R.string.lead_edit);
        }
        if (getIntent().hasExtra("customer")) {
            setCustomer((Customer) getIntent().getSerializableExtra("customer"));
        }
        // A lead being edited keeps its customer.
        customerText.setOnClickListener(v -> {
            if (leadId.isEmpty()) {
                Intent intent = new Intent(this, CustomerListActivity.class);
                intent.putExtra("comingFrom", "CreateLeadActivity");
                startActivityForResult(intent, PICK_CUSTOMER);
            }
        });
        fetchDropdowns();
    }

    private void setCustomer(Customer customer) {
        this.customer = customer;
        if (customer != null) {
            customerText.setText(customer.getName());
        }
    }

    private void fetchDropdowns() {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        requestType = 1;
        apiInterface.getLeadConfigDropdown(companyId, "Bearer " + accessToken).enqueue(this);
    }

    private void fetchLead() {
        try {
            JSONObject object = new JSONObject();
            object.put("leadId", leadId);
            progressBar.setVisibility(View.VISIBLE);
            requestType = 2;
            apiInterface.getLeadDetail(companyId, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()), "Bearer " + accessToken).enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveLead() {
        if (customer == null && lead == null) {
            Util.displayMessage(getString(R.string.select_customer), this);
            return;
        }
        if (leadNameText.getText().toString().trim().isEmpty()) {
            leadNameText.setError(getString(R.string.lead_name_mandatory));
            return;
        }
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            JSONObject object = new JSONObject();
            if (!leadId.isEmpty()) {
                object.put("leadId", leadId);
            }
            object.put("customerId", customer != null ? customer.getId() : lead.getCustomerId());
            object.put("customerName", customer != null ? customer.getName() : lead.getCustomerName());
            object.put("leadName", leadNameText.getText().toString().trim());
            object.put("leadType", selected(leadTypeSpinner));
            object.put("leadSource", selected(leadSourceSpinner));
            object.put("product", selected(productSpinner));
            object.put("campaign", selected(campaignSpinner));
            object.put("description", descriptionText.getText().toString().trim());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            progressBar.setVisibility(View.VISIBLE);
            if (leadId.isEmpty()) {
                saveCall = apiInterface.addLead(companyId, body, "Bearer " + accessToken);
            } else {
                saveCall = apiInterface.editLead(companyId, body, "Bearer " + accessToken);
            }
            saveCall.enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String selected(Spinner spinner) {
        return spinner.getSelectedItem() != null ? spinner.getSelectedItem().toString() : "";
    }

    /**
     * Fills the spinner and selects value when the list holds it.
     */
    private void fillSpinner(Spinner spinner, List<String> values, String value) {
        List<String> items = values != null ? values : new ArrayList<>();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        if (value != null && items.contains(value)) {
            spinner.setSelection(items.indexOf(value));
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        try {
            if (response.code() == 401) {
                Util.logout(this, response.errorBody() != null ? response.errorBody().string() : "");
                return;
            }
            if (!response.isSuccessful() || response.body() == null) {
                JSONObject error = new JSONObject(response.errorBody() != null ? response.errorBody().string() : "{}");
                Util.displayMessage(error.optString("message", getString(R.string.something_went_wrong)), this);
                return;
            }
            String result = response.body().string();
            switch (call == saveCall ? 3 : requestType) {
                case 1:
                    LeadCustomerDetail config = new Gson().fromJson(result, LeadCustomerDetail.class);
                    fillSpinner(leadTypeSpinner, config.getAllLeadType(), null);
                    fillSpinner(leadSourceSpinner, config.getAllLeadSourcesDetails(), null);
                    fillSpinner(productSpinner, config.getAllProductsDetails(), null);
                    fillSpinner(campaignSpinner, config.getAllCampaignDetails(), null);
                    if (!leadId.isEmpty()) {
                        fetchLead();
                    }
                    break;
                case 2:
                    LeadDetail leadDetail = new Gson().fromJson(result, LeadDetail.class);
                    lead = leadDetail.getResponse();
                    if (lead != null) {
                        customerText.setText(lead.getCustomerName());
                        leadNameText.setText(lead.getLeadName());
                        descriptionText.setText(lead.getDescription());
                        selectValue(leadTypeSpinner, lead.getLeadType());
                        selectValue(leadSourceSpinner, lead.getLeadSource());
                        selectValue(productSpinner, lead.getProduct());
                        selectValue(campaignSpinner, lead.getCampaign());
                    }
                    break;
                case 3:
                    JSONObject object = new JSONObject(result);
                    Util.displayMessage(object.optString("response", object.optString("message")), this);
                    Intent intent = new Intent();
                    intent.putExtra("leadId", object.optString("leadId", leadId));
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectValue(Spinner spinner, String value) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(value)) {
                spinner.setSelection(i);
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        progressBar.setVisibility(View.GONE);
        Util.displayMessage(getString(R.string.something_went_wrong), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CUSTOMER && resultCode == RESULT_OK && data != null) {
            setCustomer((Customer) data.getSerializableExtra("customer"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_lead_save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.saveLead) {
            saveLead();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }
}
