/*
 * Shows each SurveyUserData entry as a list row with its name, creation date and creator, plus a
 * download icon. Tapping a row runs three gates in order: a network or offline-access check, a
 * due-date check against the survey's createdOn, then another network or offline check, before
 * SurveyFormActivity opens with extras from the row and from the static SharedSurvey fields. The
 * hosting fragment type, the SharedSurvey admin flags and the "enable_hierarchy" preference decide
 * whether the icon shows and what hierarchyAccess is. getView writes hierarchyAccess and the
 * download click reads it, so the click's default depends on the last row bound. A download tap
 * while online goes to the SurveyListUserCallback.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.activities.SurveyFormActivity;
import com.beltara.fragments.MySurvey;
import com.beltara.fragments.SharedSurvey;
import com.beltara.models.SurveyUserData;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ServeyListUserAdapter extends BaseAdapter {

    /**
     * Callers fill this list in place; getCount and getView read it on every call rather than
     * keeping a copy.
     */
    public ArrayList<SurveyUserData> surveyList;
    private Activity activity;
    private Context context;
    private LayoutInflater inflater;
    /**
     * hierarchyAccess starts true, and getView only rewrites it for SharedSurvey hosts.
     * dueDatePassed is only meaningful inside checkDueDateAndOpen.
     */
    private boolean dueDatePassed, hierarchyAccess = true;
    private Date dueDate, currentDate;
    private Fragment fragment;
    private String createdOn, currentDateString;
    private SurveyListUserCallback callback;

    public ServeyListUserAdapter(Activity activity, Context context, Fragment fragment, SurveyListUserCallback callBacks) {
        this.activity = activity;
        this.context = context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);
        callback = callBacks;
        surveyList = new ArrayList<>();
    }

    public interface SurveyListUserCallback {

        public void onDownloadSurvey(int position, String groupId, boolean hierarchyAccess);
    }

    /**
     * Drops the time of day from currentDate by formatting today as dd-MM-yyyy and parsing it
     * back, so that it compares cleanly with date-only values. For example, 14:30 today becomes
     * 00:00 today. If the parse fails, currentDate keeps its full time.
     */
    private void refreshCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        currentDate = calendar.getTime();
        SimpleDateFormat simpleDateFormatWithOutTime = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        currentDateString = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.getTime());

        //parse current date without time
        try {
            currentDate = simpleDateFormatWithOutTime.parse(currentDateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * groupId and groupName come from static SharedSurvey fields, so every row sends the same
     * group; the other extras come from the tapped row.
     */
    private void openSurvey(int position) {
        Intent intent = new Intent(activity, SurveyFormActivity.class);
        intent.putExtra("surveyJson", surveyList.get(position).getSurveyJson());
        intent.putExtra("surveyId", surveyList.get(position).getSurveyId());
        intent.putExtra("groupId", SharedSurvey.groupId);
        intent.putExtra("groupName", SharedSurvey.groupName);
        intent.putExtra("offlineAccess", surveyList.get(position).getOfflineAccess());
        activity.startActivity(intent);
    }

    /**
     * createdOn must be dd-MM-yyyy. If createdOn is today, compareTo gives 0 and the survey opens.
     * If createdOn is yesterday, compareTo gives 1 and the expiry dialog shows. A null or empty
     * createdOn counts as not expired.
     */
    private void checkDueDateAndOpen(final int position) {
        refreshCurrentDate();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        createdOn = surveyList.get(position).getCreatedOn();

        // Starts true, so a createdOn that fails to parse skips the branch below and ends in the
        // expiry dialog.
        dueDatePassed = true;
        if (createdOn != null && !createdOn.equals("")) {
            try {
                dueDate = sdf.parse(createdOn);
                Util.printLog("surveylistuseradapter", " duedate comparision: " + currentDate.compareTo(dueDate));
                // A result of zero or less means today falls on or before the parsed date.
                if (currentDate.compareTo(dueDate) <= 0) {
                    dueDatePassed = false;
                } else {
                    dueDatePassed = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();

            }

        } else {
            dueDatePassed = false;

        }


        if (!dueDatePassed) {
            checkOfflineAndOpen(position);
        } else {
            // The dialog cannot be cancelled, so only OK closes it.
            new AlertDialog.Builder(context, R.style.AlertDialogTheme).setMessage(context.getString(R.string.due_date_expiry_msg)).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();

        }
    }

    /**
     * When online, the survey always opens. When offline, it opens only if offlineAccess is
     * exactly "true" (case-sensitive), so that value must be non-null here.
     */
    private void checkOfflineAndOpen(int position) {
        if (ConnectionUtil.isNetworkAvailable(activity)) {
            openSurvey(position);
        } else {
            if (surveyList.get(position).getOfflineAccess().equals("true")) {
                openSurvey(position);
            } else {
                new AlertDialog.Builder(activity, R.style.AlertDialogTheme).
                        setMessage(activity.getString(R.string.survey_offline)).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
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
            // A recycled row already carries its ViewHolder in its tag, so the views are not
            // looked up again.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.servey_user_adapter, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            //my survey
            if (fragment instanceof MySurvey) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.createdBy.setVisibility(View.GONE);

            }


            if (SharedSurvey.isAdmin || SharedSurvey.isSecondaryAdmin) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
            }
            // For SharedSurvey, if "enable_hierarchy" is "true" (any case), the icon shows for
            // everyone and hierarchyAccess equals the admin status. Otherwise only admins see the
            // icon and get true, and a non-admin leaves the field as it was.
            if (fragment instanceof SharedSurvey) {
                boolean enableHierarchy = "true".equalsIgnoreCase(PrefsUtil.fetchPrefString(context, "user_info", "enable_hierarchy"));
                if (enableHierarchy) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    if (SharedSurvey.isAdmin || SharedSurvey.isSecondaryAdmin) {
                        hierarchyAccess = true;
                    } else {
                        hierarchyAccess = false;
                    }
                } else {
                    if (SharedSurvey.isAdmin || SharedSurvey.isSecondaryAdmin) {
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        hierarchyAccess = true;
                    } else {
                        holder.downloadIcon.setVisibility(View.GONE);
                    }
                }
            }

            // With a null name, both texts are cleared. Otherwise the subtitle joins the formatted
            // createdOn, the "by1" string and the creator.
            if (surveyList.get(position).getSurveyName() != null) {
                holder.surveyName.setText(surveyList.get(position).getSurveyName());
                holder.createdBy.setText(DateUtil.getDateFormat1(surveyList.get(position).getCreatedOn()) + " " + context.getString(R.string.by1) + " " + surveyList.get(position).getCreatedBy());

            } else {
                holder.surveyName.setText("");
                holder.createdBy.setText("");
            }
            // The lambda captures this row's position. While offline, only rows with offlineAccess
            // "true" go on to the due-date check.
            convertView.setOnClickListener(view -> {
                if (ConnectionUtil.isNetworkAvailable(activity)) {
                    checkDueDateAndOpen(position);
                } else {
                    if (surveyList.get(position).getOfflineAccess().equals("true")) {
                        checkDueDateAndOpen(position);
                    } else {
                        new AlertDialog.Builder(activity, R.style.AlertDialogTheme).
                                setMessage(activity.getString(R.string.survey_offline)).setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            });
            // While offline, only the no-internet message shows. While online, the access flag is
            // worked out again at click time by the same rules getView uses.
            holder.downloadIcon.setOnClickListener(view -> {
                if (!ConnectionUtil.isNetworkAvailable(context)) {
                    Util.displayMessage(activity.getString(R.string.no_internet_connection), activity);
                } else {
                    // A local copy, so that a click never changes the shared field.
                    boolean hierarchyAccess = this.hierarchyAccess;
                    if (fragment instanceof SharedSurvey) {
                        boolean enableHierarchy = "true".equalsIgnoreCase(PrefsUtil.fetchPrefString(context, "user_info", "enable_hierarchy"));
                        if (enableHierarchy) {

                            if (SharedSurvey.isAdmin || SharedSurvey.isSecondaryAdmin) {
                                hierarchyAccess = true;
                            } else {
                                hierarchyAccess = false;
                            }
                        } else {
                            if (SharedSurvey.isAdmin || SharedSurvey.isSecondaryAdmin) {
                                hierarchyAccess = true;
                            }
                        }
                    }
                    callback.onDownloadSurvey(position, SharedSurvey.groupId, hierarchyAccess);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Holds the three views of an inflated row so that each is looked up only once.
     */
    class ViewHolder {
        public TextView surveyName, createdBy;
        public ImageView downloadIcon;

        public ViewHolder(View convertView) {
            surveyName = convertView.findViewById(R.id.tv_survey_list_user);
            createdBy = convertView.findViewById(R.id.createdBy);
            downloadIcon = convertView.findViewById(R.id.downloadSurvey);

        }


    }
}
