package com.beltara.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltara.R;
import com.beltara.adapter.SurveyDynamicAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.models.DynamicImageViewModelClass;
import com.beltara.models.Message;
import com.beltara.models.Product;
import com.beltara.models.SurveyCustomerModel;
import com.beltara.models.SurveyProductModel;
import com.beltara.services.ReportDataUpload;
import com.beltara.surveymodels.DynamicFormDataFields;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Fills one survey. The questions come from the "surveyJson" extra (its config.components[].fields),
 * or without it (a lead's feedback form) from the survey fetched by surveyId, and are drawn by
 * SurveyDynamicAdapter, which calls back here to submit, pick a location or a country, and to send,
 * verify and search phone numbers. Online the answers are submitted at once; offline (when the
 * survey allows it) they are queued in form_table with status 11 and ReportDataUpload sends them,
 * with the queued media, once the network returns.
 */
public class SurveyFormActivity extends AppCompatActivity implements SurveyDynamicAdapter.SurveyItemCallBack {

    private static final int REQUEST_COUNTRY = 5003;

    private SurveyDynamicAdapter surveyAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView sectionLabel;
    private APIInterface apiInterface;
    private String accessToken = null, companyId = null;
    private String surveyId = "", surveyName = "", callingFrom = "", sessionId;
    private final List<DynamicFormDataFields> questions = new ArrayList<>();
    private final ArrayList<Product> products = new ArrayList<>();
    private final ArrayList<Message> customers = new ArrayList<>();
    private final Set<String> answeredQuestions = new HashSet<>();
    private boolean locationEnabled;
    private String viewStyle = "";
    // Question position of the pending camera, gallery, location or country pick
    private int pendingIndex = 0, locationIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_form);
        SessionManager session = new SessionManager(this);
        if (!session.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        recyclerView = findViewById(R.id.rv_survey_form);
        progressBar = findViewById(R.id.pro_survey_form);
        sectionLabel = findViewById(R.id.tv_section_label);
        apiInterface = APIClient.getClient(this).create(APIInterface.class);
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                DeCryptor decryptor = new DeCryptor();
                accessToken = decryptor.decryptData("accessToken", Base64.decode(session.getAccessToken(), Base64.DEFAULT), Base64.decode(session.getAccessTokenIV(), Base64.DEFAULT));
                companyId = decryptor.decryptData("companyId", Base64.decode(session.getCompanyId(), Base64.DEFAULT), Base64.decode(session.getCompanyIdIV(), Base64.DEFAULT));
            } else {
                accessToken = session.getAccessToken();
                companyId = session.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        surveyId = valueOf(intent.getStringExtra("surveyId"));
        callingFrom = valueOf(intent.getStringExtra("callingFrom"));
        String groupId = valueOf(intent.getStringExtra("groupId"));
        String groupName = valueOf(intent.getStringExtra("groupName"));
        String offlineAccess = String.valueOf(intent.getExtras() != null ? intent.getExtras().get("offlineAccess") : "false");
        // A lead's feedback survey is filed under the lead instead of a group.
        String leadId = valueOf(intent.getStringExtra("leadId"));
        String leadName = valueOf(intent.getStringExtra("leadName"));
        // Filled from anywhere but the plain survey lists, OTP is not sent and Next moves on; a
        // lead's feedback ("CustomerDetail") also files the answers under the lead.
        String surveyType = callingFrom;
        sessionId = UUID.randomUUID().toString();
        if (intent.hasExtra("surveyJson")) readSurvey(valueOf(intent.getStringExtra("surveyJson")));
        else fetchSurvey();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(surveyName);
        }

        surveyAdapter = new SurveyDynamicAdapter(this, sessionId, surveyId, surveyName, groupId, groupName,
                offlineAccess, this, surveyType, viewStyle, leadId, leadName, companyId);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(surveyAdapter);
        surveyAdapter.updateSurveyData(questions, locationEnabled, surveyName, viewStyle, products, customers);
        loadProductsAndCustomers();
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    /**
     * Takes surveyName and formLayout from config, and the fields of every component in tab order;
     * a field that allows geolocation turns location capture on. A survey that cannot be read shows
     * no questions.
     */
    private void readSurvey(String surveyJson) {
        try {
            JSONObject config = new JSONObject(surveyJson).getJSONObject("config");
            surveyName = config.optString("surveyName");
            viewStyle = config.optString("formLayout");
            JSONArray components = config.getJSONArray("components");
            for (int i = 0; i < components.length(); i++) {
                List<DynamicFormDataFields> fields = new Gson().fromJson(components.getJSONObject(i).getJSONArray("fields").toString(),
                        new TypeToken<List<DynamicFormDataFields>>() {}.getType());
                for (DynamicFormDataFields field : fields) {
                    if (field.isAllowGeoLocation()) locationEnabled = true;
                    questions.add(field);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "result" of the survey detail reply as the "surveyJson" extra would be read.
     */
    private void fetchSurvey() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            apiInterface.getSurvey(companyId, jsonBody(new JSONObject().put("surveyId", surveyId)), "Bearer " + accessToken)
                    .enqueue(new SimpleCallback() {
                        @Override
                        void onSuccess(String body) throws Exception {
                            readSurvey(String.valueOf(new JSONObject(body).getJSONObject("result")));
                            if (getSupportActionBar() != null) getSupportActionBar().setTitle(surveyName);
                            surveyAdapter.updateSurveyData(questions, locationEnabled, surveyName, viewStyle, products, customers);
                            loadProductsAndCustomers();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasType(String type) {
        for (DynamicFormDataFields field : questions) {
            if (type.equalsIgnoreCase(field.getType())) return true;
        }
        return false;
    }

    private RequestBody jsonBody(JSONObject json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }

    /**
     * Product and customer questions pick from the company's lists, fetched once here.
     */
    private void loadProductsAndCustomers() {
        if (!ConnectionUtil.isNetworkAvailable(this)) return;
        try {
            if (hasType("products")) {
                apiInterface.fetchAllProducts(companyId, jsonBody(new JSONObject().put("filter", "")), "Bearer " + accessToken)
                        .enqueue(new SimpleCallback() {
                            @Override
                            void onSuccess(String body) {
                                products.addAll(new Gson().fromJson(body, SurveyProductModel.class).getData().getProducts());
                                surveyAdapter.updateSurveyData(questions, locationEnabled, surveyName, viewStyle, products, customers);
                            }
                        });
            }
            if (hasType("customers")) {
                apiInterface.listCustomers(companyId, jsonBody(new JSONObject().put("requestedFor", "allCustomer")), "Bearer " + accessToken)
                        .enqueue(new SimpleCallback() {
                            @Override
                            void onSuccess(String body) {
                                customers.addAll(new Gson().fromJson(body, SurveyCustomerModel.class).getMessage());
                                surveyAdapter.updateSurveyData(questions, locationEnabled, surveyName, viewStyle, products, customers);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress bar, hands 401/406 to Util and shows the "message" of other failures.
     */
    private abstract class SimpleCallback implements Callback<ResponseBody> {
        abstract void onSuccess(String body) throws Exception;

        void onFailed() {
        }

        @EverythingIsNonNull
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            progressBar.setVisibility(View.GONE);
            try {
                if (response.isSuccessful() && response.body() != null) {
                    onSuccess(response.body().string());
                    return;
                }
                String error = response.errorBody() != null ? response.errorBody().string() : "";
                if (response.code() == 401) {
                    Util.logout(SurveyFormActivity.this, error);
                } else if (response.code() == 406) {
                    Util.updatePrivacyPolicy(SurveyFormActivity.this, error);
                } else {
                    String message = getString(R.string.something_went_wrong);
                    try {
                        message = new JSONObject(error).optString("message", message);
                    } catch (Exception ignored) {
                    }
                    Util.displayMessage(message, SurveyFormActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            onFailed();
        }

        @EverythingIsNonNull
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Util.displayMessage(getString(R.string.something_went_wrong), SurveyFormActivity.this);
            onFailed();
        }
    }

    private void finishWithMessage(String message) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Ok), (dialog, which) -> {
                    dialog.dismiss();
                    // The lead's details reload the lead named by the returned "leadId".
                    setResult(RESULT_OK, getIntent());
                    finish();
                }).show();
    }

    /**
     * Online the answers go to /survey/submit and the queued media follow through
     * ReportDataUpload. Offline they are stored as a DYNAMIC_FORM row with status 11, which
     * ReportDataUpload submits when the network returns.
     */
    @Override
    public void submitSurvey(String msg, String submitMessage, List<DynamicImageViewModelClass> imageViews) {
        if (ConnectionUtil.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            apiInterface.submitSurvey(companyId, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), msg), "Bearer " + accessToken)
                    .enqueue(new SimpleCallback() {
                        @Override
                        void onSuccess(String body) {
                            uploadQueuedMedia();
                            finishWithMessage(submitMessage);
                        }
                    });
        } else {
            ContentValues cv = new ContentValues();
            cv.put("formId", "DYNAMIC_FORM");
            cv.put("formType", 0);
            cv.put("status", 11);
            cv.put("sessionId", sessionId);
            cv.put("payload", msg);
            PostDataBase.insertForm(this, cv);
            finishWithMessage(submitMessage);
        }
    }

    private void uploadQueuedMedia() {
        if (!ReportDataUpload.isRunning) {
            Intent upload = new Intent(this, ReportDataUpload.class);
            upload.setAction(ReportDataUpload.UPLOAD_ATTENDANCE);
            startService(upload);
        }
    }

    @Override
    public void showMessageAt(int position, String errMessage) {
        Util.displayMessage(errMessage, this);
        recyclerView.smoothScrollToPosition(position);
    }

    @Override
    public void scrollToNextQuestion(int adapterPosition) {
        if (adapterPosition + 1 < surveyAdapter.getItemCount()) {
            recyclerView.smoothScrollToPosition(adapterPosition + 1);
        }
    }

    @Override
    public void openCountryPicker(int position, String content) {
        pendingIndex = position;
        startActivityForResult(new Intent(this, SelectCountry.class), REQUEST_COUNTRY);
    }

    @Override
    public void openLocationPicker(int position, int index) {
        pendingIndex = position;
        locationIndex = index;
        Intent intent = new Intent(this, ChooseLocationOnMap.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, 5002);
    }

    @Override
    public void toggleSelection(String qId, String state) {
        if ("Add".equals(state)) answeredQuestions.add(qId);
        else answeredQuestions.remove(qId);
    }

    @Override
    public void setPendingIndex(int position) {
        pendingIndex = position;
    }

    private JSONObject otpBody(String phoneNumber, String countryCode) throws Exception {
        JSONObject json = new JSONObject();
        json.put("surveyId", surveyId);
        json.put("mobileNo", phoneNumber);
        json.put("mobileCountryCode", countryCode.replace("+", ""));
        return json;
    }

    @Override
    public void sendOtp(int adapterPosition, String phoneNumber, String countryCode) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            apiInterface.createSurveyOtp(companyId, jsonBody(otpBody(phoneNumber, countryCode)), "Bearer " + accessToken)
                    .enqueue(new SimpleCallback() {
                        @Override
                        void onSuccess(String body) {
                            questions.get(adapterPosition).setShowOTP(true);
                            surveyAdapter.notifyItemChanged(adapterPosition);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void verifyOtp(int adapterPosition, String phoneNumber, String otp, String countryCode) {
        try {
            JSONObject json = otpBody(phoneNumber, countryCode);
            json.put("otp", otp);
            progressBar.setVisibility(View.VISIBLE);
            apiInterface.validateSurveyOtp(companyId, jsonBody(json), "Bearer " + accessToken)
                    .enqueue(new SimpleCallback() {
                        @Override
                        void onSuccess(String body) {
                            questions.get(adapterPosition).setValidOtp(true);
                            surveyAdapter.notifyItemChanged(adapterPosition);
                        }

                        @Override
                        void onFailed() {
                            questions.get(adapterPosition).setClearOtp(true);
                            surveyAdapter.notifyItemChanged(adapterPosition);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Numbers already given in answers to this survey that start with what was typed.
     */
    @Override
    public void searchMobileNumber(int position, String string, ArrayAdapter adapter, AppCompatAutoCompleteTextView autoCompleteTextView, String autoSubmit) {
        if (!ConnectionUtil.isNetworkAvailable(this)) return;
        try {
            JSONObject json = new JSONObject();
            json.put("surveyId", surveyId);
            json.put("mobileNo", string);
            apiInterface.searchSurveysMobile(companyId, jsonBody(json), "Bearer " + accessToken)
                    .enqueue(new SimpleCallback() {
                        @Override
                        void onSuccess(String body) throws Exception {
                            JSONArray result = new JSONObject(body).getJSONArray("result");
                            List<String> numbers = new ArrayList<>();
                            for (int i = 0; i < result.length(); i++) numbers.add(result.getString(i));
                            surveyAdapter.showSuggestions(position, numbers, adapter, autoCompleteTextView);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateSectionLabel(String sectionName) {
        sectionLabel.setText(sectionName);
        sectionLabel.setVisibility(sectionName == null || sectionName.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY) {
            if (resultCode == RESULT_OK && data != null) {
                questions.get(pendingIndex).setCountryCode(valueOf(data.getStringExtra("dial_code")).replace("+", ""));
                questions.get(pendingIndex).setFlagId(data.getStringExtra("country_code"));
                surveyAdapter.notifyItemChanged(pendingIndex);
            }
        } else {
            surveyAdapter.handleActivityResult(requestCode, resultCode, data, pendingIndex, locationIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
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
