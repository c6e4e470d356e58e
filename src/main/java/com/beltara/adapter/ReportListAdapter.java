/*
 * Feeds a ListView of survey reports, one row per ReportListData in the public surveys list.
 * getView reuses rows through a ViewHolder stored in the view tag. Each row shows the name, the
 * modified date and a checkbox that mirrors isAssociatedWithGroup. The checkbox updates the
 * survey's flag and the selectedSurveys and uncheckedSurveys maps, which are keyed by survey id. A
 * row tap opens SurveyDetailsActivity, and the send and arrow icons call ReportCallback only when
 * a network is available. Group actions read the static AdminMySurvey.groupId, so it must be set
 * before the user taps.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.activities.SurveyDetailsActivity;
import com.beltara.application.App;
import com.beltara.fragments.AdminMySurvey;
import com.beltara.models.ReportListData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*****************************************************************
 * ClassName            : ReportListAdapter
 * Description          : This is the adapter class for showing the survey reports list.
 *****************************************************************
 */
public class ReportListAdapter extends BaseAdapter {
    /**
     * Used for inflating, for typefaces through its App application context, for starting the
     * detail screen and for the network check.
     */
    private final Activity activity;
    /**
     * Public and starts empty, so callers fill it directly; getCount returns 0 if it is set to
     * null.
     */
    public ArrayList<ReportListData> surveys;
    /**
     * Both maps are keyed by survey id, so toggling the same survey again replaces its entry
     * rather than adding a second one.
     */
    public Map<String, ReportListData> selectedSurveys, uncheckedSurveys;
    private final LayoutInflater inflater;
    /**
     * Called without a null check when the send or arrow icon is tapped, so pass a non-null
     * receiver.
     */
    private final ReportCallback callback;

    /**
     * @param activityObject Activity hosting the list.
     * @param obj            Fragment showing the list (unused).
     * @param callback1      Receiver of the send and assign actions.
     */
    public ReportListAdapter(Activity activityObject, Fragment obj, ReportCallback callback1) {
        activity = activityObject;
        callback = callback1;
        inflater = LayoutInflater.from(activity);
        selectedSurveys = new HashMap<>();
        uncheckedSurveys = new HashMap<>();
        surveys = new ArrayList<>();
    }

    /**
     * Implemented by the host. sendSurvey gets the row position with the survey's id and name.
     * assignSurveyToGroup gets the survey id, the current group id and true as the owner flag from
     * this adapter.
     */
    public interface ReportCallback {
        void sendSurvey(int position, String id, String templateName);

        void assignSurveyToGroup(String surveyId, String groupId, boolean isSurveyOwner);
    }

    /**
     * Count View Holder variables.
     */
    @Override
    public int getCount() {
        // Returns 0 for a null list, so the ListView shows nothing instead of failing.
        return ((surveys == null) ? 0 : surveys.size());
    }

