/*
 * Drives the leads screens under Robolectric and checks each outcome twice: on screen (row counts,
 * shown texts, menu items, finished activities) and at the server (lead detail, a user's new-lead
 * list). Each test builds its own team and data through Leads, and the order matters: Leads.member
 * signs the member into the app in the admin's place, so later Host.session("accessToken") calls
 * and newly opened screens act as the member, while t.adminToken stays the admin's. Members joined
 * only through Host.signInToTeam leave the app session unchanged and are used only through their
 * tokens. Screens are built one at a time, so a started intent or a result is carried between them
 * by hand, and anything loaded in the background is awaited with Leads.until rather than asserted
 * at once.
 */
package com.beltara.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.CreateLeadActivity;
import com.beltara.activities.CustomerListActivity;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.LeadDetailsActivity;
import com.beltara.activities.LeadInvitationActivity;
import com.beltara.activities.LeadPost;
import com.beltara.activities.LeadSubOrdinate;
import com.beltara.activities.UserStatusActivity;
import com.ralleria.calendar.pro.helpers.EventsHelper;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Leads: the invitations inbox, creating and editing, the details screen's actions by role, assignment, call logs, the lead chat and the background sync. */
@RunWith(RobolectricTestRunner.class)
public class LeadsTest {
    /**
     * Runs before every test, so that all of the test's Host and screen calls go where
     * Host.pointAtStandIns directs them.
     */
    @Before
    public void host() { Host.pointAtStandIns(); }

    /**
     * An explicit intent for the screen with the Robolectric application as context; callers add
     * any extras.
     */
    private static Intent to(Class<?> screen) { return new Intent(RuntimeEnvironment.getApplication(), screen); }

    /** The lead's details as the inbox (or the home screen for an accepted lead) opens them. */
    private static LeadDetailsActivity details(String leadId, String comingFrom, String customer) throws Exception {
        // The tests pass "LeadInvitationActivity" when the lead is opened as an invitation and
        // "Dashboard" otherwise; the leadId extra picks the lead to load.
        LeadDetailsActivity d = Leads.open(LeadDetailsActivity.class, to(LeadDetailsActivity.class).putExtra("leadId", leadId).putExtra("comingFrom", comingFrom));
        // The assertion message is the screen's texts, so a failure shows what was displayed
        // instead of the customer.
        assertTrue(Host.texts(d), Leads.shows(d, customer));
        return d;
    }

    /**
     * Counts 0 while no adapter is set, so polling can call this before the list has loaded.
     */
    private static int rows(RecyclerView rv) { return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount(); }

