/*
 * Drives the group chat screen end to end under Robolectric. Each test builds a team and groups
 * through Chat and plays member B with a Chat.Peer on a topic. It then works GroupPost through its
 * views and menus, and checks what B receives or what PostDataBase and NotificationDataBase hold.
 * Waits go through Chat.await on a condition, since posts, uploads and receipts arrive off the
 * test thread. The static helpers open, type, shoot, fetch, select, shown, shows and receipt are
 * shared by the tests here, and GroupScreensTest reuses open and select.
 */
package com.beltara.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.GroupInfoActivity;
import com.beltara.activities.GroupPost;
import com.beltara.activities.Info;
import com.beltara.activities.MessageStatusActivity;
import com.beltara.activities.RepostActivity;
import com.beltara.databases.NotificationDataBase;
import com.beltara.databases.PostDataBase;
import com.beltara.models.NotificationColumns;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/** Group chat in GroupPost: text and a photo out, a reply in, and the receipts of a sent post. */
@RunWith(RobolectricTestRunner.class)
public class GroupPostTest {
    /**
     * Application context used for database queries made outside any GroupPost instance.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts with Host.pointAtStandIns applied.
     */
    @Before
    public void host() { Host.pointAtStandIns(); }

    /** Opens the group from the home list as the user does. */
    static GroupPost open(String group) throws Exception {
        // Chat.openRow yields the intent the home list row would start; asserting its class
        // catches a row that routes elsewhere, as task rows do to TaskDetails.
        Intent i = Chat.openRow(Chat.home(), group);
        assertEquals(GroupPost.class.getName(), i.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; the short Host.idle lets
        // work it posted run before the caller starts clicking.
        GroupPost gp = Robolectric.buildActivity(GroupPost.class, i).setup().get();
        Host.idle(300);
        return gp;
    }

    /** Types the text and taps send; returns the new post's uuid. */
    static String type(GroupPost gp, String text) throws Exception {
        ((EditText) gp.findViewById(R.id.text)).setText(text);
        // The same camera button sends when the text field has text; with an empty field it starts
        // the camera instead, as shoot relies on.
        gp.findViewById(R.id.camera).performClick();
        // One-element array because the lambda below can only capture effectively final locals;
        // peek stores the uuid of each matching post, so with duplicates the last one in the
        // stream wins.
        String[] uuid = new String[1];
        // Polls the current group's posts for one whose data equals the typed text, for up to 10,
        // ending once any match is found.
        Chat.await(() -> PostDataBase.getFilteredPosts(gp, null, GroupPost.currentGroup.getId(), "NIL", -1).stream()
                .filter(p -> text.equals(p.getData())).peek(p -> uuid[0] = p.getUuid()).count() > 0, 10);
        return uuid[0];
    }

    @Test
    public void twoUsersOfATeamExchangeMessages() throws Exception {
        Chat c = new Chat();
        String g = c.group("Sales north");
        // B's peer listens on the group topic and is closed by try-with-resources even when an
        // assertion fails.
        try (Chat.Peer b = new Chat.Peer("b", c.groupTopic(g))) {
            Host.messageService();
            GroupPost gp = open("Sales north");
            type(gp, "Meet at ten");
            // Waits for a GROUP_MSG whose data is the typed text, then checks the post names A as
            // its sender.
            JsonObject got = b.await("GROUP_MSG", "data", "Meet at ten", 10);
            assertEquals(c.userId, got.get("senderUserId").getAsString());
            // Publishing on the group topic plus "/admin" delivers B's post to A as an incoming
            // message.
            b.publish(c.groupTopic(g) + "/admin", c.postOfB(g, "TEXT", "On my way"));
            Chat.await(() -> shows(gp, "On my way"), 15);
            // A's own post must still be shown after B's reply arrives.
            assertTrue(shows(gp, "Meet at ten"));
        }
    }

    /** Taps the camera button and answers with a photo of this size; returns the photo's file. */
    static File shoot(GroupPost gp, Chat c, int w, int h) throws Exception {
        // Tapping camera with no text starts the capture intent for a result instead of sending a
        // post.
        gp.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult shot;
        // Skips any other activities started for a result until the image-capture one, so
        // unrelated starts queued earlier do not confuse the test.
        do shot = Shadows.shadowOf(gp).getNextStartedActivityForResult(); while (shot != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(shot.intent.getAction()));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Rebuilds the path GroupPost expects the camera to write: files dir, "ralleria/images/",
        // the company id, then the last segment of the EXTRA_OUTPUT uri.
        File photo = new File(gp.getFilesDir(), "ralleria/images/" + c.companyId + "/" + ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        // Writes a w by h solid-colour JPEG at quality 90 into that file, as a camera app would.
        try (FileOutputStream out = new FileOutputStream(photo)) { bmp.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(photo), w, h);   // the host's MediaStore decodes it at this size
        // Delivers RESULT_OK with no data intent, as a camera that wrote to EXTRA_OUTPUT returns.
        Shadows.shadowOf(gp).receiveResult(shot.intent, Activity.RESULT_OK, null);
        return photo;
    }

    /** The bytes behind a post's online URL. */
    static byte[] fetch(JsonObject post) throws Exception {
        String url = post.get("onlineURL").getAsString();
        // Fails with the URL as message if the post carries a local path rather than an uploaded
        // address.
        assertTrue(url, url.startsWith("http"));
        // Plain GET through java.net.http; the body bytes are compared against the photo file.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
    }

    /**
     * The camera button with no text takes a photo; it is uploaded and the post carries its URL. Two photos taken
     * one after the other, while the first still waits to be resized, each carry their own.
     */
    @Test
    public void sendsAPhotoFromTheCamera() throws Exception {
        Chat c = new Chat();
        String g = c.group("Site photos");
        // Registers a camera activity with an IMAGE_CAPTURE filter in the DEFAULT category, so the
        // capture intent resolves to something.
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName("com.android.camera", "com.android.camera.Capture"));
        android.content.IntentFilter capture = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName("com.android.camera", "com.android.camera.Capture"), capture);
        try (Chat.Peer b = new Chat.Peer("b", c.groupTopic(g))) {
            Host.messageService();
            GroupPost gp = open("Site photos");
            File photo = shoot(gp, c, 64, 48);
            byte[] uploaded = fetch(b.await("GROUP_MSG", "type", "IMAGE", 20));
            // The first photo's uploaded bytes must match the local file in length.
            assertEquals(photo.length(), uploaded.length);

            CountDownLatch busy = new CountDownLatch(1);   // other background work holds the queue the resizes wait in
            // Blocks AsyncTask's serial executor until the latch is released, so anything queued
            // behind it waits while both photos are taken.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
            File first, second;
            try {
                first = shoot(gp, c, 64, 48);
                // Different sizes, 64 by 48 and then 320 by 240, make the two files differ, so
                // mixing up their uploads would show.
                second = shoot(gp, c, 320, 240);
                Host.idle(1500);
            } finally {
                // Released in finally so the executor is unblocked even if a shot throws.
                busy.countDown();
            }
            // Each post is found by its data equalling that photo's absolute path; then its online
            // URL is fetched.
            byte[] one = fetch(b.await("GROUP_MSG", "data", first.getAbsolutePath(), 20)), two = fetch(b.await("GROUP_MSG", "data", second.getAbsolutePath(), 20));
            assertArrayEquals(Files.readAllBytes(first.toPath()), one);
            // Byte-exact matches prove each post uploaded its own photo, not the other one.
            assertArrayEquals(Files.readAllBytes(second.toPath()), two);
        }
    }

