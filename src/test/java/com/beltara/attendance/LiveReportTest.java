/*
 * Covers live tracking and attendance reports reached from a group's chat menu and from home, with
 * signedInHere run before each test. groupFromHome creates a group at the backend and opens its
 * chat through the home list. The live test publishes a move over MQTT, checks it with its own
 * subscriber on the backend topic, and then follows the live map to the user picker and back. The
 * report tests drive the month dialog and wait for its answer dialog.
 */
package com.beltara.attendance;

import static com.beltara.attendance.Att.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.GroupPost;
import com.beltara.activities.LiveTrackingMap;
import com.beltara.activities.ShowUserLiveData;
import com.beltara.services.MessageService;
import com.beltara.utils.SessionManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** From a group's chat menu: the members' live locations and the attendance report; the team's report from home. */
@RunWith(RobolectricTestRunner.class)
public class LiveReportTest {
    @Before
    public void signIn() throws Exception { signedInHere(); }

    @After
    public void messageServiceOff() { MessageService.isConnectedToServer = false; MessageService.isMessageServiceRunning = false; }

    /** A new group of the signed-in admin, opened from the home screen's list. */
    private static GroupPost groupFromHome() throws Exception {
        // The group is created at the backend with no users, and home then lists it.
        call("/group/create", "{\"groupName\":\"Field team\",\"users\":[]}");
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.groupListRecyclerView);
        // Waits for row 0 to exist and show the new group's name before tapping it.
        until("the group listed", () -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null
                && texts(list.findViewHolderForAdapterPosition(0).itemView).contains("Field team"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.group_card_view).performClick();
        GroupPost chat = Robolectric.buildActivity(GroupPost.class, Host.started(home, "GroupPost")).setup().get();
        Host.idle(1000);
        return chat;
    }

    /** Checked in where the team tracks its members live: a move of about 1 km goes to the backend over MQTT; the group's live map lists the member. */
    @Test
    public void liveLocationsOfTheGroup() throws Exception {
        checkInAtServer();
        SessionManager session = new SessionManager(org.robolectric.RuntimeEnvironment.getApplication());
        // Both live flags are set so that the location service publishes moves for this user.
        session.setLiveTracking(true);
        session.setTrackLiveUser(true);
        Host.messageService();
        List<JsonObject> backend = new CopyOnWriteArrayList<>();
        // A random client id keeps this listener from clashing with the app's own MQTT client on
        // the broker.
        MqttClient listener = new MqttClient(Host.BROKER, "attendance-test-" + UUID.randomUUID(), new MemoryPersistence());
        listener.connect();
        // Each payload on the backend topic is parsed as JSON and kept, to be searched later.
        listener.subscribe("ralleria/topic/backend", 1, (topic, m) -> backend.add(new JsonParser().parse(new String(m.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject()));
        attendanceFromHome();   // the first fix is the reference; the screen keeps today's attendance in the session
        // 0.01° of latitude is about 1.1 km, a move large enough to be published.
        moveTo(LAT + 0.01, LNG);
        attendanceFromHome();   // the location service sees the move
        // Only a USER_CURRENT_LOCATION message carrying the new latitude and this team's id
        // counts.
        until("the move published", () -> backend.stream().anyMatch(j -> "USER_CURRENT_LOCATION".equals(j.get("action").getAsString())
                && String.valueOf(LAT + 0.01).equals(j.get("latitude").getAsString()) && companyId.equals(j.get("companyId").getAsString())));
        listener.disconnectForcibly(1000);
        listener.close();
        GroupPost chat = groupFromHome();
        Shadows.shadowOf(chat).clickMenuItem(R.id.live_tracking);
        LiveTrackingMap map = Robolectric.buildActivity(LiveTrackingMap.class, Host.started(chat, "LiveTrackingMap")).setup().get();
        // The single checked-in member shows as live.
        until("the live count", () -> Host.texts(map).contains("1 of 1 users live"));
        Shadows.shadowOf(map).clickMenuItem(R.id.live_users);
        Intent pick = Host.started(map, "ShowUserLiveData");
        ShowUserLiveData users = Robolectric.buildActivity(ShowUserLiveData.class, pick).setup().get();
        RecyclerView rows = users.findViewById(R.id.rv_user);
        until("the user row", () -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_user_name).performClick();
        // Tapping a user name finishes the picker with its result.
        assertTrue(users.isFinishing());
        // The picker's result is handed back to the map by hand, since the two activities were
        // built separately.
        Shadows.shadowOf(map).receiveResult(pick, Shadows.shadowOf(users).getResultCode(), Shadows.shadowOf(users).getResultIntent());
        // The map then shows the picked user.
        until("the picked user", () -> Host.texts(map).contains("User "));
    }

    @Test
    public void attendanceReportAskedForAMonth() throws Exception {
        GroupPost chat = groupFromHome();
        Shadows.shadowOf(chat).clickMenuItem(R.id.calendar_download);
        Dialog months = Host.dialogWith(R.id.flag_radioGroup, Duration.ofSeconds(5));
        // Pressing the dialog's delete button with no month chosen shows the error.
        months.findViewById(R.id.delete).performClick();
        assertEquals(View.VISIBLE, months.findViewById(R.id.errorTextView).getVisibility());
        ((RadioButton) months.findViewById(R.id.flag_radio1)).setChecked(true);
        // Choosing a month hides the error again.
        assertEquals(View.GONE, months.findViewById(R.id.errorTextView).getVisibility());
        sent(months);
    }

    /** The report asked for: the answer shows in a dialog of its own. */
    private static void sent(Dialog months) throws InterruptedException {
        // The second press sends the request; its answer shows in a newer dialog, which
        // dialogTexts reads.
        months.findViewById(R.id.delete).performClick();
        until("the report's answer", () -> dialogTexts().contains(months.getContext().getString(R.string.you_will_get_notification)));
    }

    /** A team admin's report of the team, from home. */
    @Test
    public void teamAttendanceReportFromHome() throws Exception {
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        home.findViewById(R.id.nav_team_attendance_report).performClick();
        Dialog months = Host.dialogWith(R.id.flag_radioGroup, Duration.ofSeconds(5));
        ((RadioButton) months.findViewById(R.id.flag_radio2)).setChecked(true);
        sent(months);
    }
}
