/*
 * Drives the group-related screens beyond the chat itself under Robolectric: user groups and their
 * members, admin transfer, task details, a video call with an added participant, and the post and
 * group menus. Each test builds a team through Chat, works the activities by clicking views and
 * menu items, and picks up each next screen with Chat.next or from its started-for-result intent.
 * Results are checked on screen, in PostDataBase, on the server through Host.call, or through a
 * Chat.Peer on a topic. Screen helpers come from ChatScreensTest and GroupPostTest. Before each
 * test Host.pointAtStandIns runs, and after it the video-call flag is cleared.
 */
package com.beltara.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AddScore;
import com.beltara.activities.AddVideoParticipantActivity;
import com.beltara.activities.CallLogActivity;
import com.beltara.activities.CreateGroupName;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.GroupCallInfo;
import com.beltara.activities.GroupMemberList;
import com.beltara.activities.GroupPost;
import com.beltara.activities.GroupUserListActivity;
import com.beltara.activities.InviteUser;
import com.beltara.activities.TaskDetails;
import com.beltara.activities.UserGroup;
import com.beltara.activities.VideoActivity;
import com.beltara.databases.PostDataBase;
import com.beltara.models.PostDataColumns;
import com.beltara.services.VideoService;
import com.google.gson.JsonObject;
import java.io.File;
import java.time.Duration;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Groups' own screens: user groups and their members, admin transfer, task details, a call with an added participant, the call notification's decline, and the group and post menus. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
    /**
     * Application context for database queries and for service and permission shadows.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() { Host.pointAtStandIns(); }

    /**
     * VideoActivity.isCallActive is static, so a call left active by one test would still be set
     * in the next.
     */
    @After
    public void stop() { VideoActivity.isCallActive = false; }

    /** InviteUser's menu makes a user group of B (in a team with no group yet, the success screen opens all the same); its row in InviteUser opens the member list, whose menu adds C, removes B, deletes the group. */
    @Test
    public void userGroupIsMadeAndItsMembersManaged() throws Exception {
        Chat c = new Chat();
        String cMobile = Host.newMobile();
        // C is a third member signed into the same team, used later as the user added to the
        // group.
        Host.signInToTeam(cMobile, c.companyId);
        InviteUser invite = Robolectric.buildActivity(InviteUser.class).setup().get();
        // The action_user_group menu item opens UserGroup, picked up by Chat.next.
        Shadows.shadowOf(invite).clickMenuItem(R.id.action_user_group);
        UserGroup pick = Chat.next(invite, UserGroup.class);
        ListView users = pick.findViewById(R.id.contactsList);
        // Tapping B's row on its selection checkbox picks B for the new group.
        ChatScreensTest.tapRow(users, "User " + c.bMobile, R.id.selectionCheckBox);
        pick.fabButton.performClick();
        CreateGroupName naming = Chat.next(pick, CreateGroupName.class);
        ((EditText) naming.findViewById(R.id.grp_name)).setText("Night shift");
        naming.findViewById(R.id.confirm).performClick();
        // The success screen must start even though this team had no group before.
        Host.started(naming, "CreateGroupSuccess");
        // The controller is kept so the list can be refreshed later through pause and resume.
        ActivityController<InviteUser> again = Robolectric.buildActivity(InviteUser.class).setup();
        ListView list = again.get().findViewById(R.id.list_invited_users);
        ChatScreensTest.tapRow(list, "Night shift", 0);
        GroupMemberList members = Chat.next(again.get(), GroupMemberList.class);
        Chat.await(() -> Host.texts(members).contains("User " + c.bMobile), 10);

        Shadows.shadowOf(members).clickMenuItem(R.id.add_user_group_participants);
        // The add-participants item starts UserGroup for a result, built here from that intent.
        ShadowActivity.IntentForResult add = Shadows.shadowOf(members).getNextStartedActivityForResult();
        UserGroup adding = Robolectric.buildActivity(UserGroup.class, add.intent).setup().get();
        ListView more = adding.findViewById(R.id.contactsList);
        ChatScreensTest.tapRow(more, "User " + cMobile, R.id.selectionCheckBox);
        adding.fabButton.performClick();
        Chat.await(adding::isFinishing, 10);
        // The finished picker's result is handed back to the member list by the test.
        Shadows.shadowOf(members).receiveResult(add.intent, Activity.RESULT_OK, null);
        Chat.await(() -> Host.texts(members).contains("User " + cMobile), 10);

        Shadows.shadowOf(members).clickMenuItem(R.id.remove_user_group_participants);
        // The tap lands on the remove icon of B's row, then the delete button of the dialog
        // confirms.
        ChatScreensTest.tapRow(members.findViewById(R.id.memberList), "User " + c.bMobile, R.id.user_remove);
        Host.dialogWith(R.id.delete, Duration.ofSeconds(5)).findViewById(R.id.delete).performClick();
        Chat.await(() -> !Host.texts(members).contains("User " + c.bMobile), 10);

        Shadows.shadowOf(members).clickMenuItem(R.id.delete_user_group);
        Host.dialogWith(R.id.delete, Duration.ofSeconds(5)).findViewById(R.id.delete).performClick();
        Chat.await(members::isFinishing, 10);
        // Pausing and resuming InviteUser makes it reload its list after the delete.
        again.pause().resume();
        // B stays listed as a user while the deleted group's row is gone.
        Chat.await(() -> ChatScreensTest.listed(list).contains("User " + c.bMobile) && !ChatScreensTest.listed(list).contains("Night shift"), 10);
    }

    /** The group menu's "transfer admin": the picked member becomes the group's admin, and the app goes home. */
    @Test
    public void adminRoleIsTransferredFromTheGroupMenu() throws Exception {
        Chat c = new Chat();
        String g = c.group("Handover");
        GroupPost gp = GroupPostTest.open("Handover");
        Shadows.shadowOf(gp).clickMenuItem(R.id.transferGroupAdminRole);
        GroupUserListActivity pick = Chat.next(gp, GroupUserListActivity.class);
        RecyclerView list = pick.findViewById(R.id.groupListRecyclerView);
        // Picking B opens a confirmation dialog, accepted through its positive button.
        ChatScreensTest.tapRow(list, "User " + c.bMobile, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.started(pick, "DashBoardActivity");
        // Reads the group's details from the server with B's token rather than trusting the local
        // state.
        JsonObject members = Host.call("/group/detail/ext", c.bToken, "{\"groupId\":\"" + g + "\"}").getAsJsonObject("groupDetails");
        // For each user, isAdmin must equal "this is B", so B is the only admin and A no longer
        // is.
        members.getAsJsonArray("users").forEach(u -> assertEquals(u.getAsJsonObject().get("userId").getAsString().equals(c.bUserId), u.getAsJsonObject().get("isAdmin").getAsBoolean()));
    }

    /** B's task with A in it: A's home row opens the task's details, and they open its chat. */
    @Test
    public void memberOpensATaskFromTheHomeList() throws Exception {
        Chat c = new Chat();
        // B creates a task including A on the server; the response's groupId identifies the task's
        // group.
        String t = Host.call("/task/create", c.bToken, "{\"taskName\":\"Stock count\",\"taskRemark\":\"Aisle 4\",\"taskFinishDate\":\"Mon, Dec 21 2026 05:00 PM\",\"users\":[\"" + c.userId + "\"]}").get("groupId").getAsString();
        // A accepts the task, which puts it on A's home list.
        Chat.accept(c.token, t);
        DashBoardActivity home = Chat.home();
        Intent open = Chat.openRow(home, "Stock count");
        assertEquals(TaskDetails.class.getName(), open.getComponent().getClassName());
        TaskDetails task = Robolectric.buildActivity(TaskDetails.class, open).setup().get();
        // The details must show the remark, B as a member and the finish date exactly as it was
        // sent.
        assertTrue(Host.texts(task), Host.texts(task).contains("Aisle 4") && Host.texts(task).contains("User " + c.bMobile) && Host.texts(task).contains("Mon, Dec 21 2026 05:00 PM"));
        task.findViewById(R.id.openTaskChat).performClick();
        Host.started(task, "GroupPost");
    }

    /** The group menu's video call to B: the call runs VideoService's notification, C is added to it, and the call log's info lists C. */
    @Test
    public void videoCallAddsAParticipantAndIsLogged() throws Exception {
        Chat c = new Chat();
        String cMobile = Host.newMobile();
        JsonObject cLogin = Host.signInToTeam(cMobile, c.companyId);
        String cUserId = cLogin.getAsJsonObject("data").get("UserId").getAsString();
        // The group holds A, B and C; both B and C accept it below.
        String g = Chat.group(c.token, "Huddle", c.bUserId, cUserId);
        Chat.accept(c.bToken, g);
        Chat.accept(cLogin.get("accessToken").getAsString(), g);
        // Grants the camera, microphone and location permissions up front, so no permission prompt
        // stops the call.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // C's peer listens on C's user topic for the call invitation.
        try (Chat.Peer other = new Chat.Peer("c", c.userTopic(cUserId))) {
            GroupPost gp = GroupPostTest.open("Huddle");
            Shadows.shadowOf(gp).clickMenuItem(R.id.videoCall);
            RecyclerView users = gp.findViewById(R.id.verticalRecyclerView);
            // The videoCall menu shows the members in verticalRecyclerView; B is picked there,
            // then the call is connected.
            ChatScreensTest.tapRow(users, "User " + c.bMobile, R.id.itemView);
            gp.findViewById(R.id.img_connect_call).performClick();
            VideoActivity call = Chat.next(gp, VideoActivity.class);
            Host.idle(300);
            // Builds VideoService from the intent the app started it with; startId 1 is the first
            // command.
            ServiceController<VideoService> service = Robolectric.buildService(VideoService.class, videoService()).create().startCommand(0, 1);
            Notification ongoing = Shadows.shadowOf(service.get()).getLastForegroundNotification();
            // The foreground notification must carry the in-progress text.
            assertEquals(app.getString(R.string.video_call_in_progress), String.valueOf(ongoing.extras.getCharSequence(Notification.EXTRA_TEXT)));

            call.findViewById(R.id.add_participant).performClick();
            ShadowActivity.IntentForResult add = Shadows.shadowOf(call).getNextStartedActivityForResult();
            AddVideoParticipantActivity adding = Robolectric.buildActivity(AddVideoParticipantActivity.class, add.intent).setup().get();
            RecyclerView more = adding.findViewById(R.id.rv_add_participant);
            ChatScreensTest.tapRow(more, "User " + cMobile, R.id.itemView);
            adding.findViewById(R.id.img_connect_contact_call).performClick();
            Chat.await(adding::isFinishing, 10);
            // C must receive a call notification for this group whose room equals the roomId the
            // picker was given.
            String room = other.await("NOTIFICATION_VIDEO_CALL", "groupId", g, 10).get("room").getAsString();
            assertEquals(add.intent.getStringExtra("roomId"), room);
            // Returns the picker's own result intent to the call screen.
            Shadows.shadowOf(call).receiveResult(add.intent, Activity.RESULT_OK, Shadows.shadowOf(adding).getResultIntent());

            call.findViewById(R.id.end_call).performClick();
            // Ending the call starts VideoService again; that second command, with startId 2, must
            // make the service stop itself.
            service.withIntent(videoService()).startCommand(0, 2);
            assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
        }
        DashBoardActivity home = Chat.home();
        home.findViewById(R.id.nav_call_log).performClick();
        CallLogActivity log = Chat.next(home, CallLogActivity.class);
        // The call log row for the group opens GroupCallInfo, whose list must name C.
        ChatScreensTest.tapRow(log.findViewById(R.id.callLogRecyclerView), "Huddle", R.id.callCardView);
        GroupCallInfo info = Chat.next(log, GroupCallInfo.class);
        String listed = ChatScreensTest.listed(info.findViewById(R.id.callInfoLogRecyclerView));
        assertTrue(listed, listed.contains("User " + cMobile));   // (B came in the start intent's list, which GroupPost clears after the start: shared here, parcelled on a device)
    }

    /** A post menu's bookmark, download and score on B's document, and the group menu's activity and attendance reports. */
    @Test
    public void groupAndPostMenusBookmarkDownloadAndReport() throws Exception {
        Chat c = new Chat();
        String g = c.group("Price lists");
        // Small bytes opening with a PDF header are enough for the upload and the length check.
        byte[] pdf = "%PDF-1.4 price list".getBytes();
        // Uploads the file as B through a multipart form with field fileUpload and reads the S3url
        // from the JSON reply.
        String url = new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(Host.SERVER + "/business/services/file/upload").header("Authorization", "Bearer " + c.bToken)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("fileUpload", "rates.pdf", RequestBody.create(MediaType.parse("application/pdf"), pdf)).build())
                .build()).execute().body().string()).getString("S3url");
        // This peer listens on no topic; it is used only to publish B's document post.
        try (Chat.Peer b = new Chat.Peer("b")) {
            Host.messageService();
            JsonObject doc = c.postOfB(g, "DOC", "rates.pdf");
            doc.addProperty("onlineURL", url);
            // The post carries the uploaded URL and a download value of 1.
            doc.addProperty("download", 1);
            String uuid = doc.get("uuid").getAsString();
            b.publish(c.groupTopic(g) + "/admin", doc);
            // The post must be stored before the group is opened.
            Chat.await(() -> !PostDataBase.getFilteredPosts(app, null, g, "NIL", -1).isEmpty(), 15);
            GroupPost gp = GroupPostTest.open("Price lists");
            GroupPostTest.select(gp, "rates.pdf");
            Shadows.shadowOf(gp).clickMenuItem(R.id.bookmark);
            // Bookmarking sets the stored post's bookmark to 1.
            assertEquals(1, post(g).getBookmark());
            GroupPostTest.select(gp, "rates.pdf");
            Shadows.shadowOf(gp).clickMenuItem(R.id.add_score);
            AddScore scoring = Chat.next(gp, AddScore.class);
            ((EditText) scoring.findViewById(R.id.score)).setText("40");
            Shadows.shadowOf(scoring).clickMenuItem(R.id.done);
            // The score entered on AddScore must reach the stored post.
            Chat.await(() -> "40".equals(PostDataBase.getPostScore(app, uuid)), 10);
            assertEquals("Price lists", String.valueOf(gp.getSupportActionBar().getTitle()));   // the score leaves no post selected
            GroupPostTest.select(gp, "rates.pdf");
            Shadows.shadowOf(gp).clickMenuItem(R.id.download);
            // Download status 2 follows a finished download; the stored data then points at the
            // local file.
            Chat.await(() -> PostDataBase.getPostDownloadStatus(app, uuid) == 2, 10);
            // The downloaded file must have the uploaded byte count.
            assertEquals(pdf.length, new File(post(g).getData()).length());

            Shadows.shadowOf(gp).clickMenuItem(R.id.report);
            // The report item must open a dialog showing the activity report text.
            shows(app.getString(R.string.activity_report));
            Shadows.shadowOf(gp).clickMenuItem(R.id.calendar_download);
            android.app.Dialog months = Host.dialogWith(R.id.flag_radio1, Duration.ofSeconds(5));
            ((android.widget.RadioButton) months.findViewById(R.id.flag_radio1)).setChecked(true);
            months.findViewById(R.id.delete).performClick();
            shows(app.getString(R.string.attendance_reports));
        }
    }

    /** Waits until a shown dialog has this text. */
    static void shows(String text) throws InterruptedException {
        // Re-reads the latest dialog on each poll; with no dialog or a hidden one, the collected
        // text stays empty and the wait goes on.
        Chat.await(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            StringBuilder t = new StringBuilder();
            if (d != null && d.isShowing()) Host.visibleTexts(d.getWindow().getDecorView(), t);
            return t.toString().contains(text);
        }, 10);
    }

    /** The next start of VideoService that the app asked for. */
    Intent videoService() {
        Intent i;
        // Drains the started-service queue until a VideoService start, returning null when none is
        // left; since each call consumes entries, the second call finds the later start.
        while ((i = Shadows.shadowOf(app).getNextStartedService()) != null && !VideoService.class.getName().equals(i.getComponent().getClassName())) { }
        return i;
    }

    PostDataColumns post(String g) {
        // The group's first stored post, which is the document in the one test that uses it.
        return PostDataBase.getFilteredPosts(app, null, g, "NIL", -1).get(0);
    }

    /** On a screen tall enough for the whole first page, the user picker still loads the next one. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2400dp")
    public void userPickerOnATallScreenLoadsTheNextPage() throws Exception {
        Chat c = new Chat();
        for (int i = 0; i < 15; i++) Host.signInToTeam(Host.newMobile(), c.companyId);   // sixteen users besides A, with B
        // UserGroup is started with no intent, as a plain picker.
        ListView users = Robolectric.buildActivity(UserGroup.class).setup().get().findViewById(R.id.contactsList);
        // With a 2400dp-tall screen the first page fits without scrolling, so 16 rows appear only
        // if the next page loads without a scroll.
        Chat.await(() -> users.getCount() == 16, 15);
    }
}