    /** B's device answers A's post with DELIVERED, then READ: the per-member rows and the post's state follow. */
    @Test
    public void receiptsMarkThePostDeliveredThenRead() throws Exception {
        Chat c = new Chat();
        String g = c.group("Receipts");
        try (Chat.Peer b = new Chat.Peer("b", c.groupTopic(g))) {
            Host.messageService();
            GroupPost gp = open("Receipts");
            // A sends the post; B must see it before any receipt is sent for its uuid.
            String uuid = type(gp, "Seen?");
            b.await("GROUP_MSG", "uuid", uuid, 10);
            // Receipts go to A's user topic; the time key names the field, here deliveredOn.
            b.publish(c.userTopic(c.userId), receipt(c, g, uuid, "DELIVERED", "deliveredOn"));
            // Upload status 3 follows DELIVERED; the READ receipt below must move it to 4.
            Chat.await(() -> PostDataBase.getPostUploadStatus(app, uuid) == 3, 10);
            b.publish(c.userTopic(c.userId), receipt(c, g, uuid, "READ", "readOn"));
            Chat.await(() -> PostDataBase.getPostUploadStatus(app, uuid) == 4, 10);
            List<NotificationColumns> rows = NotificationDataBase.getMsgStatusByUuid(app, uuid);
            // One notification row per answering member; only B answered, so one row with B's user
            // id.
            assertEquals(1, rows.size());
            assertEquals(c.bUserId, rows.get(0).getApprovedUserID());
        }
    }

