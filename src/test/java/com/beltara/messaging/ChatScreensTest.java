/*
 * Robolectric tests that start each feature from the screen the app opens it from and follow the
 * intents that screen starts, building each next activity by hand. Chat.Peer acts as B's device
 * over MQTT, Host.call acts for B on the server, and one test writes status rows straight into the
 * app's post database. The static helpers layout, listed and tapRow are also used by CallsTest and
 * by Chat.openRow to find and tap list rows. Lists are read after a forced layout, because rows
 * exist only once a layout pass has run.
 */
package com.beltara.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AllUsersActivity;
import com.beltara.activities.CreateGroup;
import com.beltara.activities.CreateGroupName;
import com.beltara.activities.CreateGroupSuccess;
import com.beltara.activities.CreateTask;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.IndividualChat;
import com.beltara.activities.MessageStatusActivity;
import com.beltara.adapter.MessageStatusAdapter;
import com.beltara.application.App;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.PrefsUtil;
import com.google.gson.Gson;
import android.content.ContentValues;
import com.beltara.activities.NotificationActivity;
import com.google.gson.JsonObject;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** 1:1 chat, creating a group and a task, and notifications, each from the screen the app opens it from. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Runs before each test, ahead of the sign-ins done by Chat.
     */
    @Before
    public void host() { Host.pointAtStandIns(); }

    /**
     * A RecyclerView or ListView creates its row views during layout, and an unattached list gets
     * no layout pass on its own. Measuring with EXACTLY at 1080×1920 fixes the size whatever the
     * list's layout params are.
     */
    static void layout(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The visible texts of the list, laid out. */
    static String listed(ViewGroup list) {
        // Lays the list out first, so rows bound since the last pass are included in the texts
        // gathered.
        StringBuilder t = new StringBuilder();
        layout(list);
        Host.visibleTexts(list, t);
        return t.toString();
    }

    /** Waits for the row that shows this text and taps it (the row itself, or the view with the given id in it). */
    static void tapRow(ViewGroup list, String text, int id) throws InterruptedException {
        // Each poll lays the list out again for up to 10 s, so rows from data that arrives late
        // appear. Only rows inside the 1920 px height become children, so a row further down is
        // never found.
        Chat.await(() -> listed(list).contains(text), 10);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder t = new StringBuilder();
            Host.visibleTexts(row, t);
            if (t.toString().contains(text)) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                return;
            }
        }
        // Reached if no single child holds the text, for example when the list was rebound between
        // the wait and the scan.
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void oneToOneChatFromTheUserListAndTheHomeList() throws Exception {
        Chat c = new Chat();
        // Gives A and B a shared group that B has accepted before the user list opens.
        c.group("Anchor");
        // The peer plays B's device, subscribed to B's user topic, so it receives what A's app
        // sends to B.
        try (Chat.Peer b = new Chat.Peer("b", c.userTopic(c.bUserId))) {
            Host.messageService();
            AllUsersActivity users = Robolectric.buildActivity(AllUsersActivity.class).setup().get();
            RecyclerView list = users.findViewById(R.id.rv_all_users);
            tapRow(list, "User " + c.bMobile, 0);
            Intent open = Host.started(users, "IndividualChat");
            org.robolectric.android.controller.ActivityController<IndividualChat> shown = Robolectric.buildActivity(IndividualChat.class, open).setup();
            IndividualChat chat = shown.get();
            ((EditText) chat.findViewById(R.id.messageText)).setText("Call me back");
            chat.findViewById(R.id.sendMessage).performClick();
            JsonObject got = b.await("INDIVIDUAL_CHAT", "data", "Call me back", 10);
            // The chat id passed to the screen must equal the groupId carried by the message that
            // B receives.
            String chatId = open.getStringExtra("individualChatId");
            assertEquals(chatId, got.get("groupId").getAsString());
            // postOfB builds a GROUP_MSG whose receiverUserId is "NIL", so both fields are
            // overwritten to make it a one-to-one message to A.
            JsonObject reply = c.postOfB(chatId, "TEXT", "Will do");
            reply.addProperty("action", "INDIVIDUAL_CHAT");
            reply.addProperty("receiverUserId", c.userId);
            b.publish(c.userTopic(c.userId), reply);
            Chat.await(() -> Host.texts(chat).contains("Will do"), 15);
            shown.pause().stop().restart().resume();   // back to the chat: its messages show again, once each
            String again = listed(chat.findViewById(R.id.chatRecyclerView));
            // Matching first and last indexes mean "Will do" appears no more than once. For
            // example, texts holding it twice give two different indexes and fail.
            assertTrue(again, again.contains("Call me back") && again.indexOf("Will do") == again.lastIndexOf("Will do"));
            chat.finish();
            // A fresh home screen must list the chat under B's name and open IndividualChat from
            // that row.
            assertEquals(IndividualChat.class.getName(), Chat.openRow(Chat.home(), "User " + c.bMobile).getComponent().getClassName());
        }
    }

    /** CreateGroup, as the screen starts it, with the user picked and confirmed. */
    static CreateGroup pick(android.app.Activity from, String user) throws Exception {
        // Builds CreateGroup from the intent that from started, ticks the user's checkbox in the
        // contacts ListView and confirms with the fab. Both the home screen and CreateTask lead
        // here.
        CreateGroup pick = Chat.next(from, CreateGroup.class);
        ListView contacts = pick.findViewById(R.id.contactsList);
        tapRow(contacts, user, R.id.selectionCheckBox);
        pick.findViewById(R.id.fab).performClick();
        return pick;
    }

    /** Confirming without a name says so and leaves the screen usable (no progress, window touchable); then the named group is created. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createGroupNameItAndSeeItCreated() throws Exception {
        Chat c = new Chat();
        // A random 6-character suffix keeps the name unique, so openRow at the end finds this
        // group's row and not one from an earlier run.
        String name = "Crew " + UUID.randomUUID().toString().substring(0, 6);
        DashBoardActivity home = Chat.home();
        home.findViewById(R.id.nav_create_group).performClick();
        CreateGroup pick = pick(home, "User " + c.bMobile);
        CreateGroupName naming = Chat.next(pick, CreateGroupName.class);
        naming.findViewById(R.id.confirm).performClick();
        Chat.await(() -> Host.texts(naming).contains(naming.getString(R.string.enter_grp_name)), 5);
        // NATIVE graphics mode, set on this test, makes the screenshot a real render.
        Host.screenshot(naming, "create-group-empty-name");
        assertEquals(View.GONE, naming.findViewById(R.id.progress_bar).getVisibility());
        // A zero masked value means FLAG_NOT_TOUCHABLE is cleared after the failed confirm.
        assertEquals(0, naming.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertTrue(naming.findViewById(R.id.grp_name).isEnabled() && naming.findViewById(R.id.confirm).isEnabled());
        ((EditText) naming.findViewById(R.id.grp_name)).setText(name);
        naming.findViewById(R.id.confirm).performClick();
        Robolectric.buildActivity(CreateGroupSuccess.class, Host.started(naming, "CreateGroupSuccess")).setup();
        assertEquals(com.beltara.activities.GroupPost.class.getName(), Chat.openRow(Chat.home(), name).getComponent().getClassName());
    }

    /** The drawer's create-task entry: a task assigned to B shows on home with its picked due date. */
    @Test
    public void createTaskAndSeeItsDueDateOnHome() throws Exception {
        Chat c = new Chat();
        DashBoardActivity home = Chat.home();
        home.findViewById(R.id.nav_create_task).performClick();
        CreateTask task = Chat.next(home, CreateTask.class);
        ((EditText) task.findViewById(R.id.taskName)).setText("Stock count");
        task.findViewById(R.id.taskFinishDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December, which is why the due line on home
        // shows month 12.
        date.updateDate(2026, 11, 21);
        // Invokes the dialog's positive button as if OK were tapped. The time dialog opens after
        // this, so the next getLatestDialog returns it.
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 17:00 is shown on home in 12-hour form as 05:00 PM.
        time.updateTime(17, 0);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        task.findViewById(R.id.next).performClick();
        Host.started(pick(task, "User " + c.bMobile), "CreateGroupSuccess");
        RecyclerView list = Chat.home().findViewById(R.id.groupListRecyclerView);
        Chat.await(() -> listed(list).contains("Due On: 21/12/2026 | 05:00 PM"), 10);
    }

    /** B invites A, who is away from home: the invitation is notified, and its dismissal reaches NotificationBroadcast. */
    @Test
    public void invitationIsNotifiedAndItsDismissalReachesTheReceiver() throws Exception {
        Chat c = new Chat();
        Host.messageService();
        // Marks home as not shown, the state in which this test expects the invitation to arrive
        // as a notification.
        DashBoardActivity.isActivityVisible = false;
        Chat.group(c.bToken, "Night audit", c.userId);
        ShadowNotificationManager nm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        Notification[] n = new Notification[1];
        // The one-element array lets the lambda keep the first notification that carries a
        // deleteIntent, for the assertions below.
        Chat.await(() -> (n[0] = nm.getAllNotifications().stream().filter(x -> x.deleteIntent != null).findFirst().orElse(null)) != null, 15);
        assertEquals("Night audit", String.valueOf(n[0].extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Sending the deleteIntent stands for swiping the notification away; the wait below needs
        // it gone within 5 s.
        n[0].deleteIntent.send();
        Chat.await(() -> !nm.getAllNotifications().contains(n[0]), 5);
    }

    /** With the inbox open, the next notification event arriving through MessageService reloads it: B's new invitation is listed without reopening the screen. */
    @Test
    public void openInboxReloadsOnANewNotification() throws Exception {
        Chat c = new Chat();
        // The peer has no subscriptions and is used only to publish as the backend.
        try (Chat.Peer backend = new Chat.Peer("backend")) {
            Host.messageService();
            DashBoardActivity home = Chat.home();
            home.findViewById(R.id.nav_notifications).performClick();
            NotificationActivity inbox = Chat.next(home, NotificationActivity.class);
            // Lets the inbox finish its first load before B's invitation exists, so the name can
            // only show up through a reload.
            Host.idle(1000);
            String g = Chat.group(c.bToken, "Late invite", c.userId);
            JsonObject e = new JsonObject();
            // The event reaches MessageService as a notification event; the check below looks only
            // for the group name in the inbox.
            for (String[] kv : new String[][]{{"action", "ADMIN_PERMISSION_REMOVAL_EVENT"}, {"type", "NOTIFICATION"}, {"uuid", UUID.randomUUID().toString()}, {"companyId", c.companyId},
                    {"groupId", g}, {"groupName", "Late invite"}, {"groupOwnerName", "User " + c.bMobile}, {"timeStamp", com.beltara.utils.DateUtil.getDateTime()}}) e.addProperty(kv[0], kv[1]);
            backend.publish(c.userTopic(c.userId), e);
            // The inbox screen is never rebuilt, so the name must appear on the open screen.
            Chat.await(() -> Host.texts(inbox).contains("Late invite"), 15);
        }
    }

    /** A post's statuses list its readers, then those it was delivered to, each once. */
    @Test
    public void messageStatusListsReadersThenDeliveries() {
        // No Chat or server is used; the status rows are inserted directly into the app's post
        // database.
        App app = (App) RuntimeEnvironment.getApplication();
        PrefsUtil.insertUpdatePrefString(app, "user_info", "user_id", "me");
        for (String action : new String[]{"READ", "DELIVERED"}) {
            ContentValues row = new ContentValues();
            row.put("column_action", action);
            row.put("uuid", "post-1");
            row.put("company_id", "c1");
            row.put("sender_user_id", "me");
            row.put("loggedInUserId", "me");
            // Giving each row a sender name derived from its action lets the order of the list be
            // checked by name.
            row.put("sender_name", action + " by");
            app.postDatabase.insert("msg_status_table", null, row);
        }
        PostDataColumns post = new PostDataColumns();
        post.setUuid("post-1");
        post.setCompanyId("c1");
        post.setSenderUserId("me");
        // The post goes to the screen as JSON in the "data" extra, carrying the uuid, company and
        // sender that match the inserted rows.
        MessageStatusActivity screen = Robolectric.buildActivity(MessageStatusActivity.class, new Intent().putExtra("data", new Gson().toJson(post))).setup().get();
        MessageStatusAdapter adapter = (MessageStatusAdapter) ((ListView) screen.findViewById(R.id.messageStatusListView)).getAdapter();
        // There are two rows, one of them a read, and the reader's row comes first.
        assertEquals(2, adapter.getCount());
        assertEquals(1, adapter.readCount);
        assertEquals("READ by", adapter.statuses.get(0).getSenderName());
    }
}
