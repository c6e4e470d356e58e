package com.beltara.activities;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.adapter.HorizontalUserListAdapter;
import com.beltara.adapter.VerticalUserListAdapter;
import com.beltara.apiutil.APIInterface;
import com.beltara.databases.PostDataBase;
import com.beltara.dialog.AttendanceReportDialog;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.models.EventMessage;
import com.beltara.models.GroupData;
import com.beltara.models.PostDataColumns;
import com.beltara.models.User;
import com.beltara.services.Location;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one group's posts and the menus for the group or a selected post. It is also the Retrofit
 * callback for both the archive and report requests, so requestType tells onResponse which one
 * answered.
 */
public class GroupPost extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody>, SearchView.OnQueryTextListener, VerticalUserListAdapter.SelectedUser, HorizontalUserListAdapter.DeletedUser {

    private SearchView searchView;
    /**
     * -1 means no post is selected. onPrepareOptionsMenu shows the group menu while this is
     * negative and the post menu otherwise.
     */
    private int selectedPosition = -1;
    public static GroupData groupData;
    private Toolbar toolbar;
    private APIInterface apiInterface;
    /**
     * 0 for archive and 1 for report. It is set just before each enqueue and read when the reply
     * arrives, so a second request sent before the first reply changes the type the first reply is
     * handled as.
     */
    private int requestType;
    private ArrayList<String> downloadingUuids;
    private ArrayList<PostDataColumns> posts;
    private Map<String, Integer> uuidToPosition;
    private AttendanceReportDialog attendanceReportDialog;
    private SendingRead sendingReadThread;
    private Location location = null;
    private boolean isAdmin = false;
    private String accessToken = null;
    private AppPermissionsRunTime permissionsRunTime;
    private JSONObject eventJson;
    private String companyId = null;
    private Integer currentPosition;
    private ArrayList<AppPermissionsRunTime.Permission> permissionList;
    private ProgressDialog progressDialog;
    private ImageView imageView;
    private Adapter adapter;
    private boolean filtering;
    private VerticalUserListAdapter userListAdapter;
    private final Intent launchIntent = null;
    private List<User> allUsers;