    /** Posts of B's that came in while the group was closed are each answered READ once A opens it. */
    @Test
    public void openingTheGroupReadsEveryPostThatCameInMeanwhile() throws Exception {
        Chat c = new Chat();
        String g = c.group("Backlog");
        // This peer listens on B's user topic, where A's READ receipts for B's posts arrive.
        try (Chat.Peer b = new Chat.Peer("b", c.userTopic(c.bUserId))) {
            Host.messageService();
            List<String> uuids = new ArrayList<>();
            // All 60 posts are published before A opens the group, so the screen finds a backlog.
            for (int i = 0; i < 60; i++) {
                JsonObject post = c.postOfB(g, "TEXT", "Update " + i);
                uuids.add(post.get("uuid").getAsString());
                b.publish(c.groupTopic(g) + "/admin", post);
            }
            // Waits until all 60 are stored locally; only then is the group opened.
            Chat.await(() -> PostDataBase.getFilteredPosts(app, null, g, "NIL", -1).size() == 60, 15);
            open("Backlog");
            // Every uuid must have at least one READ counted by B's peer.
            Chat.await(() -> uuids.stream().allMatch(u -> b.count("READ", u) > 0), 15);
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
            GroupPost gp = open("Source");
            type(gp, "Price list v2");
            // A long-press selects the post, which makes the post menu items apply to it.
            select(gp, "Price list v2");
            Shadows.shadowOf(gp).clickMenuItem(R.id.info);
            // Host.started gives the intent GroupPost started for Info; its "data" extra is reused
            // for MessageStatusActivity.
            Intent infoIntent = Host.started(gp, "Info");
            Activity info = Robolectric.buildActivity(Info.class, infoIntent).setup().get();
            assertTrue(Host.texts(info), Host.texts(info).contains("Price list v2"));
            // MessageStatusActivity only has to set up without failing on that data.
            Robolectric.buildActivity(MessageStatusActivity.class, new Intent().putExtra("data", infoIntent.getStringExtra("data"))).setup();
            select(gp, "Price list v2");
            Shadows.shadowOf(gp).clickMenuItem(R.id.repost);
            ShadowActivity.IntentForResult r;
            // Skips results started for other activities until the one aimed at RepostActivity.
            do r = Shadows.shadowOf(gp).getNextStartedActivityForResult(); while (r != null && !r.intent.getComponent().getClassName().endsWith("RepostActivity"));
            Activity repost = Robolectric.buildActivity(RepostActivity.class, r.intent).setup().get();
            Host.idle(300);
            ChatScreensTest.tapRow(repost.findViewById(R.id.groupListRecycler), "Target", 0);
            repost.findViewById(R.id.repostFAB).performClick();
            // B listens on the target group's topic, so the repost arriving there completes the
            // test.
            b.await("GROUP_MSG", "data", "Price list v2", 10);
        }
    }

