/*
 * Shows survey records as cards on the dashboard and decides where a tap on a card leads. Each row
 * shows the title, the creator, the due date and a response count that comes from the record's
 * JSON "config". A tap parses that config and counts the associated groups, then tasks, then
 * users. A survey with exactly one association, opened by a user who did not create it, goes to
 * the survey form if the due date, the dashboard's first task and the network or offline flag all
 * allow it; every other tap opens the details screen. The click handler writes groupName,
 * associationType and associationCount into shared fields, and startSurvey reads them afterwards,
 * so they must be set before it runs.
 */
package com.beltara.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.SurveyDetailsActivity;
import com.beltara.activities.SurveyFormActivity;
import com.beltara.application.App;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyListAdapter extends RecyclerView.Adapter<SurveyListAdapter.ViewHolder> {
    /**
     * The caller fills this list, and it must stay non-null because getItemCount reads its size.
     * Each record's getters are used as follows: getMobile is the title, getDesignation the
     * creator label, getDepartment the due date, getRemark the survey JSON, getLocation the
     * creator id, getEmail the survey id, getId the offline flag and getName the group id.
     */
    public ArrayList<ReportUserData> reports;
    /**
     * Stays true until the first row owned by the current user is bound; that row becomes
     * selectedPosition, and only it shows the "created by me" chip. Setting this back to true lets
     * the next bound owned row claim the chip.
     */
    public boolean initialSelection = true;
    private DashBoardActivity activity;
    /**
     * These fields are shared by every row and every click. submitCountText is reset per row,
     * so a row whose config lacks surveySubmitCount shows an empty count.
     */
    private String userId, dueDateText = "", submitCountText = "", groupName, associationType;
    private JSONObject surveyJson, surveyConfig;
    /**
     * associationCount is a running total that is reset on every tap and grown by
     * countAssociations.
     */
    private int selectedPosition = 0, associationCount = 0;
    /**
     * currentDate holds today at midnight, set by initDates; parsedDueDate holds the record's due
     * date read as dd-MM-yyyy.
     */
    private Date currentDate, parsedDueDate;
    private boolean dueDateExpired;
    private String todayDateText;

    public SurveyListAdapter(DashBoardActivity activities) {
        activity = activities;
        reports = new ArrayList<>();
        initialSelection = true;
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (reports != null && reports.get(position) != null) {
            holder.surveyName.setText(reports.get(position).getMobile());
            holder.createdByLabel.setText(activity.getString(R.string.by) + ": " + reports.get(position)
                    .getDesignation());

            // An empty value shows "NA". Any other value is reformatted by DateUtil for display
            // only; the expiry check on tap parses the raw value again.
            dueDateText = reports.get(position).getDepartment();
            if (reports.get(position).getDepartment().equals("")) {
                dueDateText = "";
                holder.dueDateLabel.setText(activity.getString(R.string.valid_upto) + ": NA");
            } else {
                dueDateText = DateUtil.getDueDateFormat2(reports.get(position).getDepartment());
                holder.dueDateLabel.setText(activity.getString(R.string.valid_upto) + ": " + dueDateText);
            }

            //set Count Collected for  Survey
            submitCountText = "";
            try {
                // If the JSON is invalid, the count stays empty for this row.
                JSONObject jsonObject = new JSONObject(reports.get(position).getRemark());
                if (jsonObject.has("config")) {
                    JSONObject config = jsonObject.getJSONObject("config");
                    if (config.has("surveySubmitCount")) {
                        submitCountText = config.getString("surveySubmitCount");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.userCountLabel.setText(submitCountText);
            // Only the exact text "0" hides the count and the response label. An empty count,
            // which means the config had no value, still leaves both labels visible, with no
            // number shown.
            if (submitCountText.equalsIgnoreCase("0")) {
                holder.userCountLabel.setVisibility(View.GONE);
                holder.responseLabel.setVisibility(View.GONE);
            } else {
                holder.userCountLabel.setVisibility(View.VISIBLE);
                holder.responseLabel.setVisibility(View.VISIBLE);
            }


            //Show Created by You chip
            if (reports.get(position).getLocation().equals(userId)) {
                // The chip goes to the first owned row that is bound, which depends on binding
                // order and is not necessarily the lowest index.
                if (initialSelection) {
                    initialSelection = false;
                    selectedPosition = position;
                }
                if (position == selectedPosition) {
                    holder.surveyLabel.setVisibility(View.VISIBLE);
                    holder.surveyLabel.setText(activity.getString(R.string.created_by_me));
                } else {
                    holder.surveyLabel.setVisibility(View.GONE);
                }
            } else {//Show to be Filled chip
                // The "to be filled" chip appears only on the row at index 0, whatever the other
                // rows hold.
                if (position == 0) {
                    holder.surveyLabel.setVisibility(View.VISIBLE);
                    holder.surveyLabel.setText(activity.getString(R.string.to_be_filled));
                } else {
                    holder.surveyLabel.setVisibility(View.GONE);
                }
            }

            //On Card Click
            holder.surveyCard.setOnClickListener(v -> {
                // The holder may have been detached from the adapter since binding; without this
                // check the reports.get call below would receive -1.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                try {
                    // This clears state left by the previous tap, so a stale group name or type
                    // cannot reach startSurvey.
                    associationCount = 0;
                    associationType = "";
                    groupName = "";
                    if (reports.size() > 0) {
                        surveyJson = new JSONObject(reports.get(holder.getAdapterPosition())
                                .getRemark());
                        // If the record has no "config" object this throws JSONException; the
                        // catch at the end swallows it, so the tap does nothing.
                        surveyConfig = surveyJson.getJSONObject("config");
                    }

                    // Lists that are not found stay empty, so the task check further down reads
                    // length 0 for them.
                    JSONArray groupJsArr = new JSONArray();
                    JSONArray taskJsArr = new JSONArray();
                    JSONArray userJsArr = new JSONArray();

                    // A list is counted only if it is a non-empty JSONArray. The instanceof test
                    // stops getJSONArray from throwing when the key holds some other type.
                    if (surveyConfig.has("groupsAssociateWithSurvey") && surveyConfig.get("groupsAssociateWithSurvey") instanceof JSONArray
                            && ((JSONArray) surveyConfig.get("groupsAssociateWithSurvey")).length() > 0) {
                        groupJsArr = surveyConfig.getJSONArray("groupsAssociateWithSurvey");
                        associationType = "group";
                        associationCount = countAssociations(groupJsArr, associationCount);
                    }

                    // Counting stops once the total reaches 2, because only a total of exactly one
                    // changes the outcome. For example, one group plus one task gives 2, the users
                    // list is skipped, and the details screen opens. associationType ends up
                    // naming the last list that was counted.
                    if (associationCount < 2) {
                        if (surveyConfig.has("tasksAssociateWithSurvey") && surveyConfig.get("tasksAssociateWithSurvey") instanceof JSONArray
                                && ((JSONArray) surveyConfig.get("tasksAssociateWithSurvey")).length() > 0) {
                            taskJsArr = surveyConfig.getJSONArray("tasksAssociateWithSurvey");
                            associationType = "task";
                            associationCount = countAssociations(taskJsArr, associationCount);
                        }
                    }

                    if (associationCount < 2) {
                        if (surveyConfig.has("usersAssociateWithSurvey") && surveyConfig.get("usersAssociateWithSurvey") instanceof JSONArray
                                && ((JSONArray) surveyConfig.get("usersAssociateWithSurvey")).length() > 0) {
                            userJsArr = surveyConfig.getJSONArray("usersAssociateWithSurvey");
                            associationType = "user";
                            associationCount = countAssociations(userJsArr, associationCount);
                        }
                    }

                    if (associationCount == 1) {
                        if (reports.get(position).getLocation().equals(userId)) {//Created by you
                            Intent i = new Intent(activity, SurveyDetailsActivity.class);
                            i.putExtra("surveyId", reports.get(position).getEmail());
                            i.putExtra("surveySyncCollectedCount", holder.userCountLabel.getText());
                            activity.startActivity(i);
                            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        } else {//To be Filled
                            // initDates must run first so that currentDate is set to today's
                            // midnight before the comparison.
                            initDates();

                            DateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                            dueDateText = reports.get(position).getDepartment();
                            // This starts as expired so that an unparsable due date, caught below,
                            // still shows the expiry dialog. An empty or null date never expires.
                            dueDateExpired = true;
                            if (dueDateText != null && !dueDateText.equals("")) {
                                try {
                                    parsedDueDate = formatter2.parse(dueDateText);
                                    // Both dates sit at midnight, so a due date equal to today
                                    // gives compareTo 0 and the survey stays open.
                                    if (currentDate.compareTo(parsedDueDate) <= 0) {
                                        dueDateExpired = false;//continue
                                    } else {
                                        dueDateExpired = true;//Break when due date expired
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dueDateExpired = false;//continue
                            }

                            if (!dueDateExpired) {

                                Intent i2 = new Intent(activity, SurveyFormActivity.class);
                                // The form receives the whole survey JSON string. startSurvey adds
                                // the id and the group extras later.
                                i2.putExtra("surveyJson", String.valueOf(reports.get(position).getRemark()));

                                //if task then proceed to else block
                                if (taskJsArr.length() > 0 && activity.taskList.size() > 0) {
                                    JSONObject singleTaskObj = taskJsArr.getJSONObject(0);
                                    String taskIdSurvey = singleTaskObj.getString("id");

                                    if (activity.taskList.size() > 0) {
                                        if (activity.taskList.get(0).getId().equals(taskIdSurvey)) {//Task Id Same
                                            if (activity.taskList.get(0).getIntUserTaskStatus() == 0) {//Not start
                                                showErrorDialog(activity.getString(R.string.start_task_err_msg));
                                            } else if (activity.taskList.get(0).getIntUserTaskStatus() == 4) {//Complete
                                                showErrorDialog(activity.getString(R.string.completed_task_err_msg));
                                            } else {//In Progress
                                                startSurveyIfAllowed(position, i2);
                                            }
                                        } else {//Task Id Not same
                                            startSurveyIfAllowed(position, i2);
                                        }
                                    }
                                } else {
                                    startSurveyIfAllowed(position, i2);
                                }
                            } else {
                                // setCancelable(false) means only the OK button closes the dialog.
                                new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                                        .setMessage(activity.getString(R.string.due_date_expiry_msg))
                                        .setPositiveButton(activity.getString(R.string.Ok), (dialog, id) -> dialog.dismiss())
                                        .setCancelable(false).show();
                            }
                        }
                    } else {//Not exactly one association
                        // This branch covers zero associations, for example a config with none of
                        // the three lists, and also totals of 2 or more.
                        Intent i = new Intent(activity, SurveyDetailsActivity.class);
                        i.putExtra("surveyId", reports.get(position).getEmail());
                        i.putExtra("surveySyncCollectedCount", holder.userCountLabel.getText());
                        activity.startActivity(i);
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });

            // The icon always opens the details screen, whatever the associations. It uses the
            // position captured at bind time.
            holder.viewDetailsIcon.setOnClickListener(v -> {
                Intent i = new Intent(activity, SurveyDetailsActivity.class);
                i.putExtra("surveyId", reports.get(position).getEmail());
                i.putExtra("surveySyncCollectedCount", holder.userCountLabel.getText());
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false inflates the view with the parent's layout params but leaves attaching it
        // to RecyclerView.
        View view = inflater.inflate(R.layout.survey_list_adapter, parent, false);
        return new ViewHolder(view);
    }

    public void loadUserId() {
        // userId drives the ownership checks in binding and tapping, so this method must be called
        // before rows are bound.
        userId = PrefsUtil.fetchPrefString(activity, "user_info", "user_id");
        PrefsUtil.fetchPrefString(activity, "user_info", "enable_hierarchy");
    }

    //To count associations
    private int countAssociations(JSONArray associateJsArr, int associationCount) throws JSONException {
        JSONObject asssociateObj = new JSONObject();
        for (int j = 0; j < associateJsArr.length(); j++) {
            asssociateObj = associateJsArr.getJSONObject(j);

            if (asssociateObj.has("id") && asssociateObj.has("name")) {
                groupName = asssociateObj.getString("name");
                associationCount++;
            }
        }

        return associationCount;
    }

    //To initialise current date for due date validation
    private void initDates() {
        Calendar calendar = Calendar.getInstance();
        currentDate = calendar.getTime();
        // Formatting today as dd-MM-yyyy and parsing it back drops the time of day, so the expiry
        // check compares calendar days. If the parse fails, currentDate keeps the current time
        // with its hours.
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        DateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        todayDateText = formatter2.format(calendar.getTime());
        try {
            currentDate = formatter.parse(todayDateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //Start Survey
    private void startSurvey(int position, Intent i) {
        // groupName and associationType come from the click handler's latest countAssociations
        // run. User associations send an empty groupId, and group or task associations send the
        // record's getName.
        i.putExtra("surveyId", reports.get(position).getEmail());
        i.putExtra("groupName", groupName);
        i.putExtra("offlineAccess", reports.get(position).getId());

        if (associationType.equalsIgnoreCase("user")) {
            i.putExtra("groupId", "");
        } else {
            i.putExtra("groupId", reports.get(position).getName());
        }

        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    //To show error dialogue for the task status
    private void showErrorDialog(String message) {
        // The dialog has a single dismiss button and cannot be cancelled by tapping outside it.
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme).setMessage(message)
                .setNegativeButton(activity.getResources().getString(R.string.ok), (dialog, id) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    //Check In case of Offline
    private void startSurveyIfAllowed(int position, Intent i) {
        // When online, the survey always starts. When offline, it starts only if
        // getId() (the offline access flag) is exactly "true", with case counting.
        if (ConnectionUtil.isNetworkAvailable(activity)) {
            startSurvey(position, i);
        } else {
            if (reports.get(position).getId().equals("true")) {
                startSurvey(position, i);
            } else {
                // Unlike the other dialogs, this one leaves cancelling enabled.
                new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        .setMessage(activity.getString(R.string.survey_offline))
                        .setNegativeButton(activity.getString(R.string.ok), (dialog, id) -> dialog.dismiss())
                        .show();
            }
        }
    }

    /**
     * Views are looked up once for each inflated card and reused when RecyclerView recycles the
     * holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView surveyLabel, dueDateLabel, surveyName, createdByLabel, responseLabel, userCountLabel;
        public CardView surveyCard;
        public ImageView viewDetailsIcon;

        public ViewHolder(View view) {
            super(view);

            surveyLabel = view.findViewById(R.id.tv_surveyLabel);
            surveyName = view.findViewById(R.id.tv_surveyName);
            createdByLabel = view.findViewById(R.id.tv_surveyCreatedBy);
            responseLabel = view.findViewById(R.id.tv_response);
            viewDetailsIcon = view.findViewById(R.id.tv_viewDetails);
            dueDateLabel = view.findViewById(R.id.tv_surveyDueDate);
            userCountLabel = view.findViewById(R.id.tv_userCount);
            surveyCard = view.findViewById(R.id.cv_Survey);

            // The cast requires the application object to be App, which holds the shared
            // typefaces.
            surveyName.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            createdByLabel.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            responseLabel.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            dueDateLabel.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            userCountLabel.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
        }
    }
}
