/*
 * Drives the profile and team-management screens under Robolectric against the server Host
 * reaches, and checks each rule both on screen and in the server's JSON replies. Every test starts
 * from the admin signed in by signIn. It then sets up state directly with Steps.call, Host.call or
 * Steps.upload, and walks the UI with Steps.open, next, dialog and until, which idle the main
 * looper until replies land. Calls as the admin go through Steps.call, which appends the session's
 * companyId. Calls as another member use that member's token through Host.call, with the companyId
 * written into the path. The private helpers at the bottom read state back (photo status, transfer
 * status, role) or set it up (handOver).
 */
package com.beltara.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AddManually;
import com.beltara.activities.AddUserMultiOption;
import com.beltara.activities.CreateGroup;
import com.beltara.activities.InviteUser;
import com.beltara.activities.ProfileActivity;
import com.beltara.activities.SecuritySettingsActivity;
import com.beltara.utils.SessionManager;
import com.beltara.utils.PrefsUtil;
import android.widget.Switch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules the profile jobs rest on: own profile vs another user's, the user limit, the role-transfer states, archiving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileRulesTest {
    /**
     * The admin's mobile and team id, set again before each test; mobile also builds the "User
     * <mobile>" name used when seeding and checking managers.
     */
    private String mobile, companyId;

    /**
     * Host is pointed before the first call that reaches it; the new mobile's sign-in yields the
     * companyId that every test uses for its team.
     */
    @Before
    public void signIn() throws Exception {
        Host.pointAtStandIns();
        mobile = Host.newMobile();
        companyId = Host.signIn(mobile);
    }

    /**
     * A second member uploads a base photo with their own token, so it starts PENDING. The admin
     * then opens that member from the invite list and saves, and confirming the dialog that
     * follows must leave the photo APPROVED.
     */
    @Test
    public void basePhotoWaitingForApprovalIsApprovedByTheAdmin() throws Exception {
        // The login reply carries the member's id in data.UserId and the member's token in
        // accessToken.
        JsonObject login = Host.signInToTeam(Host.newMobile(), companyId);
        String otherId = login.getAsJsonObject("data").get("UserId").getAsString();
        // Uploaded with the member's token, not the admin's, with fromAttendance and isDP both
        // false, so the server records a photo awaiting approval.
        Steps.upload("/upload/base/image?companyId=" + companyId + "&fromAttendance=false&isDP=false", login.get("accessToken").getAsString(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        assertEquals("PENDING", baseImageStatus(otherId));
        // Home to CreateGroup to InviteUser: each Steps.open clicks a view and builds the screen
        // named by the Intent that the click started.
        InviteUser users = Steps.open(Steps.open(Steps.home(), R.id.nav_create_group, CreateGroup.class), R.id.btn_invite, InviteUser.class);
        android.widget.ListView list = users.findViewById(R.id.list_invited_users);
        // The list fills from a server reply, so the test waits for the row instead of reading it
        // at once.
        Steps.until("the team's other user", () -> list.getAdapter().getCount() == 1);
        // getView builds row 0 outside any layout; clicking it runs that row's own listener, which
        // starts AddUserMultiOption.
        list.getAdapter().getView(0, null, list).performClick();
        AddUserMultiOption edit = Steps.next(users, AddUserMultiOption.class);
        // Waiting on the name field makes sure the detail reply has filled the form before send is
        // pressed.
        Steps.until("the user's detail", () -> ((EditText) edit.findViewById(R.id.name)).length() > 0);
        edit.findViewById(R.id.button_send).performClick();
        ((AlertDialog) Steps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The editor finishing marks the save as done; only then is the status read back.
        Steps.until("the photo approved", edit::isFinishing);
        assertEquals("APPROVED", baseImageStatus(otherId));
    }

    /**
     * Reads details[0].baseImage[0].imageStatus from the admin's view of the user's profile; a
     * missing level throws and fails the test instead of giving a default.
     */
    private String baseImageStatus(String userId) throws Exception {
        return Steps.call("/user/profile/detail", Steps.token(), "{\"userId\":\"" + userId + "\"}").getAsJsonObject("response")
                .getAsJsonArray("details").get(0).getAsJsonObject().getAsJsonArray("baseImage").get(0).getAsJsonObject().get("imageStatus").getAsString();
    }

    /** With the edit flag off, another user's profile opens read-only: no update button. */
    @Test
    public void anotherUsersProfileOpensReadOnlyWithTheEditFlagOff() throws Exception {
        String otherId = Host.signInToTeam(Host.newMobile(), companyId).getAsJsonObject("data").get("UserId").getAsString();
        // The extras match the editor test below except that Flag is false and addressFlag is
        // absent; the title and hidden send button are checked against this.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddUserMultiOption.class)
                .putExtra("id", otherId).putExtra("Flag", false).putExtra("isAttendance", false).putExtra("inActive", "ACTIVE").putExtra("comingFrom", "InviteUser");
        // setup() takes the screen through create, start and resume before the wait begins.
        AddUserMultiOption view = Robolectric.buildActivity(AddUserMultiOption.class, intent).setup().get();
        Steps.until("the user's detail", () -> ((EditText) view.findViewById(R.id.name)).length() > 0);
        // With Flag false the action bar shows the view-only title and the send button is GONE, so
        // no update can be posted from this screen.
        assertEquals(view.getString(R.string.view_user_info), view.getSupportActionBar().getTitle());
        assertEquals(View.GONE, view.findViewById(R.id.button_send).getVisibility());
    }

    /**
     * Editing another user keeps what the edit does not touch: the stored home coordinates (not the admin's own
     * location), the managers when the picker closes without a choice, and the admin's own offices in the session.
     */
    @Test
    public void anotherUsersStoredHomeAndManagersSurviveAnEdit() throws Exception {
        String otherId = Host.signInToTeam(Host.newMobile(), companyId).getAsJsonObject("data").get("UserId").getAsString();
        String me = PrefsUtil.fetchPrefString(RuntimeEnvironment.getApplication(), "user_info", "user_id");
        // Seeds the member directly: a home at [77.6,12.9], the admin as reporting manager, and a
        // single office "south". This gives the editor known values that must survive the save.
        Steps.call("/user/update", Steps.token(), "{\"userId\":\"" + otherId + "\",\"homeAddress\":{\"address\":\"5 Lake View\",\"coordinates\":[77.6,12.9]},"
                + "\"reportingManager\":[{\"name\":\"User " + mobile + "\",\"userId\":\"" + me + "\"}],"
                + "\"officeAddress\":[{\"addressId\":\"south\",\"officeName\":\"South\",\"address\":\"2 South Road\",\"coordinates\":[77.5,12.8]}]}");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The admin's base offices are taken as JSON text before the editor opens; comparing
        // strings later catches any change that loading the member makes to the session.
        String myOffices = new Gson().toJson(session.getBaseOfficeAddress());
        // Flag true opens the editable form, unlike the read-only test above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddUserMultiOption.class).putExtra("id", otherId).putExtra("Flag", true)
                .putExtra("addressFlag", false).putExtra("isAttendance", false).putExtra("inActive", "ACTIVE").putExtra("comingFrom", "InviteUser");
        AddUserMultiOption edit = Robolectric.buildActivity(AddUserMultiOption.class, intent).setup().get();
        EditText managers = edit.findViewById(R.id.reportingManagerET);
        // The manager field fills only from the detail reply, so once it is non-empty the reply
        // has been applied.
        Steps.until("the user's detail", () -> managers.length() > 0);
        // Checked before any click: loading another user's detail must not overwrite the admin's
        // own offices.
        assertEquals("the user's offices stay out of the admin's session", myOffices, new Gson().toJson(session.getBaseOfficeAddress()));
        managers.performClick();
        // The manager click starts CreateGroup as a picker; returning RESULT_CANCELED with no data
        // acts out closing it without a choice.
        shadowOf(edit).receiveResult(Host.started(edit, "CreateGroup"), Activity.RESULT_CANCELED, null);
        assertEquals("the picker closed without a choice", "User " + mobile, managers.getText().toString());
        edit.findViewById(R.id.button_send).performClick();
        // The editor finishing means the update reply has arrived.
        Steps.until("the saved user", edit::isFinishing);
        JsonObject saved = Steps.call("/user/profile/detail", Steps.token(), "{\"userId\":\"" + otherId + "\"}").getAsJsonObject("response")
                .getAsJsonArray("details").get(0).getAsJsonObject();
        // Compared as the JSON text [77.6,12.9], so both the order and the values of the seeded
        // pair must come back unchanged, not the admin's location.
        assertEquals("[77.6,12.9]", saved.getAsJsonObject("homeAddress").get("coordinates").toString());
        assertEquals(me, saved.getAsJsonArray("reportingManager").get(0).getAsJsonObject().get("userId").getAsString());
        // The session offices must still match the snapshot after the save.
        assertEquals(myOffices, new Gson().toJson(session.getBaseOfficeAddress()));
    }

    /** A user still invited can be invited again or removed; both through the long-press options. */
    @Test
    public void invitedUserIsInvitedAgainThenRemoved() throws Exception {
        String invited = Host.newMobile();
        // The invite goes straight to the server and the invited mobile never signs in, so the
        // user stays in the invited state.
        Steps.call("/user/invite", Steps.token(), "{\"name\":\"Pending " + invited + "\",\"mobileCountryCode\":\"+91\",\"mobile\":\"" + invited + "\"}");
        InviteUser users = Steps.open(Steps.open(Steps.home(), R.id.nav_create_group, CreateGroup.class), R.id.btn_invite, InviteUser.class);
        android.widget.ListView list = users.findViewById(R.id.list_invited_users);
        Steps.until("the invited user", () -> list.getAdapter().getCount() == 1);
        // Index 2 is the re-invite entry; the label list is only the assertion's message, and the
        // check itself is that the long-press menu has three entries.
        option(list, 2, "Edit, Delete, Re-invite");
        // The success text is matched in brackets, the form used for every Host.texts check here.
        Steps.until("the invite sent again", () -> Host.texts(users).contains("[User invited successfully.]"));
        // Index 1 is delete; null skips the count check, and a confirmation dialog follows.
        option(list, 1, null);
        ((AlertDialog) Steps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.until("the user removed", () -> list.getAdapter().getCount() == 0);
        // With nobody left, the participant list comes back as the text "No Record found" in place
        // of an array.
        assertEquals("No Record found", Steps.call("/group/participant/list", Steps.token(), "{}").get("participants").getAsString());
    }

    /**
     * Long-presses the first row and clicks entry `which` in the options dialog. The list is
     * measured and laid out at 1080x1920 first, because getChildAt only returns laid-out children
     * and row 0 would otherwise be null. performItemClick passes `which` as both position and id.
     * The looper is then idled so the click's follow-up runs before the helper returns.
     */
    private void option(android.widget.ListView list, int which, String all) throws Exception {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performLongClick();
        // The options list is the first ListView in a depth-first search of the dialog's decor
        // view.
        android.widget.ListView options = Steps.find(Steps.dialog().getWindow().getDecorView(), android.widget.ListView.class);
        if (all != null) assertEquals(all, 3, options.getCount());
        options.performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    /** The search narrows the directory to the named user; a chat once opened is opened again, not created anew. */
    @Test
    public void directorySearchFindsTheUserAndReopensItsChat() throws Exception {
        // Two members besides the admin: the full directory is expected to list 2 rows, and the
        // search for the second narrows it to 1.
        String first = Host.newMobile(), second = Host.newMobile();
        Host.signInToTeam(first, companyId);
        Host.signInToTeam(second, companyId);
        String chatId = "";
        // Two passes: the first records the chat id that the row opens, and the second requires
        // the same id. chatId starts empty and is not compared on the first pass.
        for (int opening = 0; opening < 2; opening++) {
            // A new directory screen is built on each pass, so the second opening cannot reuse the
            // first screen's state.
            com.beltara.activities.AllUsersActivity directory = org.robolectric.Robolectric.buildActivity(com.beltara.activities.AllUsersActivity.class).setup().get();
            androidx.recyclerview.widget.RecyclerView rows = Steps.find(directory.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
            Steps.until("the team's users", () -> rows.getAdapter().getItemCount() == 2);
            // setQuery with submit false filters on the typed text alone.
            Steps.find(directory.getWindow().getDecorView(), androidx.appcompat.widget.SearchView.class).setQuery("User " + second, false);
            Steps.until("only the named user", () -> rows.getAdapter().getItemCount() == 1);
            assertTrue(Host.texts(directory), Host.texts(directory).contains("[User " + second + "]"));
            // Steps.row lays the list out so that the view holder for position 0 exists before it
            // is clicked.
            Steps.row(rows, 0).performClick();
            android.content.Intent chat = Host.started(directory, "IndividualChat");
            // The second opening must carry the individualChatId recorded on the first.
            if (opening == 1) assertEquals("the same chat", chatId, chat.getStringExtra("individualChatId"));
            chatId = chat.getStringExtra("individualChatId");
        }
    }

    /**
     * Invites fill the team until the server refuses. A manual add through the UI must then show
     * the limit dialog with a helpdesk button, and choosing it leads to a second dialog whose
     * confirmation finishes the form.
     */
    @Test
    public void userLimitReplyOffersTheHelpdesk() throws Exception {
        String token = Steps.token();
        // Up to 200 invites, ending at the first refusal. The test relies on Steps.call raising an
        // AssertionError for a refused reply whose message carries the same limit string the app
        // shows. If all 200 succeed, the loop ends quietly and the dialog checks below decide the
        // test.
        for (int i = 0; i < 200; i++) {
            try {
                Steps.call("/user/invite", token, "{\"name\":\"Filler\",\"mobileCountryCode\":\"+91\",\"mobile\":\"" + Host.newMobile() + "\"}");
            } catch (AssertionError full) {
                assertTrue(full.getMessage(), full.getMessage().contains(RuntimeEnvironment.getApplication().getString(R.string.you_have_exceeded_the_number_of_users_allowed)));
                break;
            }
        }
        InviteUser users = Steps.open(Steps.open(Steps.home(), R.id.nav_create_group, CreateGroup.class), R.id.btn_invite, InviteUser.class);
        // The add-manually menu item starts AddManually, which Steps.next builds from the started
        // Intent.
        shadowOf(users).clickMenuItem(R.id.action_add_manually);
        AddManually add = Steps.next(users, AddManually.class);
        ((EditText) add.findViewById(R.id.name)).setText("One too many");
        ((EditText) add.findViewById(R.id.phoneNumber)).setText(Host.newMobile());
        add.findViewById(R.id.button_send).performClick();
        // Sending one more user past the limit shows the limit dialog, with the helpdesk action on
        // its positive button.
        AlertDialog limit = (AlertDialog) Steps.dialog();
        Button helpdesk = limit.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(add.getString(R.string.contact_helpdesk), helpdesk.getText().toString());
        assertFalse("the form stays while the limit is shown", add.isFinishing());
        helpdesk.performClick();
        // Waits for a showing dialog other than the limit one, which is the helpdesk's answer.
        Steps.until("the helpdesk's answer", () -> ShadowDialog.getLatestDialog() != limit && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's handler run before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(add.isFinishing());
    }

    /** INITIATED and REJECTED offer only revoking; ACCEPTED offers processing, which hands the admin role over. */
    @Test
    public void roleTransferStatesDecideTheAdminsChoices() throws Exception {
        String other = Host.newMobile();
        JsonObject login = Host.signInToTeam(other, companyId);
        String otherId = login.getAsJsonObject("data").get("UserId").getAsString(), otherToken = login.get("accessToken").getAsString();
        // The same selection body is posted twice: first for the transfer that gets rejected, and
        // again after the revoke.
        String pick = "{\"selectedUser\":{\"userId\":\"" + otherId + "\",\"userName\":\"User " + other + "\"}}";
        // The admin starts the transfer; the profile must then show the initiated text and a
        // dialog with only the negative button.
        Steps.call("/initiate/transfer/role", Steps.token(), pick);
        assertChoices("INITIATED", R.string.role_transfer_initiated, false);
        // The member answers with their own token; Host.call needs the companyId in the path,
        // unlike Steps.call, which appends the session's.
        Host.call("/update/status/transfer/role?companyId=" + companyId, otherToken, "{\"status\":\"REJECTED\"}");
        // In REJECTED the negative button revokes, and the status is then polled until it reads
        // REVOKED.
        assertChoices("REJECTED", R.string.role_transfer_rejected, false).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Steps.until("the transfer revoked", () -> "REVOKED".equals(transferStatus()));
        ProfileActivity p = Steps.profile();
        assertTrue(Host.texts(p).contains("[" + p.getString(R.string.role_transfer_revoked) + "]"));
        // In REVOKED, confirming the role-transfer dialog starts ActiveUserListActivity to pick a
        // user again.
        p.findViewById(R.id.container_role_transfer).performClick();
        ((AlertDialog) Steps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.started(p, "ActiveUserListActivity");
        Steps.call("/initiate/transfer/role", Steps.token(), pick);
        // The second transfer to the same member is accepted, so the dialog must now also show the
        // positive (process) button.
        Host.call("/update/status/transfer/role?companyId=" + companyId, otherToken, "{\"status\":\"ACCEPTED\"}");
        android.app.AlertDialog choices = assertChoices("ACCEPTED", R.string.role_transfer_accepted, true);
        // Processing hands the role over: the admin's RoleId becomes "user" and the member's
        // becomes "admin".
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // roleOf(null) reads the signed-in admin's role; it returns "" on any error, so the wait
        // keeps polling.
        Steps.until("the roles handed over", () -> "user".equals(roleOf(null)));
        assertEquals("admin", roleOf(otherToken));
    }

    /** The team admin offers the role to a plain user: the offer reaches the user's open profile, where it is accepted. */
    @Test
    public void roleOfferedToAPlainUserIsAcceptedInItsDialog() throws Exception {
        // After handOver a new member is admin and the signed-in user is plain; the returned token
        // is the new admin's.
        String otherToken = handOver(), me = PrefsUtil.fetchPrefString(RuntimeEnvironment.getApplication(), "user_info", "user_id");
        // Called before the profile opens and the offer is posted; the offer is expected to appear
        // on the profile that is already open.
        Host.messageService();
        ProfileActivity p = Steps.profile();
        // The new admin offers the role back to the signed-in user.
        Host.call("/initiate/transfer/role?companyId=" + companyId, otherToken, "{\"selectedUser\":{\"userId\":\"" + me + "\"}}");
        // Waits for a framework android.app.AlertDialog, not the appcompat dialog that other steps
        // here cast to.
        Steps.until("the offer", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.until("the offer accepted", () -> "ACCEPTED".equals(transferStatus()));
    }

    /**
     * Opens a fresh profile and checks that it shows the given state's text. It then opens the
     * role-transfer dialog, whose negative button must be visible and whose positive button is
     * visible only when process is true. The state name prefixes each failure message, and the
     * dialog is returned for the caller to press.
     */
    private android.app.AlertDialog assertChoices(String state, int text, boolean process) throws Exception {
        ProfileActivity p = Steps.profile();
        assertTrue(state + ": " + Host.texts(p), Host.texts(p).contains("[" + p.getString(text) + "]"));
        p.findViewById(R.id.container_role_transfer).performClick();
        android.app.AlertDialog d = (android.app.AlertDialog) Steps.dialog();
        assertEquals(state, View.VISIBLE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(state, process, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        return d;
    }

    /**
     * Reads transferRoleStatus from /user/info as the admin; any failure yields "" so until()
     * keeps waiting instead of throwing.
     */
    private String transferStatus() {
        try { return Steps.call("/user/info", Steps.token(), "{}").get("transferRoleStatus").getAsString(); } catch (Exception e) { return ""; }
    }

    /**
     * Reads data.RoleId with the given token, or with the session token when it is null. Returns
     * "" on any failure.
     */
    private String roleOf(String token) {
        try {
            String t = token == null ? Steps.token() : token;
            return Host.call("/user/info?companyId=" + companyId, t, "{}").getAsJsonObject("data").get("RoleId").getAsString();
        } catch (Exception e) { return ""; }
    }

    /** Hands the admin role to a new user of the team, as the transfer's steps do; returns that user's token. */
    private String handOver() throws Exception {
        JsonObject login = Host.signInToTeam(Host.newMobile(), companyId);
        String otherToken = login.get("accessToken").getAsString();
        // INITIATED by the admin, ACCEPTED by the new member, then PROCCESSED by the admin; the
        // status string is sent exactly as written.
        Steps.call("/initiate/transfer/role", Steps.token(), "{\"selectedUser\":{\"userId\":\"" + login.getAsJsonObject("data").get("UserId").getAsString() + "\"}}");
        Host.call("/update/status/transfer/role?companyId=" + companyId, otherToken, "{\"status\":\"ACCEPTED\"}");
        Steps.call("/update/status/transfer/role", Steps.token(), "{\"status\":\"PROCCESSED\"}");
        return otherToken;
    }

    /** A plain user (the admin role handed on) has no admin entries and sees its base photo waiting for approval. */
    @Test
    public void plainUserSeesItsPhotoWaitingForApproval() throws Exception {
        // The signed-in user gives up the admin role first, so the upload below is a plain user's
        // and stays waiting for approval.
        handOver();
        // Uploaded with the session token, that is, as the now-plain user.
        Steps.upload("/upload/base/image?companyId=" + companyId + "&fromAttendance=false&isDP=false", Steps.token(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        ProfileActivity p = Steps.profile();
        // The archive and role-transfer entries are hidden for a plain user.
        assertEquals(View.GONE, p.findViewById(R.id.tv_archive_team).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.container_role_transfer).getVisibility());
        assertTrue(Host.texts(p), Host.texts(p).contains("[" + p.getString(R.string.pending_to_approve) + "]"));
        // The edit-photo screen shows its own pending text, a different string from the profile's.
        com.beltara.activities.ActivityEditProfilePhoto photo = Steps.open(p, R.id.iv_edit_pic_photos_profile, com.beltara.activities.ActivityEditProfilePhoto.class);
        assertTrue(Host.texts(photo), Host.texts(photo).contains("[" + p.getString(R.string.pending_for_approval) + "]"));
    }

    /**
     * The stored lock option is set on, yet opening the settings with no device lock must turn
     * both the switch and the stored value off. Clicking the switch then shows a dialog, and
     * confirming it starts no credential check.
     */
    @Test
    public void appLockCannotStayOnWithoutADeviceLock() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).setLockOption(true);
        SecuritySettingsActivity lock = Steps.open(Steps.profile(), R.id.tv_setting, SecuritySettingsActivity.class);
        Switch lockSwitch = lock.findViewById(R.id.switch_security);
        assertFalse("no device lock: the app lock is off", lockSwitch.isChecked());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLockEnabled());
        while (shadowOf(lock).getNextStartedActivity() != null) ;   // the screens started on the way here
        // The switch is marked pressed before the click, as a touch leaves it.
        lockSwitch.setPressed(true);
        lockSwitch.performClick();
        assertFalse(lockSwitch.isChecked());
        // The started-screen queue was drained above, so any screen started after the dialog's OK
        // would show up in the check below.
        Steps.dialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("no credential check without a device lock", null, shadowOf(lock).getNextStartedActivity());
    }

    /**
     * Archiving the team from the profile and confirming must send the admin to the login screen
     * PhoneNumberKT.
     */
    @Test
    public void archivedTeamLogsTheAdminOut() throws Exception {
        ProfileActivity p = Steps.profile();
        p.findViewById(R.id.tv_archive_team).performClick();
        ((AlertDialog) Steps.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.started(p, "PhoneNumberKT");
        // Idles the looper so that work posted after the logout runs before the test ends.
        ShadowLooper.idleMainLooper();
    }
}