    /**
     * Get the item as per position.
     *
     * @return null.
     */
    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows read from surveys directly.
        return null;
    }

    /**
     * Item Id as per position.
     *
     * @return 0.
     */
    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so item ids cannot tell rows apart.
        return 0;
    }

    /**
     * @param position Position of show the data in list.
     * @param view     Recycled view, if any.
     * @return the row view.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parentView) {
        // Any exception during binding is printed, and the view is returned as far as it got
        // filled.
        try {
            final ViewHolder holder;
            if (view != null) {
                holder = (ViewHolder) view.getTag();
                // Clears the listeners left from this row's previous position before setChecked
                // runs below. Without this, setting the checked state would fire the old listener
                // and change another survey's flag and map entries.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setOnClickListener(null);

            } else {
                // Inflated against the parent without attaching it, so the row keeps its layout
                // parameters; the holder is kept in the tag for later reuse.
                view = inflater.inflate(R.layout.report_list_items, parentView, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // A null name clears the name; a null date leaves the text from the recycled row in
            // place.
            if (surveys.get(position).getSurveyName() != null) {
                holder.nameView.setText(surveys.get(position).getSurveyName());
            } else {
                holder.nameView.setText("");
            }

            // show the assigned date
            if (surveys.get(position).getModifiedOn() != null) {
                holder.dateView.setText(DateUtil.getDateFormat1(surveys.get(position).getModifiedOn()));
            }
            // A survey linked to the group shows checked with a bold name; any other survey shows
            // unchecked with a regular name.
            if (surveys.get(position).isAssociatedWithGroup()) {
                holder.checkBox.setChecked(true);
                holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
            } else {
                holder.checkBox.setChecked(false);
                holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            }

            // Writes the new state back to the survey, so a later rebind of this position shows
            // the same checkbox state and font weight.
            holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                surveys.get(position).setAssociatedWithGroup(isChecked);
                if (isChecked) {
                    try {
                        // Checking records the survey in selectedSurveys and removes it from
                        // uncheckedSurveys at the end, so a survey stays in uncheckedSurveys only
                        // while its last toggle was an uncheck.
                        selectedSurveys.put(surveys.get(position).getSurveyId(), surveys.get(position));
                        holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaBold);
                        // Builds a JSON object with groupId, checkedSurveyId and an empty
                        // unCheckedSurveyId array; each id is wrapped in brackets and parsed, so
                        // id 42 becomes the array [42].
                        JSONObject assignSurveyData = new JSONObject();
                        assignSurveyData.put("groupId", AdminMySurvey.groupId);
                        JSONArray unCheckedSurveyId = new JSONArray("[]");

                        for (Map.Entry pair : selectedSurveys.entrySet()) {
                            ReportListData data = (ReportListData) pair.getValue();
                            assignSurveyData.put("checkedSurveyId", new JSONArray("[" + data.getSurveyId() + "]"));
                        }
                        assignSurveyData.put("unCheckedSurveyId", unCheckedSurveyId);

                        uncheckedSurveys.remove(surveys.get(position).getSurveyId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Unchecking switches to the regular face, builds a similar object whose
                    // unCheckedSurveyId holds this survey's id, and records the survey in
                    // uncheckedSurveys.
                    try {
                        holder.nameView.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
                        JSONObject assignSurveyData = new JSONObject();

                        for (Map.Entry pair : uncheckedSurveys.entrySet()) {
                            ReportListData data = (ReportListData) pair.getValue();
                            assignSurveyData.put("checkedSurveyId", new JSONArray("[" + data.getSurveyId() + "]"));
                        }
                        assignSurveyData.put("groupId", AdminMySurvey.groupId);
                        assignSurveyData.put("unCheckedSurveyId", new JSONArray("[" + surveys.get(position).getSurveyId() + "]"));
                        uncheckedSurveys.put(surveys.get(position).getSurveyId(), surveys.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // open the survey details when the row is tapped
            holder.rowLayout.setOnClickListener(v -> {
                // The detail screen receives the survey id and its submit count as extras and
                // slides in from the left.
                Intent intent = new Intent(activity, SurveyDetailsActivity.class);
                intent.putExtra("surveyId", surveys.get(position).getSurveyId());
                intent.putExtra("surveySyncCollectedCount", surveys.get(position).getSurveySubmitCount());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            });

            // send surveys to select user
            holder.sendView.setOnClickListener(v -> {
                // With no network, only a message is shown and the callback is not called.
                if (!ConnectionUtil.isNetworkAvailable(activity)) {
                    Util.displayMessage(activity.getString(R.string.no_internet_connection), activity);
                } else {
                    callback.sendSurvey(position, surveys.get(position).getSurveyId(), surveys.get(position).getSurveyName());
                }
            });

            // assign the survey to the current group
            holder.arrowView.setOnClickListener(v -> {
                if (!ConnectionUtil.isNetworkAvailable(activity)) {
                    Util.displayMessage(activity.getString(R.string.no_internet_connection), activity);
                } else {
                    // Assigns to the group held in the static AdminMySurvey.groupId and passes
                    // true as the owner flag.
                    callback.assignSurveyToGroup(surveys.get(position).getSurveyId(), AdminMySurvey.groupId, true);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * View Holder class for initialization of views.
     */
    static class ViewHolder {
        public TextView nameView;
        public TextView dateView;
        public CheckBox checkBox;
        private final RelativeLayout rowLayout;
        private final ImageView arrowView;
        private final ImageView sendView;

        /**
         * Finds each child view of report_list_items once; getView then reaches them through the
         * tag.
         */
        public ViewHolder(View view) {
            nameView = view.findViewById(R.id.tv_document_list);
            dateView = view.findViewById(R.id.date_survey);
            checkBox = view.findViewById(R.id.cb_document_slection);
            rowLayout = view.findViewById(R.id.rl_survey_row);
            arrowView = view.findViewById(R.id.iv_arrow);
            sendView = view.findViewById(R.id.iv_send);
        }
    }
}
