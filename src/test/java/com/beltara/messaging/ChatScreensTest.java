package com.beltara.messaging;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AllUsersActivity;
import com.beltara.activities.CreateGroup;
import com.beltara.activities.CreateGroupName;
import com.beltara.activities.CreateGroupSuccess;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.IndividualChat;
import com.beltara.activities.NotificationActivity;
import com.beltara.services.MessageService;
import com.google.gson.JsonObject;
import java.util.UUID;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 1:1 chat, creating a group, and the notifications inbox, each from the screen the app opens it from. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @After
    public void stop() { MessageService.isConnectedToServer = false; MessageService.isMessageServiceRunning = false; }

    static void layout(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Lays the list out and taps the row that shows this text (the row itself, or the view with the given id in it). */
    static void tapRow(ViewGroup list, String text, int id) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder t = new StringBuilder();
            Host.visibleTexts(list.getChildAt(i), t);
            if (t.toString().contains(text)) {
                View v = id == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
                v.performClick();
                return;
            }
        }
        StringBuilder all = new StringBuilder();
        Host.visibleTexts(list, all);
        throw new AssertionError("no row with " + text + " in " + list.getChildCount() + " rows: " + all);
    }

    @Test
    public void oneToOneChatFromTheUserListAndTheHomeList() throws Exception {
        Chat c = new Chat();
        c.group("Anchor");
        try (Chat.Peer b = new Chat.Peer("b", c.userTopic(c.bUserId))) {
            Host.messageService();
            AllUsersActivity users = Robolectric.buildActivity(AllUsersActivity.class).setup().get();
            RecyclerView list = users.findViewById(R.id.rv_all_users);
            Chat.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10);
            tapRow(list, "User " + c.bMobile, 0);
            Intent open = Host.started(users, "IndividualChat");
            IndividualChat chat = Robolectric.buildActivity(IndividualChat.class, open).setup().get();
            ((EditText) chat.findViewById(R.id.messageText)).setText("Call me back");
            chat.findViewById(R.id.sendMessage).performClick();
            JsonObject got = b.await("INDIVIDUAL_CHAT", "data", "Call me back", 10);
            String chatId = open.getStringExtra("individualChatId");
            assertEquals(chatId, got.get("groupId").getAsString());
            JsonObject reply = c.postOfB(chatId, "TEXT", "Will do");
            reply.addProperty("action", "INDIVIDUAL_CHAT");
            reply.addProperty("receiverUserId", c.userId);
            b.publish(c.userTopic(c.userId), reply);
            Chat.await(() -> Chat.texts(chat).contains("Will do"), 15);
            chat.finish();
            assertEquals(IndividualChat.class.getName(), Chat.openRow(Chat.home(), "User " + c.bMobile).getComponent().getClassName());
        }
    }

    @Test
    public void createGroupNameItAndSeeItCreated() throws Exception {
        Chat c = new Chat();
        String name = "Crew " + UUID.randomUUID().toString().substring(0, 6);
        DashBoardActivity home = Chat.home();
        home.findViewById(R.id.nav_create_group).performClick();
        CreateGroup pick = Robolectric.buildActivity(CreateGroup.class, Host.started(home, "CreateGroup")).setup().get();
        ListView contacts = pick.findViewById(R.id.contactsList);
        Chat.await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0, 10);
        tapRow(contacts, "User " + c.bMobile, R.id.selectionCheckBox);
        pick.findViewById(R.id.fab).performClick();
        CreateGroupName naming = Robolectric.buildActivity(CreateGroupName.class, Host.started(pick, "CreateGroupName")).setup().get();
        ((EditText) naming.findViewById(R.id.grp_name)).setText(name);
        naming.findViewById(R.id.confirm).performClick();
        Robolectric.buildActivity(CreateGroupSuccess.class, Host.started(naming, "CreateGroupSuccess")).setup();
        assertEquals(com.beltara.activities.GroupPost.class.getName(), Chat.openRow(Chat.home(), name).getComponent().getClassName());
    }

    /** B invites A to a group: A's inbox (from the home menu) lists the invitation. */
    @Test
    public void notificationsInboxListsAnInvitation() throws Exception {
        Chat c = new Chat();
        Host.call("/group/create", c.bToken, "{\"groupName\":\"Invite only\",\"users\":[\"" + c.userId + "\"]}");
        DashBoardActivity home = Chat.home();
        home.findViewById(R.id.nav_notifications).performClick();
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class, Host.started(home, "NotificationActivity")).setup().get();
        Chat.await(() -> Chat.texts(inbox).contains("Invite only"), 10);
    }

    /** With the inbox open, the next notification event arriving through MessageService reloads it: B's new invitation is listed without reopening the screen. */
    @Test
    public void openInboxReloadsOnANewNotification() throws Exception {
        Chat c = new Chat();
        try (Chat.Peer backend = new Chat.Peer("backend")) {
            Host.messageService();
            DashBoardActivity home = Chat.home();
            home.findViewById(R.id.nav_notifications).performClick();
            NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class, Host.started(home, "NotificationActivity")).setup().get();
            Chat.idle(1000);
            String g = Host.call("/group/create", c.bToken, "{\"groupName\":\"Late invite\",\"users\":[\"" + c.userId + "\"]}").get("groupId").getAsString();
            JsonObject e = new JsonObject();
            for (String[] kv : new String[][]{{"action", "ADMIN_PERMISSION_REMOVAL_EVENT"}, {"type", "NOTIFICATION"}, {"uuid", UUID.randomUUID().toString()}, {"companyId", c.companyId},
                    {"groupId", g}, {"groupName", "Late invite"}, {"groupOwnerName", "User " + c.bMobile}, {"timeStamp", com.beltara.utils.DateUtil.getDateTime()}}) e.addProperty(kv[0], kv[1]);
            backend.publish(c.userTopic(c.userId), e);
            Chat.await(() -> Chat.texts(inbox).contains("Late invite"), 15);
        }
    }
}
