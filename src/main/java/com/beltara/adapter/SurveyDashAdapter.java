/*
 * Shows dashboard rows for SurveyDashData with the survey name, last-modified date and submission
 * count. A long press offers a one-item menu that opens the shared SurveyDeleteDialog for that
 * survey's id. Tapping a row while online sends "SELECT" to SurveyCallbacks and shows the
 * dashboard's progress bar. Tapping the icon sends "DELETE". The constructor reads session values
 * and, on API 23 and above, Base64-decodes the stored token and company id with their IVs and
 * passes them to DeCryptor.decryptData.
 */
package com.beltara.adapter;

import android.os.Build;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltara.R;
import com.beltara.activities.SurveyDashboard;
import com.beltara.dialog.SurveyDeleteDialog;
import com.beltara.models.SurveyDashData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;

public class SurveyDashAdapter extends BaseAdapter {

    public ArrayList<SurveyDashData> surveyList;
    private SurveyDashboard dashboard;
    private LayoutInflater inflater;
    private SurveyCallbacks callbacks;
    private SurveyDeleteDialog deleteDialog;
    private SessionManager sessionManager;
    private byte[] accessTokenBytes, accessTokenIvBytes, companyIdBytes, companyIdIvBytes;
    private DeCryptor decryptor;

    /**
     * A single SurveyDeleteDialog is made here with the caller's delete callback. Every row reuses
     * it and sets its surveyId just before showing it.
     */
    public SurveyDashAdapter(SurveyDashboard activity, SurveyCallbacks callBacks, SurveyDeleteDialog.DeleteSurveyCallback deleteSurveyCallback) {
        dashboard = activity;
        inflater = LayoutInflater.from(activity);
        surveyList = new ArrayList<SurveyDashData>();
        sessionManager = new SessionManager(dashboard);
        sessionManager.getSurveyPreviewLiveURL();
        callbacks = callBacks;
        deleteDialog = new SurveyDeleteDialog();
        deleteDialog.setDeleteCallback(deleteSurveyCallback);
        try {
            // The check is above LOLLIPOP_MR1, which means API 23 and up. Each value and its IV
            // are Base64-decoded, then passed with an alias to decryptData.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIvBytes = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIvBytes);
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIvBytes = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                decryptor.decryptData("companyId", companyIdBytes, companyIdIvBytes);
            } else {
                // Below API 23, the values are only read from the session, with no decoding.
                sessionManager.getAccessToken();
                sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }

    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return surveyList == null ? 0 : surveyList.size();
    }

    @Override
    public Object getItem(int location) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder kept in its tag.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.survey_dash_adapter, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            // getConfig() must be non-null. A null survey name clears both texts for this
            // row.
            if (surveyList.get(position).getConfig().getSurveyName() != null) {
                holder.surveyName.setText(surveyList.get(position).getConfig().getSurveyName());
                holder.modifiedDate.setText(DateUtil.getDateFormat1(surveyList.get(position).getModifiedOn()));

            } else {
                holder.surveyName.setText("");
                holder.modifiedDate.setText("");
            }
            // A positive count shows both the count text and the icon; zero or less hides both.
            // Both branches set visibility, so recycled rows never keep a stale state.
            if (surveyList.get(position).getSurveySubmitCount() > 0) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.submitCount.setVisibility(View.VISIBLE);
                holder.submitCount.setText("" + surveyList.get(position).getSurveySubmitCount());
            } else {
                holder.submitCount.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);

            }
            // The menu has one item, so index 0 is the only choice. The listener returns false, so
            // the long click is reported as not consumed.
            convertView.setOnLongClickListener(v -> {
                new AlertDialog.Builder(dashboard, R.style.AlertDialogTheme)
                        .setItems(new String[]{dashboard.getString(R.string.only_delete)},
                                (dialog, which) -> {
                                    if (which == 0) {
                                        deleteDialog.surveyId = surveyList.get(position).get_id();
                                        deleteDialog.show(dashboard.getFragmentManager(), "");
                                    }
                                }).show();

                return false;
            });


            // The tap is bound to rowLayout, not to the whole convertView.
            holder.rowLayout.setOnClickListener(view ->
            {
                if (ConnectionUtil.isNetworkAvailable(dashboard)) {
                    callbacks.onSurveyAction(position, "SELECT");
                    // The progress bar is shown after the callback returns; this adapter never
                    // hides it.
                    dashboard.progressBar.setVisibility(View.VISIBLE);
                } else {
                    Util.displayMessage(dashboard.getString(R.string.no_internet_connection), dashboard);

                }
            });
            // While online, the icon sends the "DELETE" action for this position; while offline,
            // it shows the no-internet message.
            holder.downloadIcon.setOnClickListener(view ->
            {
                if (ConnectionUtil.isNetworkAvailable(dashboard)) {
                    callbacks.onSurveyAction(position, "DELETE");
                } else {
                    Util.displayMessage(dashboard.getString(R.string.no_internet_connection), dashboard);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    public interface SurveyCallbacks {

        public void onSurveyAction(int position, String action);
    }


    /**
     * Holds the five views of an inflated row so that each is looked up only once.
     */
    class ViewHolder {
        public TextView surveyName, modifiedDate;
        TextView submitCount;
        private ImageView downloadIcon;
        private LinearLayout rowLayout;

        public ViewHolder(View convertView) {
            surveyName = convertView.findViewById(R.id.tv_survey_list);
            modifiedDate = convertView.findViewById(R.id.date_survey_dash);
            submitCount = convertView.findViewById(R.id.tv_count);
            downloadIcon = convertView.findViewById(R.id.iv_download);
            rowLayout = convertView.findViewById(R.id.ll_survey_row);

        }


    }
}
