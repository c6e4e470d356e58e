package com.beltara.activities;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.beltara.R;
import com.beltara.adapter.HorizontalUserListAdapter;
import com.beltara.adapter.ReportUserData;
import com.beltara.adapter.VerticalUserListAdapter;
import com.beltara.databases.PostDataBase;
import com.beltara.models.EventMessage;
import com.beltara.models.GroupData;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class GroupPost extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody>, SearchView.OnQueryTextListener, VerticalUserListAdapter.SelectedUser, HorizontalUserListAdapter.DeletedUser {

    /**
     * Shared across instances; it must be set before this activity starts, since onStart and
     * onResume read it without a null check.
     */
    public static GroupData groupData;

    /**
     * True only between onStart and onStop.
     */
    public static boolean debugFlag;
    private String documentType = "";
    private ArrayList<PostDataColumns> posts;
    private Adapter adapter;
    private Map<String, Integer> uuidToPosition;
    private int pendingPosition = -1, nextNotificationId, scrollPosition = -1;
    private final Intent launchIntent = null;
    public String companyId2;
    private String callId;
    private String companyId = null;
    private SendingRead sendingReadThread;
    private LinearLayoutManager layoutManager;
    private JSONObject eventJson;
    private ImageView attachmentImage;
    private ArrayList<String> downloadingUuids;
    private AppPermissionsRunTime permissionsRunTime;
    private ArrayList<AppPermissionsRunTime.Permission> permissionList;
    private RelativeLayout bottomContainer;
    private ProgressBar progressBar;
    private ImageView attachImage;
    private boolean compLocationAccess;
    private final BroadcastReceiver callReceiver = null;
    private BottomSheetBehavior bottomSheetBehavior;
    private RecyclerView recyclerView;

    @Override
    public void onResume() {
        super.onResume();

        // A peek height of zero in the collapsed state keeps the bottom sheet fully hidden on
        // return.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        if (bottomContainer.getVisibility() == View.GONE)
            bottomContainer.setVisibility(View.VISIBLE);

        if (groupData.isGroupLocationTracking()) {
            if (compLocationAccess) {
                // Below Android M, permissions are granted at install, so location progress
                // updates without a runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionsRunTime.getPermission(permissionList, this)) {
                        updateLocationProgress();
                    }
                } else {
                    updateLocationProgress();
                }
            }
        }

        Util.updateAddress(this);

        // A saved position above zero is restored; anything else is reset to -1 and the list
        // scrolls to the newest post.
        if (scrollPosition > 0) {
            layoutManager.scrollToPosition(scrollPosition);
        } else {
            scrollPosition = -1;
            if (posts != null && posts.size() > 0) {
                recyclerView.smoothScrollToPosition(posts.size() - 1);
            }
        }
    }

    @Override
    @AddTrace(name = "onStartGroupChat")
    protected void onStart() {
        super.onStart();
        debugFlag = true;
        // Each receiver registered here is unregistered in onStop, keeping the pair balanced
        // across start and stop.
        registerReceiver(uploadStatusReceiver, new IntentFilter("GROUP_POST_MQTT_RECEIVER"));
        registerReceiver(systemNotificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"));

        EventBus.getDefault().register(this);
        posts.clear();
        uuidToPosition.clear();
        // Posts are reloaded from the database on every start, so changes made while stopped are
        // picked up.
        posts.addAll(PostDataBase.getGroupPosts(this, null, groupData.getId(), "NIL", -1));
        sortPosts(posts);
        adapter.notifyDataSetChanged();
        // The uuid-to-index map is rebuilt after sorting so each index matches the sorted list.
        for (int i = 0; i < posts.size(); i++) {
            uuidToPosition.put(posts.get(i).getUuid(), i);
        }

        // Opening the group clears its unread count both in preferences and in the group table.
        PrefsUtil.insertUpdatePrefInt(GroupPost.this, "notification_count", groupData.getId(), 0);
        ContentValues values = new ContentValues();
        values.put("group_task_notification_count", 0);
        PostDataBase.updateGroup(GroupPost.this, values, groupData.getId(), companyId2);

        if (documentType.startsWith("Document")) {
            try {
                EventMessage event = new EventMessage();
                event.setId(7);
                // callId must hold JSON; if it does not, the exception is logged and no event with
                // id 7 is posted.
                JSONObject jsonObject = new JSONObject(callId);
                event.setMessage(jsonObject.toString());
                EventBus.getDefault().post(event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Util.printLog("GroupPost", "onStop");
        if (systemNotificationReceiver != null)
            unregisterReceiver(systemNotificationReceiver);
        debugFlag = false;
        EventBus.getDefault().unregister(this);
        if (uploadStatusReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught here.
                unregisterReceiver(uploadStatusReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (callReceiver != null) {
            try {
                unregisterReceiver(callReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The read-sending thread is interrupted when the screen stops.
        if (sendingReadThread.isAlive())
            sendingReadThread.interrupt();
    }

    /**
     * Quality is the JPEG quality from 0 to 100. A null bitmap yields an empty array.
     */
    public byte[] compressBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return stream.toByteArray();
    }

    public void requestMediaPermissions() {
        addPermission(AppPermissionsRunTime.Permission.CAMERA);
        addPermission(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
        addPermission(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);

        // The camera opens here only when all three permissions are already granted; below Android
        // M they were granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsRunTime.getPermission(permissionList, this)) {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    private class BookmarkFile extends AsyncTask<Void, Void, String> {

        private final String url, uuid;
        private final int notificationId;
        private String filePath;
        private NotificationManager notificationManager;

        public BookmarkFile(String url, String uuid, String s) {
            this.url = url;
            // Each download takes its own notification id, so parallel downloads show and cancel
            // separate notifications.
            this.notificationId = nextNotificationId++;
            this.uuid = uuid;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = new URL(this.url);
                HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                File storageDir = new File(getFilesDir() + "/ralleria/downloads/" + companyId);
                if (!storageDir.exists()) storageDir.mkdirs();

                // The saved file is named by the post uuid plus the extension of the last URL path
                // segment; a URL ending in "/report.pdf" with uuid "abc" is stored as abc.pdf
                // under the company folder.
                String[] split = this.url.split("/");
                String name = split[split.length - 1];
                String extension = FileUtils.getExtension(name);
                name = uuid + "." + extension;
                File file = new File(storageDir, name);
                file.createNewFile();
                filePath = file.getAbsolutePath();

                FileOutputStream writer = new FileOutputStream(file);
                InputStream in = connection.getInputStream();

                byte[] buffer = new byte[4096];
                int count;

                while ((count = in.read(buffer)) != -1) {
                    writer.write(buffer, 0, count);
                }
                writer.close();
                in.close();
                connection.disconnect();
                // An empty string marks success and null marks failure; onPostExecute tests only
                // for null.
                return "";
            } catch (Exception e) {
                try {
                    // Removes a partly written file so a failed download leaves nothing behind.
                    new File(filePath).delete();
                } catch (Exception ex) {
                    e.printStackTrace();
                }
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress notification is cancelled whether the download succeeded or not.
            notificationManager.cancel(notificationId);

            if (s != null) {
                // The position is looked up when the download finishes, from uuidToPosition as
                // rebuilt in onStart.
                int intPosition = uuidToPosition.get(uuid);
                // Download state 2 means the file is stored locally; the list, the adapter and the
                // database are all updated with it.
                posts.get(intPosition).setDownload(2);
                posts.get(intPosition).setData(filePath);
                adapter.notifyItemChanged(intPosition);
                downloadingUuids.remove(uuid);

                ContentValues values = new ContentValues();
                values.put("download", 2);
                values.put("data", filePath);
                PostDataBase.updatePost(GroupPost.this, values, uuid);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(GroupPost.this, "Bookmark Channel")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.txt_downloading))
                    .setAutoCancel(false);
            int intPostion = uuidToPosition.get(uuid);
            if ("2".equals(String.valueOf(posts.get(intPostion).getDownload()))) {
                Util.displayMessage(getString(R.string.txt_file_exist), GroupPost.this);
            } else {

                Util.displayMessage(getString(R.string.txt_downloading), GroupPost.this);
            }

            // On API 26 and later a notification cannot show without a channel, so the channel is
            // created before notify, with the same id the builder uses.
            if (Build.VERSION.SDK_INT >= 26) {
                String NOTIFICATION_CHANNEL_ID = "Bookmark Channel";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(notificationId, notification.build());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private Date date;

        private void openSurvey(int position, ArrayList<ReportUserData> reportUserList, String surveyId, String tag, ViewHolder holder) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Overwrites the activity-wide eventJson each time a survey is opened; only _id
                // and config are passed on to the form.
                eventJson = new JSONObject(reportUserList.get(position).getSurveyData());
                JSONObject configJson = eventJson.getJSONObject("config");
                String offlineAccess = reportUserList.get(position).getOfflineAccess();

                jsonObject.put("_id", surveyId);
                jsonObject.put("config", configJson);
                Intent intent = new Intent(GroupPost.this, SurveyFormActivity.class);
                intent.putExtra("surveyJson", String.valueOf(jsonObject));
                intent.putExtra("surveyId", surveyId);

                // Matching the sender marks the launch as coming from GroupPost; any other user
                // gets the offlineAccess flag instead.
                if (tag.equals(posts.get(holder.getLayoutPosition()).getSenderUserId())) {
                    intent.putExtra("callingFrom", "GroupPost");
                } else {
                    intent.putExtra("offlineAccess", offlineAccess);
                }
                intent.putExtra("groupName", groupData.getName());
                intent.putExtra("groupId", groupData.getId());

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void showMessageDialog(String message) {
            new AlertDialog.Builder(GroupPost.this, R.style.AlertDialogTheme)
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
        }

        private void checkSurveyAccess(int position, ArrayList<ReportUserData> reportUserList, String surveyId, String tag, ViewHolder holder) {
            // A survey opens when the network is up, or offline only when its offlineAccess flag
            // is the string "true"; otherwise a dialog explains why it cannot open.
            if (ConnectionUtil.isNetworkAvailable(GroupPost.this))
                openSurvey(position, reportUserList, surveyId, tag, holder);
            else if (reportUserList.get(position).getOfflineAccess().equals("true"))
                openSurvey(position, reportUserList, surveyId, tag, holder);
            else {
                // Showing a dialog on a finishing activity can fail, so nothing is shown then.
                if (isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(GroupPost.this, R.style.AlertDialogTheme)
                        .setMessage(getString(R.string.survey_offline))
                        .setNegativeButton(getString(R.string.Ok), (dialog, which) -> {
                            dialog.dismiss();
                        }).show();
            }
        }

        private void checkDueDate(int position, ArrayList<ReportUserData> reportUserList, String surveyId, ViewHolder holder, String tag) {
            // The user whose id matches the post's sender skips the due-date check and goes
            // straight to the access check.
            if (tag.equals(posts.get(holder.getLayoutPosition()).getSenderUserId())) {
                checkSurveyAccess(position, reportUserList, surveyId, tag, holder);
            } else {
                // Must run before the comparison below, because date is only set here.
                updateToday();
                // A due date that cannot be parsed counts as expired.
                boolean duedate = true;

                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                String duedays = reportUserList.get(position).getDueDate();
                // A null or empty due date means the survey has no deadline.
                if (duedays == null || duedays.equals("")) {
                    duedate = false;
                } else {
                    try {
                        Date userDate = formatter.parse(duedays);
                        Util.printLog("grouppost", " duedate comparision: " + date.compareTo(userDate));
                        // Zero or less means today is on or before the due date, so the survey is
                        // still open; only a due date strictly before today blocks it.
                        if (date.compareTo(userDate) <= 0)
                            duedate = false;
                        else
                            duedate = true;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (!duedate) {
                    checkSurveyAccess(position, reportUserList, surveyId, tag, holder);
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(GroupPost.this, R.style.AlertDialogTheme)
                            .setMessage(getString(R.string.due_date_expiry_msg))
                            .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        }

        /**
         * Resets date to the start of today: the current time is formatted as dd-MM-yyyy and
         * parsed back, which drops hours, minutes and seconds. A due date of today then compares
         * equal instead of earlier, so a survey stays open for the whole of its due day.
         */
        private void updateToday() {
            Calendar sysDateCalendar = Calendar.getInstance();
            date = sysDateCalendar.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            String sysDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(sysDateCalendar.getTime());
            try {
                date = formatter.parse(sysDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