    /** The group's title bar opens its info: the group, its owner and its members. */
    @Test
    public void groupInfoListsTheMembers() throws Exception {
        Chat c = new Chat();
        c.group("Depot");
        GroupPost gp = open("Depot");
        // Tapping the title bar opens GroupInfoActivity, picked up by Chat.next.
        gp.findViewById(R.id.toolbar).performClick();
        Activity info = Chat.next(gp, GroupInfoActivity.class);
        ListView members = info.findViewById(R.id.grpInfoList);
        // The member list loads off the test thread, so the test waits for B's row.
        Chat.await(() -> ChatScreensTest.listed(members).contains("User " + c.bMobile), 10);
        assertTrue(Host.texts(info).contains("Depot"));
    }

    /** The admin archives the group from its menu: the members are told and the posts leave the device. */
    @Test
    public void adminArchivesTheGroupFromItsMenu() throws Exception {
        Chat c = new Chat();
        c.group("Keeps going");
        String g = c.group("Wrap up");
        try (Chat.Peer b = new Chat.Peer("b", c.userTopic(c.bUserId))) {
            Host.messageService();
            GroupPost gp = open("Wrap up");
            type(gp, "Final numbers");
            Shadows.shadowOf(gp).clickMenuItem(R.id.archive);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // B hears GROUP_ARCHIVED for this group on its own user topic.
            b.await("GROUP_ARCHIVED", "groupId", g, 10);
            // The archived group's posts must be gone from the local database.
            Chat.await(() -> PostDataBase.getFilteredPosts(app, null, g, "NIL", -1).isEmpty(), 10);
        }
    }

    /** The views of the chat list, laid out, that show this text. */
    static ArrayList<View> shown(GroupPost gp, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Lays out the recycler first so its rows are bound and can be searched for text.
        ChatScreensTest.layout(gp.findViewById(R.id.admin_grp_post_recycler));
        gp.findViewById(R.id.admin_grp_post_recycler).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    static boolean shows(GroupPost gp, String text) {
        // True when at least one laid-out view in the chat list shows the text.
        return !shown(gp, text).isEmpty();
    }

    /** Long-presses the post that shows this text. */
    static void select(GroupPost gp, String text) throws Exception {
        // Waits up to 5 for the text to appear before looking for its row.
        Chat.await(() -> shows(gp, text), 5);
        // Walks from the first matching view up its parents until the recycler, long-pressing the
        // first one that has a long-click listener.
        for (View v = shown(gp, text).get(0); v != gp.findViewById(R.id.admin_grp_post_recycler); v = (View) v.getParent())
            if (Shadows.shadowOf(v).getOnLongClickListener() != null) { v.performLongClick(); return; }
        // Reached when no view between the match and the recycler handles a long-press.
        throw new AssertionError("no long-press on " + text);
    }

    static JsonObject receipt(Chat c, String g, String uuid, String action, String timeKey) {
        // Builds the receipt B's device would send; timeKey is the action's time field, such as
        // deliveredOn or readOn, set to now.
        JsonObject r = Chat.json("action", action, "groupId", g, "uuid", uuid, "companyId", c.companyId, "clientId", "peer-" + c.bUserId, "senderUserId", c.bUserId,
                "senderUserName", "User " + c.bMobile, "senderDesignation", "", timeKey, com.beltara.utils.DateUtil.getDateTime());
        // Marks the receipt as a group one rather than a one-to-one chat.
        r.addProperty("individualChat", false);
        // Time zone and epoch travel together in otherDetails.
        JsonObject other = Chat.json("timeZone", "UTC");
        other.addProperty("epochTime", System.currentTimeMillis());
        r.add("otherDetails", other);
        return r;
    }
}