    /**
     * Measures at an exact 1080 px width and at most 5000 px tall, then lays out, so the layout
     * manager creates child views; findViewByPosition returns null for a row that was not laid
     * out.
     */
    private static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.getLayoutManager().findViewByPosition(i);
    }

    /** Home's leads entry opens the inbox; an accepted lead leaves it for the user's synced leads below, which open its details. */
    @Test
    public void inboxAcceptsALead() throws Exception {
        // The admin is signed in in the app and keeps the token used to add the customer and the
        // lead.
        Leads.Team t = Leads.team();
        String customerId = Leads.customer(t.adminToken, "Chitra Foods", 18.5, 73.8);
        // From here on the app session belongs to the member, so the home screen and inbox below
        // show the member's invitations.
        String userId = Leads.member(t);
        String leadId = Leads.lead(t.adminToken, customerId, "Lead for Chitra");
        DashBoardActivity home = Leads.open(DashBoardActivity.class, to(DashBoardActivity.class));
        home.findViewById(R.id.nav_leads).performClick();
        LeadInvitationActivity inbox = Leads.next(home, LeadInvitationActivity.class);
        RecyclerView rv = inbox.findViewById(R.id.leadRecyclerview), mine = inbox.findViewById(R.id.myLeadRecyclerview);
        // Waits for the invitations list to load the one lead offered.
        assertTrue(Leads.until(() -> rows(rv) == 1, Duration.ofSeconds(10)));
        assertTrue(Host.texts(inbox), Leads.shows(inbox, "Lead for Chitra"));
        row(rv, 0).findViewById(R.id.bt_accept).performClick();
        // Accepting moves the row: the invitations list empties and the user's own list gains it.
        assertTrue(Leads.until(() -> rows(rv) == 0 && rows(mine) == 1, Duration.ofSeconds(10)));
        // The server records the acceptance under the member's user id returned by Leads.member.
        assertEquals(userId, Leads.detail(t.adminToken, leadId).get("leadAcceptedById").getAsString());
        row(mine, 0).performClick();
        // Opens the details from the intent the inbox started, so its extras (the lead id and any
        // others) are the ones the inbox set.
        LeadDetailsActivity d = Leads.open(LeadDetailsActivity.class, Leads.started(inbox, LeadDetailsActivity.class));
        assertTrue(Host.texts(d), Leads.shows(d, "Chitra Foods"));
    }

    /** With three invitations waiting, the invitations and the user's accepted lead below them share the screen. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myLeadsKeepRoomUnderInvitations() throws Exception {
        Leads.Team t = Leads.team();
        String customerId = Leads.customer(t.adminToken, "Kiran Steel", 18.5, 73.8);
        Leads.member(t);
        String leadId = Leads.lead(t.adminToken, customerId, "Lead for Kiran");
        // Accepts as the member through the API; after Leads.member the session token is the
        // member's.
        Leads.post(Host.session("accessToken"), "/lead/update", "{\"leadId\":\"" + leadId + "\",\"action\":\"Accepted\"}");
        // Three more offers stay open as invitations, so the screen holds three invitation rows
        // and one accepted lead.
        for (int i = 1; i <= 3; i++) Leads.lead(t.adminToken, customerId, "Offer " + i);
        LeadInvitationActivity inbox = Leads.open(LeadInvitationActivity.class, to(LeadInvitationActivity.class));
        RecyclerView rv = inbox.findViewById(R.id.leadRecyclerview), mine = inbox.findViewById(R.id.myLeadRecyclerview);
        // getChildCount checks that the accepted row is actually laid out on screen, not only
        // counted by the adapter.
        assertTrue(Leads.until(() -> rows(rv) == 3 && rows(mine) == 1 && mine.getChildCount() == 1, Duration.ofSeconds(10)));
        // Non-zero heights show both lists and the accepted row got room on the small screen.
        assertTrue(rv.getHeight() > 0 && mine.getHeight() > 0 && mine.getChildAt(0).getHeight() > 0);
        Host.screenshot(inbox, "lead_invitations_and_mine");
    }

    /** With the server out of reach, the inbox drops its spinner and takes touches again. */
    @Test
    public void inboxUsableWithTheServerOutOfReach() throws Exception {
        // Signs in first, so the inbox opens with a session.
        Leads.team();
        // Points the app at loopback port 1, where the test expects the inbox's requests to fail.
        new com.beltara.utils.SessionManager(RuntimeEnvironment.getApplication()).setServerURL("http://127.0.0.1:1/");
        LeadInvitationActivity inbox = Leads.open(LeadInvitationActivity.class, to(LeadInvitationActivity.class));
        // Passes once the progress view is hidden and the window's FLAG_NOT_TOUCHABLE bit is
        // clear; a non-zero AND means touches are still blocked.
        assertTrue(Leads.until(() -> !Leads.visible(inbox, R.id.progress_content_lead)
                && (inbox.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0, Duration.ofSeconds(10)));
    }

    /** Declining asks for a reason: without one the lead stays offered, with one it leaves the inbox. */
    @Test
    public void declineNeedsAReason() throws Exception {
        Leads.Team t = Leads.team();
        String customerId = Leads.customer(t.adminToken, "Dev Motors", 18.5, 73.8);
        Leads.member(t);
        Leads.lead(t.adminToken, customerId, "Lead for Dev");
        LeadInvitationActivity inbox = Leads.open(LeadInvitationActivity.class, to(LeadInvitationActivity.class));
        RecyclerView rv = inbox.findViewById(R.id.leadRecyclerview);
        assertTrue(Leads.until(() -> rows(rv) == 1, Duration.ofSeconds(10)));

        // Rejecting opens a dialog; getLatestDialog returns the most recently shown one.
        row(rv, 0).findViewById(R.id.bt_reject).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms with the reason left empty.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.texts(inbox), Leads.shows(inbox, "reason"));
        // The lead is still offered after the empty reason.
        assertEquals(1, rows(rv));

        // A new dialog opens on the second reject, so it is fetched again before the reason is
        // typed.
        row(rv, 0).findViewById(R.id.bt_reject).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.etReason)).setText("Outside my area");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Leads.until(() -> rows(rv) == 0, Duration.ofSeconds(10)));
    }

    /** On the details screen the reason is picked from a list, or written: a written reason may not be empty. */
    @Test
    public void declineFromTheDetailsWithAPickedReason() throws Exception {
        Leads.Team t = Leads.team();
        // The lead is added before the member joins, and the member's new-leads list still holds
        // it.
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Om Plastics", 18.5, 73.8), "Lead for Om");
        Leads.member(t);
        // The member's token, since Leads.member signed the member into the app.
        String token = Host.session("accessToken");
        LeadDetailsActivity d = details(leadId, "LeadInvitationActivity", "Om Plastics");
        Host.idle(1500);   // the screen's other loads answer first: no later message covers the one looked for
        d.findViewById(R.id.bt_reject).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.texts(d), Leads.shows(d, "Please add a reason"));
        // Checks at the server that the empty reason left the lead new for the member.
        assertEquals(1, Leads.post(token, "/lead/list", "{\"newLeads\":true}").getAsJsonArray("response").size());

        d.findViewById(R.id.bt_reject).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) ask.findViewById(R.id.reasonSpinner)).setSelection(2);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server call throws checked exceptions, which a BooleanSupplier cannot, so they are
        // rethrown as AssertionError.
        assertTrue(Leads.until(() -> {
            try { return Leads.post(token, "/lead/list", "{\"newLeads\":true}").getAsJsonArray("response").size() == 0; } catch (Exception e) { throw new AssertionError(e); }
        }, Duration.ofSeconds(10)));
    }

    /**
     * The admin creates a lead from the inbox menu for a customer picked from a list, then renames
     * it from its details screen.
     */
    @Test
    public void createALeadForAPickedCustomerThenEditIt() throws Exception {
        Leads.Team t = Leads.team();
        // The team's only customer, so the picker shows exactly one row.
        Leads.customer(t.adminToken, "Esha Textiles", 18.5, 73.8);
        LeadInvitationActivity inbox = Leads.open(LeadInvitationActivity.class, to(LeadInvitationActivity.class));
        Shadows.shadowOf(inbox).clickMenuItem(R.id.addLead);
        CreateLeadActivity create = Leads.next(inbox, CreateLeadActivity.class);
        create.findViewById(R.id.tvSelectCustomer).performClick();
        // The intent is kept so the picker's result can be handed back to it.
        Intent pickIntent = Leads.started(create, CustomerListActivity.class);
        CustomerListActivity pick = Leads.open(CustomerListActivity.class, pickIntent);
        RecyclerView rv = pick.findViewById(R.id.rvCustomer);
        assertTrue(Leads.until(() -> rows(rv) == 1, Duration.ofSeconds(10)));
        row(rv, 0).performClick();
        // Tapping a customer finishes the picker.
        assertTrue(pick.isFinishing());
        // Separately built activities do not pass results between them, so the picker's result
        // code and intent are delivered to the create screen by hand.
        Shadows.shadowOf(create).receiveResult(pickIntent, Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
        assertTrue(Host.texts(create).contains("Esha Textiles"));
        // Waits for the lead types to load before saving.
        assertTrue(Leads.until(() -> ((Spinner) create.findViewById(R.id.leadTypeSpinner)).getCount() > 0, Duration.ofSeconds(10)));
        ((EditText) create.findViewById(R.id.etLeadName)).setText("Lead for Esha");
        Shadows.shadowOf(create).clickMenuItem(R.id.saveLead);
        assertTrue(Leads.until(create::isFinishing, Duration.ofSeconds(10)));
        // The create screen returns the new lead's id in its result intent.
        String leadId = Shadows.shadowOf(create).getResultIntent().getStringExtra("leadId");
        // No type was chosen on screen, and the server records "Hot".
        assertEquals("Hot", Leads.detail(t.adminToken, leadId).get("leadType").getAsString());

        LeadDetailsActivity d = details(leadId, "Dashboard", "Esha Textiles");
        // The admin, who created the lead, is offered editing.
        assertTrue(Shadows.shadowOf(d).getOptionsMenu().findItem(R.id.lead_edit).isVisible());
        Shadows.shadowOf(d).clickMenuItem(R.id.lead_edit);
        Intent editIntent = Leads.started(d, CreateLeadActivity.class);
        CreateLeadActivity edit = Leads.open(CreateLeadActivity.class, editIntent);
        EditText name = edit.findViewById(R.id.etLeadName);
        // Waits for the edit screen to fill in the saved name before changing it.
        assertTrue(Leads.until(() -> name.getText().toString().equals("Lead for Esha"), Duration.ofSeconds(10)));
        name.setText("Lead for Esha, 2 looms");
        Shadows.shadowOf(edit).clickMenuItem(R.id.saveLead);
        assertTrue(Leads.until(edit::isFinishing, Duration.ofSeconds(10)));
        Shadows.shadowOf(d).receiveResult(editIntent, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());   // the details reload
        assertTrue(Host.texts(d), Leads.shows(d, "Lead for Esha, 2 looms"));
    }

    /** A manager gets the team actions (post, assign), a field user only accept / reject until answering. */
    @Test
    public void detailsActionsFollowTheRole() throws Exception {
        Leads.Team t = Leads.team();
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Farah Pharma", 18.5, 73.8), "Lead for Farah");
        // Still the admin's session here.
        LeadDetailsActivity manager = details(leadId, "Dashboard", "Farah Pharma");
        // The manager gets the assign icon and no accept or reject row.
        assertTrue(Leads.visible(manager, R.id.participant_lead_icon));
        assertFalse(Leads.visible(manager, R.id.rl_acceptReject));
        assertTrue(Shadows.shadowOf(manager).getOptionsMenu().findItem(R.id.lead_post).isVisible());

        // The member now replaces the admin in the app.
        Leads.member(t);
        LeadDetailsActivity field = details(leadId, "LeadInvitationActivity", "Farah Pharma");
        assertTrue(Leads.visible(field, R.id.rl_acceptReject));
        assertFalse(Leads.visible(field, R.id.participant_lead_icon));
        assertFalse(Shadows.shadowOf(field).getOptionsMenu().findItem(R.id.lead_post).isVisible());
    }

    /**
     * The admin assigns a lead to the team's only other member, who then has it in the new-leads
     * list.
     */
    @Test
    public void assignALeadToASubordinate() throws Exception {
        Leads.Team t = Leads.team();
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Gita Agro", 18.5, 73.8), "Lead for Gita");
        // This member joins only through Host, so the app stays signed in as the admin; its token
        // is used at the end to read the member's list.
        String memberToken = Host.signInToTeam(Host.newMobile(), t.companyId).get("accessToken").getAsString();
        LeadDetailsActivity d = details(leadId, "Dashboard", "Gita Agro");
        d.findViewById(R.id.participant_lead_icon).performClick();
        LeadSubOrdinate pick = Leads.next(d, LeadSubOrdinate.class);
        ListView list = pick.findViewById(R.id.subOrdinateList);
        // One subordinate is expected; the second wait lets its row view be created before it is
        // clicked.
        assertTrue(Leads.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, Duration.ofSeconds(10)));
        assertTrue(Leads.until(() -> list.getChildCount() == 1, Duration.ofSeconds(5)));
        list.getChildAt(0).findViewById(R.id.selectionCheckBox).performClick();
        // Checking a subordinate makes the forward action appear.
        assertTrue(Leads.until(() -> Leads.visible(pick, R.id.forward), Duration.ofSeconds(5)));
        pick.findViewById(R.id.forward).performClick();
        assertTrue(Leads.until(pick::isFinishing, Duration.ofSeconds(10)));
        // The server reports the assignment as the string "true".
        assertEquals("true", Leads.detail(t.adminToken, leadId).get("assignedToReportingManager").getAsString());
        assertEquals(1, Leads.post(memberToken, "/lead/list", "{\"newLeads\":true}").getAsJsonArray("response").size());
    }

    /** The field user logs a follow-up on an accepted lead; it is saved and written into the calendar module's events. */
    @Test
    public void logAFollowUpIntoTheCalendar() throws Exception {
        Leads.Team t = Leads.team();
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Hari Steel", 18.5, 73.8), "Lead for Hari");
        String userId = Leads.member(t);
        // Accepts as the member with an empty reason, so the details screen offers call logging.
        Leads.post(Host.session("accessToken"), "/lead/update", "{\"leadId\":\"" + leadId + "\",\"action\":\"Accepted\",\"reason\":\"\"}");
        LeadDetailsActivity d = details(leadId, "Dashboard", "Hari Steel");
        // The call icon shows once the accepted lead has loaded.
        assertTrue(Leads.until(() -> Leads.visible(d, R.id.participant_call_icon), Duration.ofSeconds(5)));
        d.findViewById(R.id.participant_call_icon).performClick();
        UserStatusActivity log = Leads.next(d, UserStatusActivity.class);
        ((Spinner) log.findViewById(R.id.callSpinner)).setSelection(3);
        // Runs the spinner's selection handling before the start time is filled in.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // A start time one day ahead (86,400,000 ms) in the pattern the field is given.
        String when = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 86_400_000L));
        ((EditText) log.findViewById(R.id.tvStart)).setText(when);
        Shadows.shadowOf(log).clickMenuItem(R.id.callStatusDone);
        assertTrue(Host.texts(log), Leads.until(log::isFinishing, Duration.ofSeconds(10)));
        // The id of the lead's first call status, which the calendar event is keyed by.
        String callId = Leads.detail(t.adminToken, leadId).getAsJsonArray("customerCallStatus").get(0).getAsJsonObject().get("id").getAsString();
        EventsHelper events = new EventsHelper(RuntimeEnvironment.getApplication());
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();   // Room refuses the main thread
        // getEventId gives 0 while no matching event exists; each poll runs the lookup off the
        // main thread and waits for it.
        assertTrue(Leads.until(() -> {
            try { return io.submit(() -> events.getEventId(t.companyId, userId, callId, "Follow up")).get() != 0; } catch (Exception e) { throw new AssertionError(e); }
        }, Duration.ofSeconds(10)));
    }

    /** While a follow-up or appointment is still ahead, another one is refused on the device and nothing is sent. */
    @Test
    public void noSecondFollowUpWhileOneIsAhead() throws Exception {
        Leads.Team t = Leads.team();
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Lata Tiles", 18.5, 73.8), "Lead for Lata");
        Leads.member(t);
        String token = Host.session("accessToken");
        Leads.post(token, "/lead/update", "{\"leadId\":\"" + leadId + "\",\"action\":\"Accepted\",\"reason\":\"\"}");
        // Server times are in seconds: now divided by 1000, plus 86,400 seconds, one day ahead.
        long tomorrow = System.currentTimeMillis() / 1000 + 86_400;
        // Schedules a follow-up for tomorrow through the API, so one is already ahead when the
        // screen opens.
        Leads.post(token, "/lead/update/status", "{\"leadId\":\"" + leadId + "\",\"customerCallStatus\":{\"callType\":\"Follow up\",\"callStartTime\":" + tomorrow + "}}");
        LeadDetailsActivity d = details(leadId, "Dashboard", "Lata Tiles");
        assertTrue(Leads.until(() -> Leads.visible(d, R.id.participant_call_icon), Duration.ofSeconds(5)));
        d.findViewById(R.id.participant_call_icon).performClick();
        UserStatusActivity log = Leads.next(d, UserStatusActivity.class);
        ((Spinner) log.findViewById(R.id.callSpinner)).setSelection(3);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((EditText) log.findViewById(R.id.tvStart)).setText(new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(new Date(tomorrow * 1000 + 3_600_000L)));
        Shadows.shadowOf(log).clickMenuItem(R.id.callStatusDone);
        assertTrue(Host.texts(log), Leads.shows(log, "You may have scheduled an appointment or a follow-up"));
        // The refused log keeps the screen open.
        assertFalse(log.isFinishing());
        // Only the follow-up posted through the API exists, so the refused one was not sent.
        assertEquals(1, Leads.detail(t.adminToken, leadId).getAsJsonArray("customerCallStatus").size());
    }

    /** Reopen and close are offered to the manager only for a finished lead; closing ends the manager's actions on it. */
    @Test
    public void managerClosesAFinishedLead() throws Exception {
        Leads.Team t = Leads.team();
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Mira Glass", 18.5, 73.8), "Lead for Mira");
        LeadDetailsActivity open = details(leadId, "Dashboard", "Mira Glass");
        // Close is hidden while the lead is not finished.
        assertFalse(Shadows.shadowOf(open).getOptionsMenu().findItem(R.id.lead_close).isVisible());
        // Joined only through Host; the app stays signed in as the admin manager.
        String member = Host.signInToTeam(Host.newMobile(), t.companyId).get("accessToken").getAsString();
        Leads.post(member, "/lead/update", "{\"leadId\":\"" + leadId + "\",\"action\":\"Accepted\",\"reason\":\"\"}");
        // The member concludes the lead with a won deal, which finishes it.
        Leads.post(member, "/lead/update/status", "{\"leadId\":\"" + leadId + "\",\"customerCallStatus\":{\"callType\":\"Conclude Lead\",\"callResult\":\"Deal won\",\"callStartTime\":1}}");
        LeadDetailsActivity d = details(leadId, "Dashboard", "Mira Glass");
        // The menu reflects the lead only after its details load, so close is awaited.
        assertTrue(Leads.until(() -> Shadows.shadowOf(d).getOptionsMenu().findItem(R.id.lead_close).isVisible(), Duration.ofSeconds(5)));
        assertTrue(Shadows.shadowOf(d).getOptionsMenu().findItem(R.id.lead_reopen).isVisible());
        // Closing asks for confirmation, then finishes the details screen.
        Shadows.shadowOf(d).clickMenuItem(R.id.lead_close);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Leads.until(d::isFinishing, Duration.ofSeconds(10)));
        assertEquals("Closed", status(t, leadId));
        LeadDetailsActivity closed = details(leadId, "Dashboard", "Mira Glass");
        // Runs pending main-thread work so the menu matches the closed lead before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(Shadows.shadowOf(closed).getOptionsMenu().findItem(R.id.lead_close).isVisible());
        assertFalse(Shadows.shadowOf(closed).getOptionsMenu().findItem(R.id.lead_reopen).isVisible());
    }

    /** A manager's repost offers the lead again, also to a user who declined it. */
    @Test
    public void managerRepostsADeclinedLead() throws Exception {
        Leads.Team t = Leads.team();
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Nila Prints", 18.5, 73.8), "Lead for Nila");
        String member = Host.signInToTeam(Host.newMobile(), t.companyId).get("accessToken").getAsString();
        // The member declines with a reason, which takes the lead off the member's new list.
        Leads.post(member, "/lead/update", "{\"leadId\":\"" + leadId + "\",\"action\":\"Declined\",\"reason\":\"Busy\"}");
        assertEquals(0, Leads.post(member, "/lead/list", "{\"newLeads\":true}").getAsJsonArray("response").size());
        LeadDetailsActivity d = details(leadId, "Dashboard", "Nila Prints");
        assertTrue(Shadows.shadowOf(d).getOptionsMenu().findItem(R.id.lead_post).isVisible());
        // Posting asks for confirmation before the lead is offered again.
        Shadows.shadowOf(d).clickMenuItem(R.id.lead_post);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the server until the repost puts the lead back on the member's new list.
        assertTrue(Leads.until(() -> {
            try { return Leads.post(member, "/lead/list", "{\"newLeads\":true}").getAsJsonArray("response").size() == 1; } catch (Exception e) { throw new AssertionError(e); }
        }, Duration.ofSeconds(10)));
    }

    /**
     * Wraps the checked exception so the status can be read inside an assertion; returns the
     * lead's status string from the admin's view.
     */
    private static String status(Leads.Team t, String leadId) {
        try { return Leads.detail(t.adminToken, leadId).get("status").getAsString(); } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The lead chat from the details screen: a sent message shows and is still there when the chat is opened again. */
    @Test
    public void leadChatKeepsSentMessages() throws Exception {
        Leads.Team t = Leads.team();
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Isha Paints", 18.5, 73.8), "Lead for Isha");
        LeadDetailsActivity d = details(leadId, "Dashboard", "Isha Paints");
        // The chat button starts the chat screen for this lead.
        d.findViewById(R.id.sendToChat).performClick();
        Intent chatIntent = Leads.started(d, LeadPost.class);
        LeadPost chat = Leads.open(LeadPost.class, chatIntent);
        ((EditText) chat.findViewById(R.id.etLeadPostMessage)).setText("Call him after 5");
        chat.findViewById(R.id.ivLeadPostSend).performClick();
        // The sent message shows on the chat screen.
        assertTrue(Leads.shows(chat, "Call him after 5"));
        // A new chat screen from the same intent, so the message must come from loaded data, not
        // the first screen's views.
        LeadPost again = Leads.open(LeadPost.class, chatIntent);
        assertTrue(Host.texts(again), Leads.shows(again, "Call him after 5"));
    }

    /** With the server out of reach, the user's leads synced before still show below the invitations. */
    @Test
    public void myLeadsShowWithTheServerOutOfReach() throws Exception {
        Leads.Team t = Leads.team();
        String leadId = Leads.lead(t.adminToken, Leads.customer(t.adminToken, "Gita Foods", 18.5, 73.8), "Lead for Gita");
        Leads.member(t);
        // The member accepts through the API, so the lead is among the member's own leads.
        Leads.post(Host.session("accessToken"), "/lead/update", "{\"leadId\":\"" + leadId + "\",\"action\":\"Accepted\"}");
        // The first inbox, with the server reachable, syncs the accepted lead.
        RecyclerView synced = Leads.open(LeadInvitationActivity.class, to(LeadInvitationActivity.class)).findViewById(R.id.myLeadRecyclerview);
        assertTrue(Leads.until(() -> rows(synced) == 1, Duration.ofSeconds(10)));
        // Loopback port 1, where the test expects requests to fail.
        new com.beltara.utils.SessionManager(RuntimeEnvironment.getApplication()).setServerURL("http://127.0.0.1:1/");
        // A fresh inbox: its row can come only from what the earlier sync kept.
        RecyclerView mine = Leads.open(LeadInvitationActivity.class, to(LeadInvitationActivity.class)).findViewById(R.id.myLeadRecyclerview);
        assertTrue(Leads.until(() -> rows(mine) == 1, Duration.ofSeconds(10)));
    }
}
