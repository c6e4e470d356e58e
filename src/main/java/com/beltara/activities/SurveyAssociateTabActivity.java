package com.beltara.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.fragments.GroupFragment;
import com.beltara.fragments.IndividualFragment;
import com.beltara.fragments.TaskFragment;
import com.beltara.models.ContactDetailsParcelable;
import com.beltara.models.GroupData;
import com.beltara.models.IdNamePojo;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Associates a survey with tasks, groups and users, one tab each. The current associates arrive
 * in "selectedList" (selectedItems); the tab adapters keep the checked ones in selectedTasks,
 * selectedGroups and selectedUsers (id to name), and Save sends those to /user/survey/associate.
 */
public class SurveyAssociateTabActivity extends AppCompatActivity implements Callback<ResponseBody> {

    public ArrayList<IdNamePojo> selectedItems = new ArrayList<>();
    public ArrayList<ContactDetailsParcelable> contacts = new ArrayList<>();
    public Map<String, ContactDetailsParcelable> contactsById = new HashMap<>();
    public Map<String, String> selectedUsers = new HashMap<>(), selectedGroups = new HashMap<>(), selectedTasks = new HashMap<>();
    // Names of the unchecked entries, by id
    public Map<String, String> userNames = new HashMap<>(), groupNames = new HashMap<>(), taskNames = new HashMap<>(), contactNamesById = new HashMap<>();
    private String surveyId, surveyName, accessToken = null, companyId = null;
    private ProgressBar progressBar;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_associate_tab_activity);
        SessionManager session = new SessionManager(this);
        if (!session.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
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
            Util.displayMessageToast(getString(R.string.something_went_wrong), this);
            finish();
            return;
        }
        surveyId = getIntent().getStringExtra("surveyId");
        surveyName = getIntent().getStringExtra("surveyName");
        if (getIntent().getSerializableExtra("selectedList") != null) {
            selectedItems = (ArrayList<IdNamePojo>) getIntent().getSerializableExtra("selectedList");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(surveyName);
        }
        progressBar = findViewById(R.id.pro_associate);

        ArrayList<GroupData> tasks = new ArrayList<>(), groups = new ArrayList<>();
        for (GroupData data : PostDataBase.getGroupTasks(this, companyId)) {
            if (data.isTask()) tasks.add(data);
            else groups.add(data);
        }
        Fragment[] pages = {TaskFragment.newInstance(tasks), GroupFragment.newInstance(groups), IndividualFragment.newInstance()};
        String[] titles = {getString(R.string.str_tasks), getString(R.string.str_groups), getString(R.string.str_individuals)};
        ViewPager viewPager = findViewById(R.id.vp_associate);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tab_associate);
        tabLayout.setupWithViewPager(viewPager);
    }

    private static JSONArray toArray(Map<String, String> idNames) throws Exception {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> entry : idNames.entrySet()) {
            array.put(new JSONObject().put("id", entry.getKey()).put("name", entry.getValue()));
        }
        return array;
    }

    private void saveAssociates() {
        if (!ConnectionUtil.isNetworkAvailable(this)) {
            Util.displayMessage(getString(R.string.no_internet_connection), this);
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("surveyId", surveyId);
            body.put("surveyName", surveyName);
            body.put("groupsAssociateWithSurvey", toArray(selectedGroups));
            body.put("tasksAssociateWithSurvey", toArray(selectedTasks));
            body.put("usersAssociateWithSurvey", toArray(selectedUsers));
            progressBar.setVisibility(View.VISIBLE);
            APIClient.getClient(this).create(APIInterface.class).associateUserSurvey(companyId,
                    RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()), "Bearer " + accessToken).enqueue(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        progressBar.setVisibility(View.GONE);
        try {
            if (response.isSuccessful()) {
                Util.displayMessageToast(getString(R.string.associated_successfullu), this);
                finish();
                return;
            }
            String error = response.errorBody() != null ? response.errorBody().string() : "";
            if (response.code() == 401) {
                Util.logout(this, error);
            } else if (response.code() == 406) {
                Util.updatePrivacyPolicy(this, error);
            } else {
                Util.displayMessage(new JSONObject(error).optString("message", getString(R.string.something_went_wrong)), this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.displayMessage(getString(R.string.something_went_wrong), this);
        }
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        progressBar.setVisibility(View.GONE);
        Util.displayMessage(getString(R.string.something_went_wrong), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.survey_associate_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_associate_save) {
            saveAssociates();
            return true;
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
