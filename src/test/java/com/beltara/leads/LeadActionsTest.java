/*
 * Tests the actions on a lead's details screen after a team member has accepted the lead.
 * acceptedLead builds the team, customer and lead, signs the member in and accepts through the
 * API. logCall files call records that the screen shows as rows, and details opens the screen and
 * waits for the customer's name. Helpers find a call row, a shown dialog fragment or the lead's
 * stored documents. The tests click through the screen and hand activity results back by hand. The
 * two MessageService tests clear its static connection flags in finally blocks so later tests
 * start with them false.
 */
package com.beltara.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.LeadDetailsActivity;
import com.beltara.activities.SurveyFormActivity;
import com.beltara.activities.VideoActivity;
import com.beltara.dialog.PlayAudioFragment;
import com.beltara.dialog.PlayVideoFragment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The details screen's actions on an accepted lead: recordings, the video meeting, the masked call, documents, feedback, and the new-lead push. */
@RunWith(RobolectricTestRunner.class)
public class LeadActionsTest {
    /**
     * Runs before each test so every Leads and Host call reaches the services Host is pointed at.
     */
    @Before
    public void host() { Host.pointAtStandIns(); }

    /** A lead of a new team, accepted by a member who is now signed in in the app; returns the member's token, the lead's id and the admin's token. */
    private static String[] acceptedLead(String customer) throws Exception {
        // The admin creates the customer and the lead; the member joins afterwards and becomes the
        // app's signed-in user.
        Leads.Team t = Leads.team();
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, customer, 18.5, 73.8), "Lead for " + customer);
        Leads.member(t);
        // Read after Leads.member, so this is the member's token, not the admin's.
        String token = Host.session("accessToken");
        Leads.post(token, "/lead/update", "{\"leadId\":\"" + leadId + "\",\"action\":\"Accepted\",\"reason\":\"\"}");
        // Returned in the order member token, lead id, admin token; the tests index it as l[0],
        // l[1], l[2].
        return new String[]{token, leadId, t.adminToken};
    }

    private static void logCall(String token, String leadId, String fields) throws Exception {
        // fields is spliced in as the body of customerCallStatus, so callers pass bare JSON
        // members without braces.
        Leads.post(token, "/lead/update/status", "{\"leadId\":\"" + leadId + "\",\"customerCallStatus\":{" + fields + "}}");
    }

    /** The accepted lead's details as the home screen opens them. */
    private static LeadDetailsActivity details(String leadId, String customer) throws Exception {
        // comingFrom is set to "Dashboard", the value the home screen passes.
        LeadDetailsActivity d = Leads.open(LeadDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), LeadDetailsActivity.class)
                .putExtra("leadId", leadId).putExtra("comingFrom", "Dashboard"));
        assertTrue(Host.texts(d), Leads.shows(d, customer));
        return d;
    }

    /** The row of the call list that shows the text. */
    private static View callRow(LeadDetailsActivity d, String text) throws InterruptedException {
        // The call list is scanned inside the polling loop because its rows arrive after the
        // lead's data loads.
        RecyclerView rv = d.findViewById(R.id.callRecyclerView);
        // A one-element array lets the lambda hand the found row out, since it cannot assign a
        // local variable.
        View[] found = new View[1];
        assertTrue(Host.texts(d), Leads.until(() -> {
            // The RecyclerView is measured and laid out by hand, 1080 wide and up to 5000 high,
            // each poll; without a layout pass it has no child rows to scan.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1080, rv.getMeasuredHeight());
            for (int i = 0; i < rv.getChildCount(); i++)
                if (((TextView) rv.getChildAt(i).findViewById(R.id.leadContact)).getText().toString().equals(text)) found[0] = rv.getChildAt(i);
            return found[0] != null;
        }, Duration.ofSeconds(10)));
        return found[0];
    }

    /** The documents filed under the lead, as the stand-in keeps them. */
    private static com.google.gson.JsonArray documents(String[] lead) {
        // Reads the lead back with the member's token; any failure becomes an AssertionError so
        // the helper can be used inside polled conditions and fails the test with its cause.
        try { return Leads.detail(lead[0], lead[1]).getAsJsonArray("customerDocumentStatus"); } catch (Exception e) { throw new AssertionError(e); }
    }

    private static String dialogTexts(android.app.Dialog dialog) {
        StringBuilder b = new StringBuilder();
        // Collects the texts that Host.visibleTexts finds in the dialog's window, so a message can
        // be matched whatever view holds it.
        Host.visibleTexts(dialog.getWindow().getDecorView(), b);
        return b.toString();
    }

    private static Fragment shown(LeadDetailsActivity d, Class<?> type) {
        // Only a fragment that is still added counts, so the helper turns null once the dialog is
        // dismissed, which the close checks wait for.
        for (Fragment f : d.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded()) return f;
        return null;
    }

    /** A call's audio recording plays in PlayAudioFragment and closes from it; a meeting's video recording plays in PlayVideoFragment. */
    @Test
    public void playsCallRecordings() throws Exception {
        String[] l = acceptedLead("Kavi Foods");
        // callDuration "90" seconds is shown as 1min 30sec: 90 = 1 × 60 + 30.
        logCall(l[0], l[1], "\"callType\":\"Contacted\",\"callStartTime\":1000,\"recordingUrl\":\"http://127.0.0.1:1/rec.mp3\",\"callDuration\":\"90\"");
        // The second record has a video URL and mode Video Call, so its play button must open the
        // video player instead of the audio one.
        logCall(l[0], l[1], "\"callType\":\"Follow up\",\"modeType\":\"Video Call\",\"callStartTime\":2000,\"videoRecordingUrl\":\"http://127.0.0.1:1/rec.mp4\"");
        LeadDetailsActivity d = details(l[1], "Kavi Foods");

        View audio = callRow(d, "Contacted");
        assertTrue(audio.findViewById(R.id.playAudio).isShown());
        assertEquals("1min 30sec", ((TextView) audio.findViewById(R.id.totalCallDuration)).getText().toString());
        audio.findViewById(R.id.playAudio).performClick();
        // The player is a DialogFragment added after the click, so its appearance is polled for.
        assertTrue(Leads.until(() -> shown(d, PlayAudioFragment.class) != null, Duration.ofSeconds(5)));
        DialogFragment player = (DialogFragment) shown(d, PlayAudioFragment.class);
        assertEquals("Play recording", ((TextView) player.getDialog().findViewById(R.id.tvAudioTitle)).getText().toString());
        // The close icon must remove the fragment, not just hide it, since the next check waits
        // for shown to return null.
        player.getDialog().findViewById(R.id.ivCloseAudio).performClick();
        assertTrue(Leads.until(() -> shown(d, PlayAudioFragment.class) == null, Duration.ofSeconds(5)));

        callRow(d, "Follow up").findViewById(R.id.playAudio).performClick();
        assertTrue(Leads.until(() -> shown(d, PlayVideoFragment.class) != null, Duration.ofSeconds(5)));
        ((DialogFragment) shown(d, PlayVideoFragment.class)).getDialog().findViewById(R.id.ivCloseVideo).performClick();
        assertTrue(Leads.until(() -> shown(d, PlayVideoFragment.class) == null, Duration.ofSeconds(5)));
    }

    /** A video follow-up that is due: Join Now opens VideoActivity in the meeting's room; the link is sent again to the customer with a new OTP. */
    @Test
    public void joinsAMeetingAndResendsItsLink() throws Exception {
        String[] l = acceptedLead("Leela Silks");
        // callStartTime is in seconds; now minus 60 makes the meeting a minute old, so it is due
        // and Join Now is enabled.
        logCall(l[0], l[1], "\"callType\":\"Follow up\",\"modeType\":\"Video Call\",\"callStartTime\":" + (System.currentTimeMillis() / 1000 - 60));
        // The meeting's id is the id of the lead's first call record, the one just logged.
        String meetingId = Leads.detail(l[0], l[1]).getAsJsonArray("customerCallStatus").get(0).getAsJsonObject().get("id").getAsString();
        LeadDetailsActivity d = details(l[1], "Leela Silks");
        View row = callRow(d, "Follow up");
        assertTrue(row.findViewById(R.id.joinNow).isEnabled());

        row.findViewById(R.id.joinNow).performClick();
        Intent video = Leads.started(d, VideoActivity.class);
        // The video screen must be given the meeting id as its room and a non-empty access token.
        assertEquals(meetingId, video.getStringExtra("room"));
        assertFalse(video.getStringExtra("accessToken").isEmpty());

        row.findViewById(R.id.resendUrl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Leads.until(() -> {
            // The resend is confirmed by a line in the file at Host.LOG naming the meeting's link
            // and an OTP.
            try { return Files.readString(Path.of(Host.LOG)).contains("meeting/" + meetingId + " with OTP "); } catch (java.io.IOException e) { throw new AssertionError(e); }
        }, Duration.ofSeconds(10)));
    }

    /** With call merging (the team's setting) the customer is dialled through the number the server gives, not the stored one. */
    @Test
    public void callsTheCustomerThroughTheMaskedNumber() throws Exception {
        String[] l = acceptedLead("Mohan Dairy");
        LeadDetailsActivity d = details(l[1], "Mohan Dairy");
        // The screen shows only a masked form of the number.
        assertTrue(Host.texts(d).contains("+9******01"));
        assertTrue(Leads.visible(d, R.id.tv_callAdmin));
        d.findViewById(R.id.tv_callAdmin).performClick();
        Intent dial;
        // Started intents are taken one by one until the dial intent; the loop stops early when
        // nextStarted returns null.
        do dial = Host.nextStarted(d, Duration.ofSeconds(10)); while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction()));   // past the permission requests
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number must be the full number the server gives for the customer.
        assertEquals("tel:+919800000001", dial.getDataString());
    }

    /** With a call logged, the field user uploads a PDF (the third of camera / gallery / PDF); it is filed under the lead and listed. */
    @Test
    public void uploadsAPdfToTheLead() throws Exception {
        String[] l = acceptedLead("Nandi Exports");
        // A call is logged first; the upload icon is only waited for after that.
        logCall(l[0], l[1], "\"callType\":\"Contacted\",\"callStartTime\":1000");
        LeadDetailsActivity d = details(l[1], "Nandi Exports");
        assertTrue(Leads.until(() -> Leads.visible(d, R.id.upload_doc_icon), Duration.ofSeconds(5)));
        d.findViewById(R.id.upload_doc_icon).performClick();
        android.widget.ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser has three entries: camera at 0, gallery at 1 and PDF at 2.
        assertEquals(3, options.getCount());
        // Position and id are both 2, which picks the PDF entry.
        options.performItemClick(null, 2, 2);
        Intent pick = Host.nextStarted(d, Duration.ofSeconds(5));
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        java.io.File pdf = java.io.File.createTempFile("quote", ".pdf");
        Files.writeString(pdf.toPath(), "%PDF-1.4 quote");
        // The picked file is returned as a file URI in the result's data, as a document picker
        // would return it.
        org.robolectric.Shadows.shadowOf(d).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pdf)));
        assertTrue(Host.texts(d), Leads.until(() -> documents(l).size() == 1, Duration.ofSeconds(10)));
        // The stored file name is the temp file's own name, unchanged.
        assertEquals(pdf.getName(), documents(l).get(0).getAsJsonObject().get("fileName").getAsString());
        assertTrue(Host.texts(d), Leads.shows(d, pdf.getName()));
    }

    /** A documents app that names its files by their folder and name, as in "reports/may report.pdf". */
    public static class FolderDocuments extends android.content.ContentProvider {
        /**
         * Static so the provider created by Robolectric can reach the file; it must be set before
         * the provider opens anything.
         */
        static java.io.File file;
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its arguments, returns one row whose display name has a folder
         * part and a space.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"reports/may report.pdf"});
            return c;
        }
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every URI opens the same file, read-only.
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(android.net.Uri uri) { return "application/pdf"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String w, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String w, String[] a) { return 0; }
    }

    /** A PDF picked from a documents app whose name has a folder part is copied into the cache directory under its last name segment and filed under the lead. */
    @Test
    public void uploadsAPickedPdfNamedWithItsFolder() throws Exception {
        String[] l = acceptedLead("Rekha Prints");
        logCall(l[0], l[1], "\"callType\":\"Contacted\",\"callStartTime\":1000");
        FolderDocuments.file = java.io.File.createTempFile("report", ".pdf");
        Files.writeString(FolderDocuments.file.toPath(), "%PDF-1.4 report");
        // Registers the provider under the authority used by the content URI passed back below.
        org.robolectric.Robolectric.setupContentProvider(FolderDocuments.class, "com.example.documents");
        LeadDetailsActivity d = details(l[1], "Rekha Prints");
        assertTrue(Leads.until(() -> Leads.visible(d, R.id.upload_doc_icon), Duration.ofSeconds(5)));
        d.findViewById(R.id.upload_doc_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Intent pick = Host.nextStarted(d, Duration.ofSeconds(5));
        org.robolectric.Shadows.shadowOf(d).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://com.example.documents/document/7")));
        assertTrue(Host.texts(d), Leads.until(() -> documents(l).size() == 1, Duration.ofSeconds(10)));
        // The name's last segment after the slash is "may report.pdf", and the stored name
        // "may_report.pdf" has the space turned into an underscore.
        assertEquals("may_report.pdf", documents(l).get(0).getAsJsonObject().get("fileName").getAsString());
        // The copy in the cache directory must hold the provider file's exact contents.
        assertEquals("%PDF-1.4 report", Files.readString(new java.io.File(d.getCacheDir(), "may_report.pdf").toPath()));
    }

    /** The camera (with its permissions granted) writes the photo through the app's file provider; the photo is filed under the lead. */
    @Test
    public void uploadsACameraPhotoToTheLead() throws Exception {
        String[] l = acceptedLead("Pari Bakers");
        logCall(l[0], l[1], "\"callType\":\"Contacted\",\"callStartTime\":1000");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // All the permissions the camera path may ask for are granted up front, so the flow
        // reaches the capture intent.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers a camera activity for the capture action so the intent resolves; without it
        // the app would find no camera.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
        LeadDetailsActivity d = details(l[1], "Pari Bakers");
        assertTrue(Leads.until(() -> Leads.visible(d, R.id.upload_doc_icon), Duration.ofSeconds(5)));
        d.findViewById(R.id.upload_doc_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent capture;
        // Intents started before the capture intent, such as permission requests, are skipped.
        do capture = Host.nextStarted(d, Duration.ofSeconds(5)); while (capture != null && !"android.media.action.IMAGE_CAPTURE".equals(capture.getAction()));
        // The app passes the output URI, from its file provider, in EXTRA_OUTPUT; the test writes
        // the photo bytes there itself, standing in for the camera app.
        android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream o = app.getContentResolver().openOutputStream(out)) { o.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}); }
        // The result has no data intent because the photo is already at the URI the app gave.
        org.robolectric.Shadows.shadowOf(d).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        assertTrue(Host.texts(d), Leads.until(() -> documents(l).size() == 1, Duration.ofSeconds(10)));
        // Camera photos are filed under the fixed name uploadDoc.jpg.
        assertEquals("uploadDoc.jpg", documents(l).get(0).getAsJsonObject().get("fileName").getAsString());
    }

    /** The feedback icon opens the team's lead feedback survey, fetched by its id, in SurveyFormActivity; the answers are filed under the lead and listed on its details. */
    @Test
    public void fillsTheLeadFeedbackForm() throws Exception {
        String[] l = acceptedLead("Qadir Tiles");
        logCall(l[0], l[1], "\"callType\":\"Contacted\",\"callStartTime\":1000");
        // The admin creates a CustomerDetail survey with one textbox q1 and a submit field whose
        // online message is "Thanks"; its id comes back under data.surveyId.
        String surveyId = Leads.post(l[2], "/survey/insert", "{\"surveyType\":\"CustomerDetail\",\"config\":{\"surveyName\":\"Visit feedback\",\"formLayout\":\"\",\"components\":[{\"tabIndex\":0,\"fields\":["
                + "{\"questionId\":\"q1\",\"type\":\"textbox\",\"inputType\":\"text\",\"question\":\"How was the visit?\",\"value\":\"\",\"validation\":[]},"
                + "{\"questionId\":\"qs\",\"type\":\"submit\",\"inputType\":\"text\",\"question\":\"SUBMIT\",\"value\":\"SUBMIT\",\"msgOnlineSubmission\":\"Thanks\",\"validation\":[]}]}]}}")
                .getAsJsonObject("data").get("surveyId").getAsString();
        // Only after publishing is the survey the one the feedback icon fetches.
        Leads.post(l[2], "/survey/publish", "{\"surveyId\":\"" + surveyId + "\"}");
        LeadDetailsActivity d = details(l[1], "Qadir Tiles");
        assertTrue(Leads.until(() -> Leads.visible(d, R.id.feedback_icon), Duration.ofSeconds(5)));
        d.findViewById(R.id.feedback_icon).performClick();
        Intent open = Leads.started(d, SurveyFormActivity.class);
        // The started intent is built into a real SurveyFormActivity so the form can be filled.
        SurveyFormActivity form = Leads.open(SurveyFormActivity.class, open);
        assertTrue(Host.texts(form), Leads.shows(form, "How was the visit?"));
        ((android.widget.EditText) form.getWindow().getDecorView().findViewWithTag("q1")).setText("Keen on a quote");
        java.util.ArrayList<View> submit = new java.util.ArrayList<>();
        // The submit button is found by its label, the question text "SUBMIT".
        form.getWindow().getDecorView().findViewsWithText(submit, "SUBMIT", View.FIND_VIEWS_WITH_TEXT);
        submit.get(0).performClick();
        // The online submission shows an AlertDialog with the survey's msgOnlineSubmission text.
        assertTrue(Leads.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogTexts(ShadowDialog.getLatestDialog()).contains("Thanks"), Duration.ofSeconds(10)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Leads.until(form::isFinishing, Duration.ofSeconds(5)));
        // The form was built on its own, so its result code and intent are handed to the details
        // screen by hand; without this the feedback list would not refresh.
        org.robolectric.Shadows.shadowOf(d).receiveResult(open, org.robolectric.Shadows.shadowOf(form).getResultCode(), org.robolectric.Shadows.shadowOf(form).getResultIntent());
        RecyclerView list = d.findViewById(R.id.feedbackRecyclerView);
        // One answer set was filed, so the feedback list must show one entry.
        assertTrue(Host.texts(d), Leads.until(() -> list.getAdapter().getItemCount() == 1, Duration.ofSeconds(10)));
    }

    /** A new lead reaches a user on the details screen as LEAD_INVITE_NOTIFICATION through MessageService; the new-lead dialog opens the inbox that lists it. */
    @Test
    public void newLeadPushOpensTheInbox() throws Exception {
        Leads.Team t = Leads.team();
        String customerId = Leads.customer(t.adminToken, "Ojas Metals", 18.5, 73.8);
        String leadId = Leads.lead(t.adminToken, customerId, "Lead for Ojas");
        Leads.member(t);
        // The member accepts the first lead so its details can be opened; the push test needs the
        // member on that screen.
        Leads.post(Host.session("accessToken"), "/lead/update", "{\"leadId\":\"" + leadId + "\",\"action\":\"Accepted\",\"reason\":\"\"}");
        try {
            // Starts the message service before the screen opens, so it is running when the second
            // lead is made.
            com.beltara.Host.messageService();
            LeadDetailsActivity d = details(leadId, "Ojas Metals");
            Leads.until(() -> false, Duration.ofMillis(1500));   // the topic list from the stand-in, then the subscriptions
            // The admin's second lead for the same customer is what sends the invite push to the
            // member.
            Leads.lead(t.adminToken, customerId, "Second lead for Ojas");
            String title = d.getString(R.string.new_lead_assigned);
            // The new-lead dialog is matched by its title string and must be showing.
            assertTrue(Leads.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && dialogTexts(ShadowDialog.getLatestDialog()).contains(title), Duration.ofSeconds(15)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog's positive button must open the lead inbox, which lists the new lead.
            com.beltara.activities.LeadInvitationActivity inbox = Leads.next(d, com.beltara.activities.LeadInvitationActivity.class);
            assertTrue(Host.texts(inbox), Leads.shows(inbox, "Second lead for Ojas"));
        } finally {
            // The service's flags are static; resetting them keeps a later test from seeing a
            // connected, running service.
            com.beltara.services.MessageService.isConnectedToServer = false;
            com.beltara.services.MessageService.isMessageServiceRunning = false;
        }
    }

    /** Home's start syncs the lead ids: then a lead chat message from the member arrives through MessageService while the admin has the lead's details open, and the chat badge shows it. */
    @Test
    public void leadChatMessageShowsTheBadgeAfterTheSync() throws Exception {
        Leads.Team t = Leads.team();
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Pari Foods", 18.5, 73.8), "Lead for Pari");
        // This member is signed in only through the API, so the app stays signed in as the admin
        // who opens the screens.
        com.google.gson.JsonObject m = Host.signInToTeam(Host.newMobile(), t.companyId);
        String memberId = m.getAsJsonObject("data").get("UserId").getAsString();
        Leads.post(m.get("accessToken").getAsString(), "/lead/update", "{\"leadId\":\"" + leadId + "\",\"action\":\"Accepted\",\"reason\":\"\"}");
        // Opening home triggers the lead-id sync into the session; the chat message is only
        // counted for leads in that list.
        com.beltara.utils.SessionManager session = new com.beltara.utils.SessionManager(Leads.open(com.beltara.activities.DashBoardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.beltara.activities.DashBoardActivity.class)));
        // The badge check depends on this lead id being in the synced list before the message
        // arrives.
        assertTrue(Leads.until(() -> session.getLeadIdList() != null && session.getLeadIdList().contains(leadId), Duration.ofSeconds(10)));
        LeadDetailsActivity d = details(leadId, "Pari Foods");
        assertTrue(Leads.until(() -> Leads.visible(d, R.id.sendToChat), Duration.ofSeconds(5)));
        // The member's own MQTT client, with in-memory persistence so it writes no files,
        // publishes to the admin directly.
        org.eclipse.paho.client.mqttv3.MqttClient member = new org.eclipse.paho.client.mqttv3.MqttClient(com.beltara.Host.BROKER, "leads-test-" + memberId, new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        try {
            com.beltara.Host.messageService();
            Leads.until(() -> false, Duration.ofMillis(1500));   // the topic list from the stand-in, then the subscriptions
            member.connect();
            // A group text message for the lead, with groupId set to the lead id, from the member.
            String post = "{\"action\":\"GROUP_MSG\",\"type\":\"TEXT\",\"data\":\"Customer called\",\"uuid\":\"" + java.util.UUID.randomUUID() + "\",\"groupId\":\"" + leadId
                    + "\",\"companyId\":\"" + t.companyId + "\",\"senderUserId\":\"" + memberId + "\",\"senderName\":\"Member\",\"receiverUserId\":\"NIL\"}";
            // The admin's user id from the app's stored prefs names the topic the admin's service
            // subscribes to.
            String adminId = com.beltara.utils.PrefsUtil.fetchPrefString(d, "user_info", "user_id");
            // Sent with QoS 1 and not retained, so only the live subscription receives it.
            member.publish("ralleria/topic/" + t.companyId + "/user/" + adminId, post.getBytes(), 1, false);
            TextView badge = d.findViewById(R.id.lead_notification_count);
            // One message gives a badge count of "1", and the badge must be shown.
            assertTrue(Leads.until(() -> badge.isShown() && "1".equals(badge.getText().toString()), Duration.ofSeconds(15)));
        } finally {
            // Disconnects only if still connected, so a failed connect does not throw here and
            // hide the test's own failure.
            if (member.isConnected()) member.disconnect();
            com.beltara.services.MessageService.isConnectedToServer = false;
            com.beltara.services.MessageService.isMessageServiceRunning = false;
        }
    }
}
