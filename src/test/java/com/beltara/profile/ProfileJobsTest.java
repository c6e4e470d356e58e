/*
 * Robolectric tests of the profile features. Each test first signs in a new mobile number, which
 * gives a team whose admin is that user. Screens are opened from ProfileActivity or the home
 * screen through Steps, driven by clicks and dialog buttons, and checked through the next started
 * activity and through backend calls such as user info, profile detail and the participant list.
 * The camera and the address book are simulated: cameraInstalled registers an app that resolves
 * the capture intent, photoTaken writes a JPEG where the screen expects one, and PhoneContacts
 * serves a single contact row. Native graphics mode is set so that Bitmap creation and JPEG
 * compression do real work.
 */
package com.beltara.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.beltara.Compressor.FileUtil;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.ActiveUserListActivity;
import com.beltara.activities.ActivityEditProfilePhoto;
import com.beltara.activities.ActivityFaceRecognition;
import com.beltara.activities.ActivityFaceRecognitionSuccess;
import com.beltara.activities.AddManually;
import com.beltara.activities.AddUserMultiOption;
import com.beltara.activities.AllUsersActivity;
import com.beltara.activities.CreateGroup;
import com.beltara.activities.DashboardBookmarkActivity;
import com.beltara.activities.HelpWebViewActivity;
import com.beltara.activities.IndividualChat;
import com.beltara.activities.InviteUser;
import com.beltara.activities.EditPreviewContact;
import com.beltara.activities.PreviewContact;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import com.beltara.activities.ProfileActivity;
import com.beltara.activities.SecuritySettingsActivity;
import com.beltara.databases.PostDataBase;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.SessionManager;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The profile jobs, each from the home screen of a signed-in team admin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set anew for each test by signIn, and used to build the expected texts, emails and file
     * paths.
     */
    private String mobile, companyId;

    @Before
    public void signIn() throws Exception {
        // Host is pointed at its endpoints before signing in, so the sign-in and all later calls
        // use them.
        Host.pointAtStandIns();
        mobile = Host.newMobile();
        companyId = Host.signIn(mobile);
    }

    /**
     * Reads the signed-in user's id from the user_info preferences, so it follows a later sign-in
     * such as the one in the restore test.
     */
    private String userId() { return PrefsUtil.fetchPrefString(app, "user_info", "user_id"); }

    @Test
    public void profileHubShowsTheUserAndOpensItsEntries() throws Exception {
        ProfileActivity p = Steps.profile();
        String texts = Host.texts(p);
        // Host.texts puts each text in brackets, so "[User <mobile>]" matches the whole user name;
        // the last check only needs some text ending in the mobile number.
        assertTrue(texts, texts.contains("[User " + mobile + "]") && texts.contains("[Team " + mobile + "]") && texts.contains(mobile + "]"));
        // These entries are shown because the signed-in user is the team admin.
        assertEquals("admin entries", View.VISIBLE, p.findViewById(R.id.tv_archive_team).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.container_role_transfer).getVisibility());
        // entries and screens are parallel arrays: clicking entries[i] must start the activity
        // named screens[i].
        int[] entries = {R.id.tv_changeNumber, R.id.tv_privacy, R.id.tv_setting, R.id.tv_download_bookmark, R.id.tv_help,
                R.id.iv_edit_pic_photos_profile, R.id.img_update_address};
        String[] screens = {"ChangeNumberMsgActivity", "PrivacyPolicyActivity", "SecuritySettingsActivity", "DashboardBookmarkActivity",
                "HelpWebViewActivity", "ActivityEditProfilePhoto", "AddUserMultiOption"};
        for (int i = 0; i < entries.length; i++) {
            p.findViewById(entries[i]).performClick();
            Host.started(p, screens[i]);
        }
        p.findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) Steps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the logout must open PhoneNumberKT and clear login_status.
        Host.started(p, "PhoneNumberKT");
        assertFalse("logged out", PrefsUtil.fetchPrefBoolean(app, "login_details", "login_status"));
    }

    @Test
    public void postsOfTheLast30DaysAreRestoredAfterALogin() throws Exception {
        String other = Host.newMobile();
        // signInToTeam returns the new member's id under data.UserId.
        String otherId = Host.signInToTeam(other, companyId).getAsJsonObject("data").get("UserId").getAsString();
        String groupId = Host.call("/group/create", Steps.token(), "{\"groupName\":\"Kept\",\"users\":[\"" + otherId + "\"]}").get("groupId").getAsString();
        // A separate MQTT client with in-memory persistence acts as the other user and publishes
        // straight to the group topic.
        org.eclipse.paho.client.mqttv3.MqttClient peer = new org.eclipse.paho.client.mqttv3.MqttClient(com.beltara.Host.BROKER, "profile-test-" + otherId, new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        peer.connect();
        String post = "{\"action\":\"GROUP_MSG\",\"type\":\"TEXT\",\"data\":\"kept\",\"uuid\":\"" + java.util.UUID.randomUUID() + "\",\"groupId\":\"" + groupId
                + "\",\"companyId\":\"" + companyId + "\",\"senderUserId\":\"" + otherId + "\",\"senderName\":\"User " + other + "\"}";
        // Published at QoS 1 and not retained.
        peer.publish("ralleria/topic/" + companyId + "/group/" + groupId, post.getBytes(), 1, false);
        peer.disconnect();
        Thread.sleep(500);   // the stand-in keeps the post it hears

        Steps.logInAgain(mobile);
        ProfileActivity p = Steps.profile();
        assertEquals("restore offered", View.VISIBLE, p.findViewById(R.id.tv_restore).getVisibility());
        p.findViewById(R.id.tv_restore).performClick();
        ((AlertDialog) Steps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restored post is recognised by the group's last-post preference, which is the post
        // type and sender name joined by "~"; for mobile 9000000001 that is "TEXT~User
        // 9000000001".
        Steps.until("the restored post", () -> ("TEXT~User " + other).equals(PrefsUtil.fetchPrefString(app, "group_last_post", groupId)));
        restored();
        // After a restore the entry is hidden, and the session no longer offers it.
        assertEquals(View.GONE, p.findViewById(R.id.tv_restore).getVisibility());
        assertFalse("offered once", new SessionManager(app).isShowRestoreButton());

        // Signing in as a new number gives a team with no posts, which checks that an empty
        // restore is still recorded and its dialog still closes.
        Host.signIn(Host.newMobile());   // a team with no posts
        p = Steps.profile();
        p.findViewById(R.id.tv_restore).performClick();
        ((AlertDialog) Steps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        restored();
        Host.screenshot(p, "restore-none");
    }

    /** The restore is recorded for the signed-in user and its "Please wait" closes. */
    private void restored() throws InterruptedException {
        // The restore map is checked through its string form, so for user id u7 the text must
        // contain "u7=true"; the latest dialog must also be closed.
        Steps.until("the restore recorded, its dialog closed", () -> ("" + new SessionManager(app).getRestoreMap()).contains(userId() + "=true")
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profilePhotoIsTakenUploadedAndDeleted() throws Exception {
        ActivityEditProfilePhoto photo = Steps.open(Steps.profile(), R.id.iv_edit_pic_photos_profile, ActivityEditProfilePhoto.class);
        cameraInstalled();
        photo.findViewById(R.id.iv_edit_dp).performClick();
        ListView options = ((AlertDialog) Steps.dialog()).getListView();
        // With no picture set, the chooser offers only camera and gallery.
        assertEquals("camera, gallery", 2, options.getCount());
        options.performItemClick(null, 0, 0);
        // The capture intent is returned with RESULT_OK, as if the camera had saved the photo.
        shadowOf(photo).receiveResult(photoTaken(photo, "dp_tmp.jpg"), Activity.RESULT_OK, null);
        // The picture is saved at the path FileUtil builds from companyId and the user id.
        File dp = FileUtil.getDpImageFile(companyId, userId());
        Steps.until("the uploaded picture saved as the DP", dp::exists);
        // The server's profile URL must be non-empty after the upload.
        assertFalse(info().get("userProfileUrl").getAsString().isEmpty());

        photo.findViewById(R.id.iv_edit_dp).performClick();
        options = ((AlertDialog) Steps.dialog()).getListView();
        // Once a picture exists, a third option appears, and item 2 deletes it both on the device
        // and on the server.
        assertEquals("camera, gallery, delete", 3, options.getCount());
        options.performItemClick(null, 2, 2);
        Steps.until("the DP deleted", () -> !dp.exists());
        assertEquals("", info().get("userProfileUrl").getAsString());
    }

    @Test
    public void basePhotoIsTakenForTheFaceCheck() throws Exception {
        ActivityEditProfilePhoto photo = Steps.open(Steps.profile(), R.id.iv_edit_pic_photos_profile, ActivityEditProfilePhoto.class);
        ActivityFaceRecognition face = Steps.open(photo, R.id.iv_edit_op, ActivityFaceRecognition.class);
        cameraInstalled();
        face.findViewById(R.id.btn_take_photo).performClick();
        shadowOf(face).receiveResult(photoTaken(face, "base_tmp.jpg"), Activity.RESULT_OK, null);
        Steps.next(face, ActivityFaceRecognitionSuccess.class);
        assertTrue(FileUtil.getBaseImageFile(companyId, userId()).exists());
        // For an admin, the server reports the base image as APPROVED right away.
        assertEquals("an admin's own base photo is approved at once", "APPROVED", info().get("isBaseImageApproved").getAsString());
    }

    private void cameraInstalled() throws Exception {
        // Grants the camera permission and registers one activity for ACTION_IMAGE_CAPTURE, so the
        // screen can find a camera to start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera the screen started, after it wrote its photo where the screen asked. */
    private Intent photoTaken(Activity screen, String file) throws Exception {
        // The screen must have started an ACTION_IMAGE_CAPTURE intent, which is returned for
        // receiveResult.
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Builds the folder name from companyId and userId with no separator; for c1 and u9 it is
        // ".../c1u9/dp_tmp.jpg". FileOutputStream does not create folders, so the screen must
        // already have created this one.
        File shot = new File(screen.getFilesDir(), "ralleria/images/" + companyId + userId() + "/" + file);
        // Writes a 64 by 48 JPEG at quality 90 into the file.
        try (FileOutputStream out = new FileOutputStream(shot)) { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); }
        return capture;
    }

    /**
     * Returns the signed-in user's info from the server, read for the profile URL, base-image
     * approval and role transfer status.
     */
    private JsonObject info() throws Exception { return Steps.call("/user/info", Steps.token(), "{}"); }

    @Test
    public void appLockIsSwitchedWithTheDeviceCredential() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is reported as secure, so the device has a credential to check against.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        ProfileActivity p = Steps.profile();
        SecuritySettingsActivity lock = Steps.open(p, R.id.tv_setting, SecuritySettingsActivity.class);
        Switch lockSwitch = lock.findViewById(R.id.switch_security);
        assertFalse(lockSwitch.isChecked());
        lockSwitch.setPressed(true);
        lockSwitch.performClick();
        ShadowActivity.IntentForResult check = shadowOf(lock).getNextStartedActivityForResult();
        assertNotNull("the credential check", check);
        // The switch must start the credential check for result with request code 101, and
        // replaying it with RESULT_OK turns the lock on.
        assertEquals(101, check.requestCode);
        shadowOf(lock).receiveResult(check.intent, Activity.RESULT_OK, null);
        assertTrue(new SessionManager(app).isLockEnabled());
        // A newly opened settings screen reads the stored state and shows the switch on.
        assertTrue("shown on when opened again", ((Switch) Steps.open(p, R.id.tv_setting, SecuritySettingsActivity.class).findViewById(R.id.switch_security)).isChecked());
    }

    @Test
    public void ownProfileIsEdited() throws Exception {
        AddUserMultiOption own = Steps.open(Steps.profile(), R.id.img_update_address, AddUserMultiOption.class);
        assertEquals(own.getString(R.string.my_profile), own.getSupportActionBar().getTitle());
        // On the own profile, the name cannot be focused, the phone number is disabled and the
        // send button is gone.
        assertFalse("own name is not edited here", own.findViewById(R.id.name).isFocusable());
        assertFalse(own.findViewById(R.id.phoneNumber).isEnabled());
        assertEquals(View.GONE, own.findViewById(R.id.button_send).getVisibility());
        EditText email = own.findViewById(R.id.email);
        // Waits until the email loaded from the server appears.
        Steps.until("the profile detail", () -> email.getText().toString().equals("u" + mobile + "@example.com"));
        email.setText("New" + mobile + "@Example.com");
        assertTrue("the save button shows", own.findViewById(R.id.btn_updateSetting).isShown());
        own.findViewById(R.id.btn_updateSetting).performClick();
        Steps.until("the saved profile", own::isFinishing);
        assertEquals("new" + mobile + "@example.com", detail(userId()).get("email").getAsString());
        Steps.logInAgain(mobile);   // the next login reads it and goes on
    }

    /** Opened offline, the own profile has no preferences to choose from; once online its save still goes through. */
    @Test
    public void ownProfileOpenedOfflineIsSavedOnceOnline() throws Exception {
        ProfileActivity p = Steps.profile();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is removed only while the screen opens, then restored before the
        // save.
        shadowOf(cm).setActiveNetworkInfo(null);
        AddUserMultiOption own = Steps.open(p, R.id.img_update_address, AddUserMultiOption.class);
        shadowOf(cm).setActiveNetworkInfo(online);
        ((EditText) own.findViewById(R.id.email)).setText("back" + mobile + "@example.com");
        own.findViewById(R.id.btn_updateSetting).performClick();
        Steps.until("the saved profile", own::isFinishing);
        assertEquals("back" + mobile + "@example.com", detail(userId()).get("email").getAsString());
    }

    private JsonObject detail(String userId) throws Exception {
        // Returns the first entry of response.details for userId.
        return Steps.call("/user/profile/detail", Steps.token(), "{\"userId\":\"" + userId + "\"}")
                .getAsJsonObject("response").getAsJsonArray("details").get(0).getAsJsonObject();
    }

    @Test
    public void anotherUsersProfileIsEdited() throws Exception {
        String other = Host.newMobile();
        String otherId = Host.signInToTeam(other, companyId).getAsJsonObject("data").get("UserId").getAsString();
        InviteUser users = Steps.open(Steps.open(Steps.home(), R.id.nav_create_group, CreateGroup.class), R.id.btn_invite, InviteUser.class);
        ListView list = users.findViewById(R.id.list_invited_users);
        // The list must hold exactly one row: the team's other user.
        Steps.until("the team's other user", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        AddUserMultiOption edit = Steps.next(users, AddUserMultiOption.class);
        EditText designation = edit.findViewById(R.id.et_designation);
        // Waits until the send button is shown and the name has been filled in before editing.
        Steps.until("the user's detail", () -> edit.findViewById(R.id.button_send).getVisibility() == View.VISIBLE && ((EditText) edit.findViewById(R.id.name)).length() > 0);
        designation.setText("Field engineer");
        edit.findViewById(R.id.button_send).performClick();
        Steps.until("the saved user", () -> "Field engineer".equals(detailOrEmpty(otherId)));
    }

    private String detailOrEmpty(String userId) {
        // Any failure returns "", so Steps.until keeps polling rather than failing on the first
        // error.
        try { return detail(userId).get("designation").getAsString(); } catch (Exception e) { return ""; }
    }

    @Test
    public void userIsInvitedManually() throws Exception {
        InviteUser users = Steps.open(Steps.open(Steps.home(), R.id.nav_create_group, CreateGroup.class), R.id.btn_invite, InviteUser.class);
        shadowOf(users).clickMenuItem(R.id.action_add_manually);
        AddManually add = Steps.next(users, AddManually.class);
        String invited = Host.newMobile();
        ((EditText) add.findViewById(R.id.name)).setText("Invited " + invited);
        ((EditText) add.findViewById(R.id.phoneNumber)).setText(invited);
        add.findViewById(R.id.button_send).performClick();
        Steps.until("the invite sent", add::isFinishing);
        JsonObject page = Steps.call("/group/participant/list", Steps.token(), "{\"name\":\"Invited " + invited + "\"}");
        // The manually added person appears in the participant list with status INVITED.
        assertEquals("INVITED", page.getAsJsonArray("participants").get(0).getAsJsonObject().get("status").getAsString());
    }

    /** The phone's address book, as the contacts provider gives it: one contact. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * The single row that query returns, set by the test before the provider is queried. Its
         * length must match the requested columns, or MatrixCursor.addRow throws
         * IllegalArgumentException.
         */
        static String[] contact;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and order, and returns the same one-row cursor for every
         * query.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(contact);
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String w, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
    }

    @Test
    public void phoneContactIsEditedAndInvited() throws Exception {
        String number = Host.newMobile();
        // The contact's values are a name and a number with a "+91 " prefix; the edit screen must
        // show the number without that prefix.
        PhoneContacts.contact = new String[]{"Phone " + number, "+91 " + number};
        // Registered under the contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        InviteUser users = Steps.open(Steps.open(Steps.home(), R.id.nav_create_group, CreateGroup.class), R.id.btn_invite, InviteUser.class);
        shadowOf(users).clickMenuItem(R.id.action_invite_contacts);
        PreviewContact preview = Steps.next(users, PreviewContact.class);
        RecyclerView rows = preview.findViewById(R.id.rv_contacts);
        assertEquals(1, rows.getAdapter().getItemCount());
        Steps.row(rows, 0).findViewById(R.id.iv_edit).performClick();
        EditPreviewContact edit = Steps.next(preview, EditPreviewContact.class);
        assertEquals(number, ((EditText) edit.findViewById(R.id.et_contact_number)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_contact_name)).setText("Edited " + number);
        edit.findViewById(R.id.btn_save).performClick();
        // The edit screen's result is passed back to the preview by hand, so the preview receives
        // the edited name.
        shadowOf(preview).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        preview.findViewById(R.id.btn_invite_contacts).performClick();
        // The invite is taken as done once the row's edit icon is no longer visible.
        Steps.until("the contact invited", () -> Steps.row(rows, 0).findViewById(R.id.iv_edit).getVisibility() != View.VISIBLE);
        JsonObject page = Steps.call("/group/participant/list", Steps.token(), "{\"name\":\"Edited " + number + "\"}");
        assertEquals("INVITED", page.getAsJsonArray("participants").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void teamAdminRoleTransferIsInitiated() throws Exception {
        String other = Host.newMobile();
        Host.signInToTeam(other, companyId);
        ProfileActivity p = Steps.profile();
        p.findViewById(R.id.container_role_transfer).performClick();
        ((AlertDialog) Steps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActiveUserListActivity list = Steps.next(p, ActiveUserListActivity.class);
        // Steps.find locates the RecyclerView in the activity's view tree.
        RecyclerView rows = Steps.find(list.getWindow().getDecorView(), RecyclerView.class);
        // The only active user besides the admin is the other member, so exactly one row is
        // expected.
        Steps.until("the active users", () -> rows.getAdapter().getItemCount() == 1);
        Steps.row(rows, 0).performClick();
        ((AlertDialog) Steps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.until("the transfer sent", list::isFinishing);
        // The server must now report the transfer as INITIATED.
        assertEquals("INITIATED", info().get("transferRoleStatus").getAsString());
    }

    @Test
    public void userDirectoryOpensAOneToOneChat() throws Exception {
        String other = Host.newMobile();
        String otherId = Host.signInToTeam(other, companyId).getAsJsonObject("data").get("UserId").getAsString();
        // The directory is built directly rather than reached from the profile.
        AllUsersActivity directory = Robolectric.buildActivity(AllUsersActivity.class).setup().get();
        RecyclerView rows = Steps.find(directory.getWindow().getDecorView(), RecyclerView.class);
        Steps.until("the team's users", () -> rows.getAdapter().getItemCount() == 1);
        Steps.row(rows, 0).performClick();
        Intent chat = Host.started(directory, "IndividualChat");
        assertEquals(otherId, chat.getStringExtra("userId"));
        // Opening the chat must yield a non-empty individualChatId along with the other user's id.
        assertFalse("the chat opened at the stand-in", chat.getStringExtra("individualChatId").isEmpty());
    }

    @Test
    public void downloadsAndBookmarksAreListedInTheirTabs() throws Exception {
        // Inserts one local post per kind, setting that kind's own column to the value written,
        // and each post gets its own uuid from the kind and mobile.
        for (String kind : new String[]{"download", "bookmark"}) {
            ContentValues post = new ContentValues();
            post.put("uuid", kind + mobile);
            post.put("type", "TEXT");
            post.put("data", kind + " text");
            post.put("group_name", kind + " group");
            post.put("company_id", companyId);
            post.put("sender_name", "Sender");
            post.put("date", "2026-12-16 05:00:00");
            post.put(kind, kind.equals("download") ? 2 : 1);
            PostDataBase.insertPostIfAbsent(app, post);
        }
        DashboardBookmarkActivity tabs = Steps.open(Steps.profile(), R.id.tv_download_bookmark, DashboardBookmarkActivity.class);
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        assertTrue(Host.texts(tabs), Host.texts(tabs).contains("[download group]"));
        // Tab 0's list holds the downloaded post; clicking its first row must open PreviewActivity
        // with that post's uuid.
        ListView downloads = Steps.find(pager.getChildAt(0), ListView.class);
        downloads.getAdapter().getView(0, null, downloads).performClick();
        assertEquals("download" + mobile, Host.started(tabs, "PreviewActivity").getStringExtra("uuid"));

        pager.setCurrentItem(1);
        // The main looper is idled after switching tabs, so the bookmarks page is laid out before
        // its texts are read.
        ShadowLooper.idleMainLooper();
        assertTrue(Host.texts(tabs), Host.texts(tabs).contains("[bookmark text]"));
        ListView bookmarks = Steps.find(pager.getChildAt(1), ListView.class);
        // A long press on the bookmark and then the bookmark menu item remove it, and the tab
        // shows its noData view.
        bookmarks.getChildAt(0).performLongClick();
        shadowOf(tabs).clickMenuItem(R.id.bookmark);
        ShadowLooper.idleMainLooper();
        assertFalse("the bookmark removed", Host.texts(tabs).contains("[bookmark text]"));
        assertEquals(View.VISIBLE, ((View) bookmarks.getParent()).findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void helpAndNotificationAdviceAreShown() throws Exception {
        ProfileActivity p = Steps.profile();
        HelpWebViewActivity help = Steps.open(p, R.id.tv_help, HelpWebViewActivity.class);
        assertEquals(app.getString(R.string.help_url), shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());

        p.findViewById(R.id.tv_notificationTroubleshooting).performClick();
        TextView advice = Steps.dialog().findViewById(R.id.alertContentTV);
        // The advice text must name the device maker from Build.MANUFACTURER.
        assertTrue(advice.getText().toString().contains(android.os.Build.MANUFACTURER));
        Steps.dialog().findViewById(R.id.letsAppPlay).performClick();
        // The dialog's button must start the ignore-battery-optimizations settings screen within
        // five seconds.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Host.nextStarted(p, Duration.ofSeconds(5)).getAction());
    }
}
