package com.beltara.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.GroupPost;
import com.beltara.databases.NotificationDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.models.NotificationColumns;
import com.beltara.services.MessageService;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Group chat in GroupPost: text and a photo out, a reply in, and the receipts of a sent post. */
@RunWith(RobolectricTestRunner.class)
public class GroupPostTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() { Host.pointAtStandIns(); }

    @After
    public void stop() { MessageService.isConnectedToServer = false; MessageService.isMessageServiceRunning = false; }

    /** Opens the group from the home list as the user does. */
    static GroupPost open(Chat c, String group) throws Exception {
        Intent i = Chat.openRow(Chat.home(), group);
        assertEquals(GroupPost.class.getName(), i.getComponent().getClassName());
        GroupPost gp = Robolectric.buildActivity(GroupPost.class, i).setup().get();
        Chat.idle(300);
        return gp;
    }

    /** Types the text and taps send; returns the new post's uuid. */
    static String type(GroupPost gp, String text) throws Exception {
        ((EditText) gp.findViewById(R.id.text)).setText(text);
        gp.findViewById(R.id.camera).performClick();
        String[] uuid = new String[1];
        Chat.await(() -> PostDataBase.getFilteredPosts(gp, null, GroupPost.currentGroup.getId(), "NIL", -1).stream()
                .filter(p -> text.equals(p.getData())).peek(p -> uuid[0] = p.getUuid()).count() > 0, 10);
        return uuid[0];
    }

    @Test
    public void twoUsersOfATeamExchangeMessages() throws Exception {
        Chat c = new Chat();
        String g = c.group("Sales north");
        try (Chat.Peer b = new Chat.Peer("b", c.groupTopic(g))) {
            Host.messageService();
            GroupPost gp = open(c, "Sales north");
            type(gp, "Meet at ten");
            JsonObject got = b.await("GROUP_MSG", "data", "Meet at ten", 10);
            assertEquals(c.userId, got.get("senderUserId").getAsString());
            b.publish(c.groupTopic(g) + "/admin", c.postOfB(g, "TEXT", "On my way"));
            Chat.await(() -> shows(gp, "On my way"), 15);
            assertTrue(shows(gp, "Meet at ten"));
        }
    }

    /** The camera button with no text takes a photo; it is uploaded and the post carries its URL. */
    @Test
    public void sendsAPhotoFromTheCamera() throws Exception {
        Chat c = new Chat();
        String g = c.group("Site photos");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("com.android.camera", "com.android.camera.Capture"));
        android.content.IntentFilter capture = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName("com.android.camera", "com.android.camera.Capture"), capture);
        try (Chat.Peer b = new Chat.Peer("b", c.groupTopic(g))) {
            Host.messageService();
            GroupPost gp = open(c, "Site photos");
            gp.findViewById(R.id.camera).performClick();
            ShadowActivity.IntentForResult shot;
            do shot = Shadows.shadowOf(gp).getNextStartedActivityForResult(); while (shot != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(shot.intent.getAction()));
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
            File photo = new File(gp.getFilesDir(), "ralleria/images/" + c.companyId + "/" + ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
            Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(0xff3366cc);
            try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.JPEG, 90, out); }
            Shadows.shadowOf(gp).receiveResult(shot.intent, Activity.RESULT_OK, null);
            JsonObject got = b.await("GROUP_MSG", "type", "IMAGE", 20);
            String url = got.get("onlineURL").getAsString();
            assertTrue(url, url.startsWith("http"));
            HttpResponse<byte[]> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
            assertEquals(photo.length(), r.body().length);
        }
    }

    /** B's device answers A's post with DELIVERED, then READ: the per-member rows and the post's state follow. */
    @Test
    public void receiptsMarkThePostDeliveredThenRead() throws Exception {
        Chat c = new Chat();
        String g = c.group("Receipts");
        try (Chat.Peer b = new Chat.Peer("b", c.groupTopic(g))) {
            Host.messageService();
            GroupPost gp = open(c, "Receipts");
            String uuid = type(gp, "Seen?");
            b.await("GROUP_MSG", "uuid", uuid, 10);
            b.publish(c.userTopic(c.userId), receipt(c, g, uuid, "DELIVERED", "deliveredOn"));
            Chat.await(() -> PostDataBase.getPostUploadStatus(app, uuid) == 3, 10);
            b.publish(c.userTopic(c.userId), receipt(c, g, uuid, "READ", "readOn"));
            Chat.await(() -> PostDataBase.getPostUploadStatus(app, uuid) == 4, 10);
            List<NotificationColumns> rows = NotificationDataBase.getMsgStatusByUuid(app, uuid);
            assertEquals(1, rows.size());
            assertEquals(c.bUserId, rows.get(0).getApprovedUserID());
        }
    }

    /** Long-press a post: its info, its per-member status, and a repost to another group. */
    @Test
    public void postInfoStatusAndRepost() throws Exception {
        Chat c = new Chat();
        c.group("Source");
        String target = c.group("Target");
        try (Chat.Peer b = new Chat.Peer("b", c.groupTopic(target))) {
            Host.messageService();
            GroupPost gp = open(c, "Source");
            type(gp, "Price list v2");
            select(gp, "Price list v2");
            Shadows.shadowOf(gp).clickMenuItem(R.id.info);
            Intent infoIntent = Host.started(gp, "Info");
            Activity info = Robolectric.buildActivity(com.beltara.activities.Info.class, infoIntent).setup().get();
            assertTrue(Chat.texts(info), Chat.texts(info).contains("Price list v2"));
            Robolectric.buildActivity(com.beltara.activities.MessageStatusActivity.class, new Intent().putExtra("data", infoIntent.getStringExtra("data"))).setup();
            select(gp, "Price list v2");
            Shadows.shadowOf(gp).clickMenuItem(R.id.repost);
            ShadowActivity.IntentForResult r;
            do r = Shadows.shadowOf(gp).getNextStartedActivityForResult(); while (r != null && !r.intent.getComponent().getClassName().endsWith("RepostActivity"));
            Activity repost = Robolectric.buildActivity(com.beltara.activities.RepostActivity.class, r.intent).setup().get();
            Chat.idle(300);
            ChatScreensTest.tapRow(repost.findViewById(R.id.groupListRecycler), "Target", 0);
            repost.findViewById(R.id.repostFAB).performClick();
            b.await("GROUP_MSG", "data", "Price list v2", 10);
        }
    }

    /** The group's title bar opens its info: the group, its owner and its members. */
    @Test
    public void groupInfoListsTheMembers() throws Exception {
        Chat c = new Chat();
        c.group("Depot");
        GroupPost gp = open(c, "Depot");
        gp.findViewById(R.id.toolbar).performClick();
        Activity info = Robolectric.buildActivity(com.beltara.activities.GroupInfoActivity.class, Host.started(gp, "GroupInfoActivity")).setup().get();
        android.widget.ListView members = info.findViewById(R.id.grpInfoList);
        Chat.await(() -> { StringBuilder t = new StringBuilder(); ChatScreensTest.layout(members); Host.visibleTexts(members, t); return t.toString().contains("User " + c.bMobile); }, 10);
        assertTrue(Chat.texts(info).contains("Depot"));
    }

    /** The admin archives the group from its menu: the members are told and the posts leave the device. */
    @Test
    public void adminArchivesTheGroupFromItsMenu() throws Exception {
        Chat c = new Chat();
        c.group("Keeps going");
        String g = c.group("Wrap up");
        try (Chat.Peer b = new Chat.Peer("b", c.userTopic(c.bUserId))) {
            Host.messageService();
            GroupPost gp = open(c, "Wrap up");
            type(gp, "Final numbers");
            Shadows.shadowOf(gp).clickMenuItem(R.id.archive);
            androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            b.await("GROUP_ARCHIVED", "groupId", g, 10);
            Chat.await(() -> PostDataBase.getFilteredPosts(app, null, g, "NIL", -1).isEmpty(), 10);
        }
    }

    /** Whether the chat list, laid out, shows a post with this text. */
    static boolean shows(GroupPost gp, String text) {
        androidx.recyclerview.widget.RecyclerView list = gp.findViewById(R.id.admin_grp_post_recycler);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        list.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Long-presses the post that shows this text. */
    static void select(GroupPost gp, String text) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = gp.findViewById(R.id.admin_grp_post_recycler);
        Chat.await(() -> shows(gp, text), 5);
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        list.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v = found.get(0); v != list; v = (android.view.View) v.getParent())
            if (Shadows.shadowOf(v).getOnLongClickListener() != null) { v.performLongClick(); return; }
        throw new AssertionError("no long-press on " + text);
    }

    static JsonObject receipt(Chat c, String g, String uuid, String action, String timeKey) {
        JsonObject r = new JsonObject();
        r.addProperty("action", action);
        r.addProperty("groupId", g);
        r.addProperty("uuid", uuid);
        r.addProperty("companyId", c.companyId);
        r.addProperty("clientId", "peer-" + c.bUserId);
        r.addProperty("senderUserId", c.bUserId);
        r.addProperty("senderUserName", "User " + c.bMobile);
        r.addProperty("senderDesignation", "");
        r.addProperty(timeKey, com.beltara.utils.DateUtil.getDateTime());
        r.addProperty("individualChat", false);
        JsonObject other = new JsonObject();
        other.addProperty("timeZone", "UTC");
        other.addProperty("epochTime", System.currentTimeMillis());
        r.add("otherDetails", other);
        return r;
    }
}