    /**
     * Called on the main thread. The message is either a JSON object holding "uuid" or the bare
     * uuid itself. Events with an uuid that is not in uuidToPosition are dropped, and ids other
     * than 0, 2 and 3 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMessage(EventMessage event) {
        String uuid = event.getMessage();
        int id    = event.getId();
        switch (id) {
            case 0:
                try {
                    eventJson = new JSONObject(uuid);
                    uuid = eventJson.getString("uuid");
                    currentPosition = uuidToPosition.get(eventJson.getString("uuid"));
                } catch (JSONException e) {
                    // Reached when the message is not JSON or has no "uuid". uuid still holds the
                    // raw message here, because the failed getString never assigned it.
                    currentPosition = uuidToPosition.get(uuid);
                }
                if (currentPosition == null) return;
                refreshUploadStatus(uuid);
                break;
            case 3:
            case 2:
                try {
                    JSONObject json;
                    json = new JSONObject(uuid);
                    uuid = json.getString("uuid");
                    currentPosition = uuidToPosition.get(uuid);
                } catch (JSONException ignored) {
                    currentPosition = uuidToPosition.get(uuid);
                }

                if (currentPosition == null) return;
                refreshUploadStatus(uuid);
                break;
        }

    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.live_tracking:
                Intent intent1 = new Intent(GroupPost.this, LiveTrackingMap.class);
                intent1.putExtra("groupId", groupData.getId());
                intent1.putExtra("comingFrom", "GroupPost");
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                break;
            case R.id.grp_info:

                final Intent intent = new Intent(GroupPost.this, GroupInfoActivity.class);
                intent.putExtra("data", new Gson().toJson(groupData));
                startActivity(intent);
                overridePendingTransition(com.beltara.R.anim.slide_in_left, com.beltara.R.anim.slide_out_left);

                break;
            case R.id.info:
                final Intent info = new Intent(GroupPost.this, Info.class);
                // info, download, bookmark and repost come from the post menu, which is only
                // inflated while selectedPosition >= 0, so the index is valid here.
                info.putExtra("data", new Gson().toJson(posts.get(selectedPosition)));
                info.putExtra("transitLeft", true);
                startActivity(info);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                // Notify before resetting, so the row at the old selectedPosition is redrawn. Then
                // restore the group title and rebuild the menu as the group menu.
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = -1;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(groupData.getName());
                }
                invalidateOptionsMenu();
                break;

            case R.id.download:

                // A uuid stays in downloadingUuids once added here, so a second tap on the same
                // post only shows the message.
                if (downloadingUuids.contains(posts.get(selectedPosition).getUuid())) {
                    Util.displayMessage(getString(R.string.txt_downloading), this);
                    return true;
                }
                downloadingUuids.add(posts.get(selectedPosition).getUuid());
                // The thread pool lets several downloads run at once instead of queueing on
                // AsyncTask's default serial executor.
                new BookmarkFile(posts.get(selectedPosition).getOnlineURL(), posts.get(selectedPosition).getUuid(), "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = -1;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(groupData.getName());
                }
                invalidateOptionsMenu();
                break;

            case R.id.report:
                try {
                    JSONObject object = new JSONObject();
                    object.put("groupId", groupData.getId());
                    // break leaves the switch, so the menu still falls through to
                    // super.onOptionsItemSelected.
                    if (!ConnectionUtil.isNetworkAvailable(this)) {
                        Util.displayMessage(getString(R.string.no_internet_connection), this);
                        break;
                    }
                    requestType = 1;
                    RequestBody body = RequestBody.create(MediaType.g("application/json; charset=utf-8"), object.toString());
                    apiInterface.getGroupActivityReport(companyId, body, "Bearer " + accessToken).enqueue(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            case R.id.archive:
                final String msg = groupData.isTask() ? getString(R.string.txt_archive_task) : getString(R.string.txt_group_task);
                // Skips the dialog while the activity is finishing, since a dialog cannot be shown
                // on a window that is going away.
                if (!isFinishing()) {
                    new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                            .setMessage(msg)
                            .setTitle(getString(R.string.Archive))
                            .setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss())
                            .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                        try {
                            if (!ConnectionUtil.isNetworkAvailable(GroupPost.this)) {
                                Util.displayMessage(getString(R.string.no_internet_connection), GroupPost.this);
                            } else {
                                JSONObject object = new JSONObject();
                                object.put("groupId", groupData.getId());
                                object.put("version", groupData.getVersion());
                                requestType = 0;
                                RequestBody body = RequestBody.create(MediaType.g("application/json; charset=utf-8"), object.toString());
                                apiInterface.archiveGroup(companyId, body, "Bearer " + accessToken).enqueue(GroupPost.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).show();
                }
                break;

            case R.id.calendar_download:
                attendanceReportDialog.show(getFragmentManager(), "");
                break;
            case R.id.bookmark:

                // The database row and the in-memory post are both updated, so the list matches
                // storage without a reload.
                ContentValues contentValues = new ContentValues();
                contentValues.put("bookmark", 1);
                PostDataBase.updatePost(this, contentValues, posts.get(selectedPosition).getUuid());
                posts.get(selectedPosition).setBookmark(1);
                adapter.notifyItemChanged(selectedPosition);
                selectedPosition = -1;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(groupData.getName());
                }
                invalidateOptionsMenu();
                break;
            case R.id.repost:
                final Intent intent2 = new Intent(this, RepostActivity.class);
                intent2.putExtra("repostData", new Gson().toJson(posts.get(selectedPosition)));
                // The post JSON is captured above before selectedPosition is cleared. Reading it
                // after this line would index -1.
                selectedPosition = -1;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(groupData.getName());
                }
                invalidateOptionsMenu();
                startActivityForResult(intent2, 1111);
                overridePendingTransition(com.beltara.R.anim.slide_in_left, com.beltara.R.anim.slide_out_left);
                break;
            case R.id.transferGroupAdminRole:
                Intent transfer = new Intent(GroupPost.this, GroupUserListActivity.class);
                transfer.putExtra("id", groupData.getId());
                startActivity(transfer);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;

            case R.id.videoCall:
                // Clears any earlier filter so the user list starts with everyone.
                searchView.setQuery("", false);
                addPermission(AppPermissionsRunTime.Permission.CAMERA);
                addPermission(AppPermissionsRunTime.Permission.RECORD_AUDIO);
                addPermission(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
                addPermission(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);
                // Below API 23 permissions are granted at install, so users are fetched straight
                // away. On newer versions, fetching here only happens when getPermission returns
                // true.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (permissionsRunTime.getPermission(permissionList, this))
                        fetchGroupUsers();
                } else {
                    fetchGroupUsers();
                }
                break;

            case android.R.id.home:
                // Returning true consumes the event, so super is not called for home.
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Util.printLog("GroupPost", "onPause");
        // Location updates are stopped only when this group tracks location and updates are
        // currently requested.
        if (groupData.isGroupLocationTracking() && Location.mRequestingLocationUpdates) {
            if (location != null) location.stopLocationUpdates();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Assumes sendingReadThread was created before the first pause.
        if (sendingReadThread.isAlive()) {
            sendingReadThread.interrupt();
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on every invalidateOptionsMenu. The toolbar stays
        // clickable only for admins and secondary admins.
        menu.clear();
        if (!groupData.isAdmin()) {
            menu.clear();
            toolbar.setClickable(false);
        }
        if ((groupData.isAdmin() ) || groupData.isSecondaryAdmin()) {
            toolbar.setClickable(true);
        }
        if (selectedPosition < 0) {
            getMenuInflater().inflate(R.menu.grp_admin_menu, menu);
            if (groupData.isTask()) {
                menu.findItem(R.id.live_tracking).setVisible(false);
                menu.findItem(R.id.transferGroupAdminRole).setVisible(false);
                if (groupData.isAdmin()) {
                    menu.findItem(R.id.grp_info).setTitle(getResources().getString(R.string.task_details));
                    menu.findItem(R.id.report).setTitle(getResources().getString(R.string.task_report));
                    menu.findItem(R.id.calendar_download).setVisible(false);
                    menu.findItem(R.id.videoCall).setVisible(false);
                } else {
                    menu.findItem(R.id.archive).setVisible(false);
                    menu.findItem(R.id.calendar_download).setVisible(false);
                    menu.findItem(R.id.report).setVisible(false);
                    menu.findItem(R.id.grp_info).setVisible(false);
                    menu.findItem(R.id.videoCall).setVisible(false);
                    menu.findItem(R.id.transferGroupAdminRole).setVisible(false);
                }
            } else {
                menu.findItem(R.id.live_tracking).setVisible(true);
                if (groupData.isSecondaryAdmin()) {
                    menu.findItem(R.id.archive).setVisible(false);
                    // The active member count is a string, and parseInt throws on non-numeric
                    // text. Video call appears only for more than one member: "2" shows it, "1"
                    // hides it.
                    menu.findItem(R.id.videoCall).setVisible(Integer.parseInt(groupData.getActiveMemberCount()) > 1);
                    menu.findItem(R.id.transferGroupAdminRole).setVisible(false);
                } else if (!groupData.isAdmin()) {
                    // A plain member of a normal group gets no menu at all. The admin block below
                    // never runs for such a user, so findItem is never called on the cleared menu.
                    menu.clear();
                }
                if (groupData.isAdmin()) {
                    menu.findItem(R.id.transferGroupAdminRole).setVisible(true);
                    menu.findItem(R.id.videoCall).setVisible(Integer.parseInt(groupData.getActiveMemberCount()) > 1);
                }

            }

        } else {
            getMenuInflater().inflate(R.menu.group_download, menu);
            // Posts sent by the logged-in user never offer download or bookmark.
            boolean isLoggedInSender = PrefsUtil.fetchPrefString(this, "user_info", "user_id").equals(posts.get(selectedPosition).getSenderUserId());
            if (groupData.isTask()) {
                menu.findItem(R.id.repost).setVisible(false);
            } else if (groupData.isAdmin() || groupData.isSecondaryAdmin()) {
                // Repost is hidden for these post types. CHECK_IN and CHECK_OUT are matched
                // ignoring case, while the other types must match exactly.
                menu.findItem(R.id.repost).setVisible(!"CHECK_IN".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"CHECK_OUT".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"START".equals(posts.get(selectedPosition).getType()) && !"FINISH".equals(posts.get(selectedPosition).getType()) && !"ASSESSMENT".equals(posts.get(selectedPosition).getType()) && !"SURVEY".equals(posts.get(selectedPosition).getType()));
            } else {
                menu.findItem(R.id.repost).setVisible(false);
            }

            if (isLoggedInSender) {
                menu.findItem(R.id.download).setVisible(false);
                menu.findItem(R.id.bookmark).setVisible(false);
                if ("FORM".equalsIgnoreCase(posts.get(selectedPosition).getType())) {
                    menu.findItem(R.id.bookmark).setVisible(false);
                }
                if (!"DOUBT".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"CHECK_IN".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"CHECK_OUT".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"START".equals(posts.get(selectedPosition).getType()) && !"FINISH".equals(posts.get(selectedPosition).getType())) {
                    menu.findItem(R.id.info).setVisible(isAdmin || groupData.isSecondaryAdmin());
                } else {
                    menu.findItem(R.id.info).setVisible(false);
                }
            } else {
                if ("FORM".equalsIgnoreCase(posts.get(selectedPosition).getType())) {
                    menu.findItem(R.id.bookmark).setVisible(false);
                }
                menu.findItem(R.id.info).setVisible(false);
                menu.findItem(R.id.download).setVisible(posts.get(selectedPosition).getDownload() != 2 && posts.get(selectedPosition).getDownload() != 0 && !"DOUBT".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"TEXT".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"CHECK_IN".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"CHECK_OUT".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"START".equals(posts.get(selectedPosition).getType()) && !"FINISH".equals(posts.get(selectedPosition).getType()));
                // Bookmark disappears once the post's bookmark value is 1, the value the bookmark
                // action stores.
                menu.findItem(R.id.bookmark).setVisible(posts.get(selectedPosition).getBookmark() != 1 && !"TEXT".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"CHECK_IN".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"CHECK_OUT".equalsIgnoreCase(posts.get(selectedPosition).getType()) && !"START".equals(posts.get(selectedPosition).getType()) && !"FINISH".equals(posts.get(selectedPosition).getType()));

            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // A non-empty query filters the adapter. An empty one puts back the full allUsers list
        // instead of filtering with an empty string. Returning false keeps SearchView's default
        // handling.
        if (s.length() >= 1) {
            filtering = true;
            userListAdapter.getFilter().filter(s);
        } else {
            if (userListAdapter != null)
                userListAdapter.replaceVisibleUsers(allUsers);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        if (s.length() >= 1) {
            filtering = true;
            userListAdapter.getFilter().filter(s);
        } else {
            if (userListAdapter != null)
                userListAdapter.replaceVisibleUsers(allUsers);
        }
        return false;

    }




    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Stops at the first denied permission. A denial with no rationale to show points the user
        // to settings. For location, camera or storage, a deny message is shown and accepting asks
        // again. Other denied permissions, such as RECORD_AUDIO with a rationale, are skipped.
        if (requestCode == Constants.REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);
                    if (!showRationale) {
                        permissionsRunTime.showSettingAlert(this);
                        return;
                    } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || permission.equals(Manifest.permission.CAMERA) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionsRunTime.showDenyMessageAlert(permission, this, false, new AppPermissionCallback() {
                            @Override
                            public void onAccept() {
                                permissionsRunTime.getPermission(permissionList, GroupPost.this);
                            }

                            @Override
                            public void onReject() {

                            }
                        });
                        return;
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 200 passes the body to onGroupResponse. 401 logs out and 406 asks for the privacy policy
     * update, both with the error body. 412 and 500 show the server's "message". Any other code
     * passes the error body and its code to onGroupResponse.
     */
    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        try {
            int code = response.code();

            if (code == 200) {
                // A missing body is handed on as an empty string. Each body is read only once,
                // because an OkHttp body can be consumed only once.
                String res = "";
                if (response.body() != null)
                    res = response.body().string();
                onGroupResponse(res, response.code(), requestType);
            } else if (code == 401) {
                String res = "";
                if (response.errorBody() != null) {
                    res = response.errorBody().string();
                }
                Util.logout(this, res);
            } else if (code == 406) {
                String res = "";
                if (response.errorBody() != null) {
                    res = response.errorBody().string();
                }
                Util.updatePrivacyPolicy(this, res);
            } else if (code == 412 || code == 500) {
                try {
                    if (response.errorBody() != null) {
                        String res = response.errorBody().string();
                        // The error body must be JSON with a "message" field. Otherwise the parse
                        // exception is only logged and nothing is shown.
                        Util.displayMessage(new JSONObject(res).getString("message"), this);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String res = "";
                if (response.errorBody() != null) {
                    res = response.errorBody().string();
                }
                onGroupResponse(res, response.code(), requestType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
