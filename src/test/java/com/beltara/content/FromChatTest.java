/*
 * Drives the group chat screens under Robolectric. Each test signs in a company owner and a second
 * team member and creates a Training group holding both. The test then either posts a document or
 * assessment through the chat's attach menu, or writes posts straight into the local post database
 * and taps them. Reaching the chat goes through the home list: rows are found by laying out the
 * RecyclerView and matching their texts, and screens are built from the intents the previous
 * screen started. The fields set in signIn are read by the helpers, so signIn has to run before
 * any of them.
 */
package com.beltara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AskDoubt;
import com.beltara.activities.AssessmentPost;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.DoubtPreview;
import com.beltara.activities.DropBoxPost;
import com.beltara.activities.GroupPost;
import com.beltara.activities.PreviewRemarkActivity;
import com.beltara.activities.StartTestScreen;
import com.beltara.databases.PostDataBase;
import com.beltara.models.PostDataColumns;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The content screens reached from a group chat as the app joins them: the attach menu's document and assessment buttons, and taps on document and assessment posts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FromChatTest {
    /**
     * Set by signIn before each test: the owner's company id and access token, the second member's
     * user id, and the id of the group holding both. The received and posted helpers read groupId
     * and companyId from here.
     */
    String companyId, token, bUserId, groupId;

    @Before
    public void signIn() throws Exception {
        Host.pointAtStandIns();
        // The first new mobile signs in as the company's owner; Host.signIn returns the company
        // id, and Host.session then reads that session's access token for the API calls that
        // follow.
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
        // A second new mobile joins the same company. Its reply carries the member's UserId under
        // data and the member's own accessToken at the top level, and both are read from it.
        JsonObject b = Host.signInToTeam(Host.newMobile(), companyId);
        bUserId = b.getAsJsonObject("data").get("UserId").getAsString();
        // The owner creates the group with the member as its only listed user. The name Training
        // is what open and received match on later.
        groupId = Host.call("/group/create", token, "{\"groupName\":\"Training\",\"users\":[\"" + bUserId + "\"]}").get("groupId").getAsString();
        // This call is made with the member's token, not the owner's.
        Host.call("/group/participant/activate/user", b.get("accessToken").getAsString(), "{\"groupId\":\"" + groupId + "\"}");
    }

    /** Opens the group from the home list as the user does. */
    GroupPost open() throws Exception {
        // The home screen is built through create, start and resume. Its group list fills later,
        // so the wait checks for an adapter with at least one item before row looks for the
        // Training row.
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        RecyclerView groups = home.findViewById(R.id.groupListRecyclerView);
        Content.until("the group", () -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
        row(groups, "Training", R.id.group_card_view);
        // GroupPost is built from the intent the home screen fired on the tap, so the chat gets
        // the same extras a real tap gives.
        GroupPost gp = Robolectric.buildActivity(GroupPost.class, Host.started(home, "GroupPost")).setup().get();
        Content.until("the chat", () -> gp.findViewById(R.id.admin_grp_post_recycler) != null);
        return gp;
    }

    /** Lays the list out and taps the view with this id in the row that shows the text. */
    static void row(RecyclerView list, String text, int id) throws Exception {
        // Measuring and layout run inside the check on every try, because a RecyclerView makes no
        // child views until it is laid out and rows may arrive between tries. Only the rows that
        // fit in the 1080 by 1920 pixel area become children, so only those are searched.
        Content.until("the row " + text, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // The first child whose texts contain the text has its view with the given id clicked.
            // The check then returns true, which ends the wait.
            for (int i = 0; i < list.getChildCount(); i++)
                if (Content.texts(list.getChildAt(i)).contains(text)) { list.getChildAt(i).findViewById(id).performClick(); return true; }
            return false;
        });
    }

    /** Taps a button of the chat's attach menu; returns the screen it opens for a result. */
    static Intent attach(GroupPost gp, int button, String screen) throws Exception {
        // The attach button shows a popup window. Its buttons are reached through the latest popup
        // that Robolectric recorded for the application, so that lookup must come after this
        // click.
        gp.findViewById(R.id.attach).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        // Returns the intent the chat started for the named screen. The tests build that screen
        // from it and later hand its result back to the chat under this same intent.
        return Host.started(gp, screen);
    }

    /** Waits for the chat's post of this type; returns it. */
    PostDataColumns posted(GroupPost gp, String type) throws Exception {
        // A one-slot array lets the lambda pass the match out, since a lambda can only capture
        // effectively final locals.
        PostDataColumns[] hit = new PostDataColumns[1];
        // Each try reads the group's posts from the local database with receiver NIL and records,
        // through peek, every post of the type. The last matching post in that order is the one
        // returned.
        Content.until("the " + type + " post", () -> PostDataBase.getFilteredPosts(gp, null, groupId, "NIL", -1).stream()
                .filter(p -> type.equals(p.getType())).peek(p -> hit[0] = p).count() > 0);
        return hit[0];
    }

    /** A post in the group as MessageService stores a received one (sender B) or the user's own. */
    void received(String type, String data, String fileId, String onlineUrl, String thumbnail, String sender) {
        // Columns as the post table names them. Each call gets a fresh random uuid, so two calls
        // with equal values still differ in uuid.
        ContentValues v = new ContentValues();
        v.put("type", type);
        v.put("data", data);
        v.put("file_id", fileId);
        v.put("online_url", onlineUrl);
        v.put("thumbnail", thumbnail);
        // One page, and upload state 2, as passed for every post built here.
        v.put("no_of_pages", 1);
        v.put("date", com.beltara.utils.DateUtil.getDateTime());
        v.put("group_name", "Training");
        v.put("upload", 2);
        v.put("group_id", groupId);
        // NIL as receiver, the same value posted uses when reading the group's posts back.
        v.put("receiver_user_id", "NIL");
        v.put("uuid", UUID.randomUUID().toString());
        v.put("sender_name", "Trainer");
        v.put("sender_user_id", sender);
        v.put("company_id", companyId);
        // Epoch seconds, from milliseconds divided by 1000.
        v.put("epoch_time", System.currentTimeMillis() / 1000);
        // Written straight to the database without the network or the chat screen; each test calls
        // this before open, so the chat lists the row when it loads.
        PostDataBase.insertPostIfAbsent(RuntimeEnvironment.getApplication(), v);
    }

    /** The document button opens DropBoxPost, which offers only files that need no approval or are approved; the one picked is posted into the chat with its pages. */
    @Test
    public void documentButtonPostsAMyContentFile() throws Exception {
        // Two uploads are made. handbook.pdf gets no category, while Draft.pdf is moved into the
        // review category, so the picker is expected to list exactly one file.
        String id = Content.upload(token, companyId, "handbook.pdf", "%PDF-1.4 handbook".getBytes(StandardCharsets.UTF_8)).get("documentId").getAsString();
        String pending = Content.upload(token, companyId, "Draft.pdf", "%PDF-1.4 draft".getBytes(StandardCharsets.UTF_8)).get("documentId").getAsString();
        Host.call("/document/set/category", token, "{\"fileId\":\"" + pending + "\",\"documentCategoryId\":\"" + Content.reviewCategory(token) + "\"}");
        GroupPost gp = open();
        Intent pick = attach(gp, R.id.document, "DropBoxPost");
        DropBoxPost files = Robolectric.buildActivity(DropBoxPost.class, pick).setup().get();
        // A count of exactly 1 shows that the draft in review is left out.
        Content.until("the file", () -> files.findViewById(R.id.list_view) != null && ((ListView) files.findViewById(R.id.list_view)).getAdapter() != null
                && ((ListView) files.findViewById(R.id.list_view)).getAdapter().getCount() == 1);
        ListView list = files.findViewById(R.id.list_view);
        View file = list.getAdapter().getView(0, null, list);
        // The row must show today's date in the dd MMM yyyy pattern of the default locale.
        assertTrue(Content.texts(file).contains(new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault()).format(new java.util.Date())));
        // Tapping the file opens its preview inside the same activity; the title typed there
        // becomes the post's data.
        file.performClick();
        Content.until("the preview", () -> files.findViewById(R.id.titleEditText) != null);
        ((EditText) files.findViewById(R.id.titleEditText)).setText("Handbook");
        Shadows.shadowOf(files).clickMenuItem(R.id.post);
        // Robolectric does not pass results between activities by itself, so the picker's result
        // intent is handed to the chat by hand, under the intent that started the picker.
        Shadows.shadowOf(gp).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(files).getResultIntent());

        // The DOC post carries the typed title as data, the handbook's id as file id, one page,
        // and the extension pdf as its thumbnail.
        PostDataColumns doc = posted(gp, "DOC");
        assertEquals("Handbook", doc.getData());
        assertEquals(id, doc.getFileId());
        assertEquals(1, doc.getNoOfPages());
        assertEquals("pdf", doc.getThumbnail());
    }

    /** The assessment button opens AssessmentPost; the test sent from there is posted into the chat with its window. */
    @Test
    public void assessmentButtonPostsATest() throws Exception {
        // The test is created through Content.createTest with the arguments as passed. The id it
        // returns is the one the post must carry.
        String id = Content.createTest(token, "Fire drill", 2, "2", "15", "60", false);
        GroupPost gp = open();
        Intent pick = attach(gp, R.id.assessment, "AssessmentPost");
        AssessmentPost tests = Robolectric.buildActivity(AssessmentPost.class, pick).setup().get();
        Content.until("the test", () -> Content.texts(tests.findViewById(android.R.id.content)).contains("Fire drill"));
        ListView list = tests.findViewById(R.id.assessment_list);
        // Tapping the first row opens the test's preview; Option 1.2 appearing shows the questions
        // loaded.
        list.getAdapter().getView(0, null, list).performClick();
        Content.until("the preview", () -> Content.texts(tests.findViewById(android.R.id.content)).contains("Option 1.2"));
        // Done leads on to the settings form, which holds the end date field and the send button
        // aButton.
        Shadows.shadowOf(tests).clickMenuItem(R.id.done);
        Content.until("the settings", () -> tests.findViewById(R.id.aButton) != null);
        ((EditText) tests.findViewById(R.id.endDate)).setText("31/12/2099");
        tests.findViewById(R.id.aButton).performClick();
        Shadows.shadowOf(gp).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(tests).getResultIntent());

        PostDataColumns test = posted(gp, "ASSESSMENT");
        assertEquals(id, test.getFileId());
        assertEquals("Fire drill", test.getThumbnail());
        // The data ends with a comma, the end date typed above and 23:59:59. This is the same
        // start,end form that assessmentPostOpensTheTest writes directly.
        assertTrue(test.getData(), test.getData().endsWith(",31/12/2099 23:59:59"));
    }

    /** A tap on a received document post opens it in AskDoubt (to ask about a page); on the user's own post, in PreviewRemarkActivity. */
    @Test
    public void documentPostOpensTheViewer() throws Exception {
        // The upload reply gives parsedURL, stored as the post's online_url, and documentId,
        // stored as its file id.
        JsonObject doc = Content.upload(token, companyId, "Rota.txt", "rota".getBytes(StandardCharsets.UTF_8));
        String pages = doc.get("parsedURL").getAsString(), id = doc.get("documentId").getAsString();
        // Two posts of the same file are written. One is sent by the member, and one by the
        // signed-in user, whose id is read from the user_info preferences.
        received("DOC", "Rota", id, pages, ".html", bUserId);
        received("DOC", "My rota", id, pages, ".html", com.beltara.utils.PrefsUtil.fetchPrefString(RuntimeEnvironment.getApplication(), "user_info", "user_id"));
        GroupPost gp = open();
        // The match is case-sensitive, so the text Rota finds the member's post and not "My rota";
        // that post opens AskDoubt.
        row(gp.findViewById(R.id.admin_grp_post_recycler), "Rota", R.id.documentCardView);
        AskDoubt ask = Robolectric.buildActivity(AskDoubt.class, Host.started(gp, "AskDoubt")).setup().get();
        Content.until("the page", () -> ask.getSupportFragmentManager().findFragmentByTag("DOUBT_FRAGMENT") != null);

        // The user's own post opens PreviewRemarkActivity instead.
        row(gp.findViewById(R.id.admin_grp_post_recycler), "My rota", R.id.documentCardView);
        PreviewRemarkActivity viewer = Robolectric.buildActivity(PreviewRemarkActivity.class, Host.started(gp, "PreviewRemarkActivity")).setup().get();
        // The WebView's last loaded URL must be the parsed URL followed by .html, the same suffix
        // passed as this post's thumbnail.
        Content.until("the page", () -> (pages + ".html").equals(Shadows.shadowOf((android.webkit.WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl()));
    }

    /** A tap on a doubt received about the user's document opens it in DoubtPreview with its picture of the page. */
    @Test
    public void doubtPostOpensItsPreview() throws Exception {
        // The PNG from DoubtTest is uploaded, and its s3FileURL becomes the picture of the page
        // inside the doubt.
        String page = Content.upload(token, companyId, "Page.png", DoubtTest.png()).get("s3FileURL").getAsString();
        // The doubt JSON holds a text remark and the page's online image. It is stored both as
        // data and as online_url.
        String doubt = "{\"textRemark\":{\"text\":\"Why twice?\",\"date\":\"12-01-2026\"},\"doubtImageOnline\":\"" + page + "\"}";
        received("DOUBT", doubt, "NIL", doubt, "nil", bUserId);
        GroupPost gp = open();
        // The row is matched by the app's own doubt string resource, so the match follows whatever
        // that resource holds.
        row(gp.findViewById(R.id.admin_grp_post_recycler), gp.getString(R.string.doubt), R.id.media_cardview);
        DoubtPreview preview = Robolectric.buildActivity(DoubtPreview.class, Host.started(gp, "DoubtPreview")).setup().get();
        // The preview passes once the remark text is shown and the page image has a drawable set.
        Content.until("the remark and the page", () -> Content.texts(preview.findViewById(android.R.id.content)).contains("Why twice?")
                && ((android.widget.ImageView) preview.findViewById(R.id.doubtImage)).getDrawable() != null);
    }

    /** The take-test button of a received assessment post opens StartTestScreen for that test. */
    @Test
    public void assessmentPostOpensTheTest() throws Exception {
        String id = Content.createTest(token, "Ladder safety", 2, "2", "5", "50", false);
        // The data is a start and an end separated by a comma; the end lies far ahead, so the
        // test's window is open.
        received("ASSESSMENT", "01/01/2026 00:00:00,31/12/2099 23:59:59", id, "NIL", "Ladder safety", bUserId);
        GroupPost gp = open();
        // The tap goes to the take-test button on the post, not to the card.
        row(gp.findViewById(R.id.admin_grp_post_recycler), "Ladder safety", R.id.assessmentTakeTest);
        StartTestScreen start = Robolectric.buildActivity(StartTestScreen.class, Host.started(gp, "StartTestScreen")).setup().get();
        // The start button turns visible, which is taken as the sign that the test's details
        // arrived.
        Content.until("the test details", () -> start.startTestButton.getVisibility() == View.VISIBLE);
        assertTrue(Content.texts(start.findViewById(android.R.id.content)).contains("Ladder safety"));
    }

    /** DropBoxPost shows a file over 1 MB with its size in MB and the day it was added. */
    @Test
    public void documentListShowsABigFilesDate() throws Exception {
        // 1200 times 1024 is 1,228,800 bytes, which is above 1 MB whether a megabyte is counted as
        // 1,000,000 or 1,048,576 bytes. So the row is expected to show the size in MB.
        Content.upload(token, companyId, "Atlas.pdf", new byte[1200 * 1024]);
        Intent pick = attach(open(), R.id.document, "DropBoxPost");
        DropBoxPost files = Robolectric.buildActivity(DropBoxPost.class, pick).setup().get();
        Content.until("the file", () -> files.findViewById(R.id.list_view) != null && ((ListView) files.findViewById(R.id.list_view)).getAdapter() != null
                && ((ListView) files.findViewById(R.id.list_view)).getAdapter().getCount() == 1);
        ListView list = files.findViewById(R.id.list_view);
        String shown = Content.texts(list.getAdapter().getView(0, null, list));
        // The size's unit and the date are joined by a comma and a space, as in "MB, " followed by
        // today's date.
        assertTrue(shown, shown.contains("MB, " + new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault()).format(new java.util.Date())));
    }
}
