/*
 * Fills a list of groups, tasks and users for one survey; each row shows a name, a type icon and
 * report and view-response buttons. A row click launches SurveyFormActivity with the survey JSON,
 * but only for a viewer who is not the creator and only before the due date. The first task of the
 * activity can block the launch by its status, and an offline launch needs offlineAccess "true".
 * The report icon calls SurveyDetailsActivity.reportSurvey, and the view-response button goes to
 * the ItemSurveyCallback, so the context must be that activity for task clicks and reports.
 */
package com.beltara.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltara.R;
import com.beltara.activities.SurveyDetailsActivity;
import com.beltara.activities.SurveyFormActivity;
import com.beltara.application.App;
import com.beltara.models.IdNamePojo;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.PrefsUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class SurveyDetailsAdapter extends BaseAdapter {

	private Context context;
    private LayoutInflater inflater;
	private ArrayList<IdNamePojo> items;
    /**
     * userId comes from the "user_info" prefs. Comparing it with creatorId decides whether the
     * viewer is the creator, which switches row clicks, button visibility and admin rights.
     */
    private String surveyId, creatorId, userId, offlineAccess;
    private JSONObject surveyJson;
    /**
     * Rewritten on each report click: the row id for group and task rows, and "" for any other
     * row.
     */
    private String selectedGroupId;
    private boolean hasAdminAccess = false;
    /**
     * When true, each click by a non-creator shows only the due-date dialog and launches nothing.
     */
    private boolean dueDateExpired;
    private ItemSurveyCallback callback;


	/**
	 * The items list is kept by reference, so getCount and each row read its current contents.
	 */
	public SurveyDetailsAdapter(Context context, ArrayList<IdNamePojo> items, JSONObject surveyJson, String surveyId,
                                String creatorId, String offlineAccess, boolean dueDateExpired, ItemSurveyCallback callback) {
		this.context = context;
		this.items = items;
        this.surveyJson = surveyJson;
        this.surveyId = surveyId;
        this.creatorId = creatorId;
        userId = PrefsUtil.fetchPrefString(context, "user_info", "user_id");
        this.offlineAccess = offlineAccess;
        inflater = LayoutInflater.from(this.context);
        this.dueDateExpired = dueDateExpired;
        PrefsUtil.fetchPrefString(context, "user_info", "enable_hierarchy");
        this.callback= callback;
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot and not a particular item.
		return position;
	}

    /**
     * Rows are recycled through the ViewHolder tag, so text, icon, visibility and listeners are
     * all set again on every call; the listeners capture position and read items at click time.
     * Any exception while binding is printed, and the convertView is still returned.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.adapter_survey_details, parent, false);
                holder = new ViewHolder(convertView, callback);
                convertView.setTag(holder);
            }

            holder.nameText.setText(items.get(position).getName());
            holder.nameText.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);

            // The type match is exact, so "group" and "task" get their icons and every other
            // value, such as "Group" or "user", gets the user icon.
            if (items.get(position).getType().equals("group")) {
                holder.typeIcon.setImageResource(R.mipmap.ic_group);
            } else if(items.get(position).getType().equals("task")){
                holder.typeIcon.setImageResource(R.mipmap.ic_task);
            } else {
                holder.typeIcon.setImageResource(R.mipmap.ic_user);
            }

            holder.rootLayout.setOnClickListener(view -> {

                // For the creator this click does nothing; only other users can open the form.
                if (!creatorId.equals(userId)) {
                    if (!dueDateExpired){
                        Intent launchIntent = new Intent(context, SurveyFormActivity.class);
                        launchIntent.putExtra("surveyJson", String.valueOf(surveyJson));
                        // Only the task at index 0 of the activity's taskGroups is gated. Status 0
                        // blocks with a start-task message, status 4 with a completed message, and
                        // any other status or any other task launches. The context must be a
                        // SurveyDetailsActivity.
                        if (items.get(position).getType().equals("task") && ((SurveyDetailsActivity) context).taskGroups.size() > 0) {
                            String itemId = items.get(position).getId();
                            if(((SurveyDetailsActivity) context).taskGroups.size()>0){
                                if(((SurveyDetailsActivity) context).taskGroups.get(0).getId().equals(itemId)){
                                    //First Item
                                    if( ((SurveyDetailsActivity) context).taskGroups.get(0).getIntUserTaskStatus()==0){
                                        showErrorDialog(context.getString(R.string.start_task_err_msg));
                                    }else if( ((SurveyDetailsActivity) context).taskGroups.get(0).getIntUserTaskStatus()==4){
                                        showErrorDialog(context.getString(R.string.completed_task_err_msg));
                                    }else
                                        launchSurveyIfAllowed(position, launchIntent);
                                } else{
                                    launchSurveyIfAllowed(position, launchIntent);
                                }
                            }
                        } else {
                            launchSurveyIfAllowed(position, launchIntent);
                        }
                    } else{
                        // Not cancelable, so the OK button is the only way to close the expiry
                        // notice.
                        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                                .setMessage(context.getString(R.string.due_date_expiry_msg))
                                .setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                                    dialog.dismiss();
                                })
                                .setCancelable(false)
                                .show();
                    }
                    // if due date is already getting over or crossed, it will show pop up.

                }

            });

            // User type
            if (!creatorId.equals(userId)) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.viewResponseButton.setVisibility(View.VISIBLE);

                hasAdminAccess = items.get(position).isAdmin || items.get(position).isSecondaryAdmin;
            } else {
                // Creator of Project
                if("user".equalsIgnoreCase(items.get(position).type)){
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.viewResponseButton.setVisibility(View.GONE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.viewResponseButton.setVisibility(View.VISIBLE);
                }

                hasAdminAccess = true;
            }

            // Example: a non-creator taps a "user" row with neither admin flag set, which calls
            // reportSurvey("", "user", rowId, false). A creator tapping a "task" row sends the
            // task id as both group id and item id, with true.
            holder.downloadIcon.setOnClickListener(v -> {

                if (items.get(position).getType().equals("group") || items.get(position).getType().equals("task")) {
                    selectedGroupId = items.get(position).getId();
                } else {
                    selectedGroupId = "";
                }

                boolean hasIsAdminRights = false;
                if (creatorId.equals(userId) || items.get(position).isAdmin || items.get(position).isSecondaryAdmin) {
                    hasIsAdminRights = true;
                }

                ((SurveyDetailsActivity) context).reportSurvey(selectedGroupId, items.get(position).getType(), items.get(position).getId(), hasIsAdminRights);
            });

            // The holder binds last, so a recycled row's view-response button reports the item now
            // shown.
            holder.bind(items.get(position));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Adds surveyId, groupName and offlineAccess to the intent, which already holds surveyJson.
     * groupId is "" for "user" rows, ignoring case, and the row id for any other row.
     */
    private void launchSurvey(int position, Intent launchIntent) {
        launchIntent.putExtra("surveyId", surveyId);
        launchIntent.putExtra("groupName", items.get(position).getName());
        launchIntent.putExtra("offlineAccess", offlineAccess);

        if (items.get(position).getType().equalsIgnoreCase("user")) {
            launchIntent.putExtra("groupId", "");
        } else {
            launchIntent.putExtra("groupId", items.get(position).getId());
        }
        context.startActivity(launchIntent);
    }

    private void showErrorDialog(String msg) {
        // Not cancelable, so the dialog stays until OK is pressed.
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setMessage(msg)
                .setNegativeButton(context.getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();

    }

    /**
     * Online, the survey always launches. Offline, it launches only when offlineAccess equals
     * "true" exactly; "TRUE" or null-free other text shows the offline dialog instead.
     */
    private void launchSurveyIfAllowed(int position, Intent launchIntent) {
        if (ConnectionUtil.isNetworkAvailable(context)) {
            launchSurvey(position,launchIntent);
        } else {
            if (offlineAccess.equals("true")) {
                launchSurvey(position,launchIntent);
            } else {
                // Show offline alert for not supporting offline survey response.
                AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setMessage(context.getString(R.string.survey_offline))
                        .setNegativeButton(context.getString(R.string.Ok), (dialog, which) -> dialog.dismiss())
                        .show();
            }
        }
    }

	/**
	 * Stored as the row view's tag in getView, so the view lookups run once per inflated row.
	 */
	public class ViewHolder {
		public TextView nameText;
		public ImageView typeIcon;
        public ImageView downloadIcon;
        public ImageButton viewResponseButton;
		private RelativeLayout rootLayout;
		private ItemSurveyCallback callback;

		public ViewHolder(View view, ItemSurveyCallback callback) {
			super();
            rootLayout = view.findViewById(R.id.rl_main);
			typeIcon = view.findViewById(R.id.iv_type);
			nameText = view.findViewById(R.id.tv_name);
            downloadIcon = view.findViewById(R.id.iv_download);
            viewResponseButton = view.findViewById(R.id.iv_view_response);
            this.callback = callback;
        }

        public void bind(IdNamePojo projectPojo) {
            // Each call replaces the listener, so the callback gets the item last bound to this
            // row.
            viewResponseButton.setOnClickListener(v -> callback.onItemSurveyClicked(projectPojo));
        }
	}

    /**
     * Callback for the view-response button of an item.
     * */
    public interface ItemSurveyCallback{
        void onItemSurveyClicked(IdNamePojo surveyModel);
    }
}
