/*
 * Robolectric tests that follow a call as A's app receives it, either from B's group-call request
 * sent through Host.call or from an FCM payload handed straight to MyFcmListenerService.
 * Robolectric only records started intents, so each intent the app starts is read back through
 * Host.started and the next screen is built from it by hand. The static VideoActivity.isCallActive
 * flag is shared by the tests and the app: one test reads it after accepting and ending, another
 * sets it to put A inside a call, and @After clears it.
 */
package com.beltara.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AudioRecorderActivity;
import com.beltara.activities.CallLogActivity;
import com.beltara.activities.CameraActivity;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.FullScreen;
import com.beltara.activities.GroupCallInfo;
import com.beltara.activities.IncomingCallActivity;
import com.beltara.activities.VideoActivity;
import com.beltara.databases.VideoDataBase;
import com.beltara.services.fcm.MyFcmListenerService;
import com.beltara.utils.Constants;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Calls: a call from B rings on the home screen, is accepted (the room is joined and left) or declined, and shows in the call log. Capture screens. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Runs before each test, and so before any Chat is made, whose constructor signs A and B in
     * through Host.
     */
    @Before
    public void host() { Host.pointAtStandIns(); }

    /**
     * The flag is static, so without this reset a true value left by one test would still be set
     * when the next test starts.
     */
    @After
    public void stop() { VideoActivity.isCallActive = false; }

    /**
     * B asks the server for a group call in group g to A alone, then this returns the intent that
     * home started for IncomingCallActivity. The JSON is built by concatenation, so g and userId
     * must hold no quote characters.
     */
    static Intent ring(Chat c, String g, DashBoardActivity home) throws Exception {
        Host.call("/user/video/call/group", c.bToken, "{\"groupId\":\"" + g + "\",\"users\":[\"" + c.userId + "\"]}");
        return Host.started(home, "IncomingCallActivity");
    }

    @Test
    public void incomingCallIsAcceptedThenDeclinedAndLogged() throws Exception {
        Chat c = new Chat();
        String g = c.group("Standup");
        Host.messageService();
        DashBoardActivity home = Chat.home();
        // startActivity only records the intent under Robolectric, so the ringing screen is built
        // from the recorded intent and set up here.
        IncomingCallActivity ringing = Robolectric.buildActivity(IncomingCallActivity.class, ring(c, g, home)).setup().get();
        // The screen's texts are the failure message, so a miss shows what was displayed instead
        // of the caller's name.
        assertTrue(Host.texts(ringing), Host.texts(ringing).contains("User " + c.bMobile));
        ringing.findViewById(R.id.img_call_connect).performClick();
        ActivityController<VideoActivity> call = Robolectric.buildActivity(VideoActivity.class, Host.started(ringing, "VideoActivity")).setup();
        // Lets the looper run posted work before the static flag is read.
        Host.idle(300);
        assertTrue(VideoActivity.isCallActive);
        call.get().findViewById(R.id.end_call).performClick();
        Host.idle(300);
        assertTrue(call.get().isFinishing());
        assertFalse(VideoActivity.isCallActive);

        // A second ring in the same group, from the same home screen, is declined this time.
        IncomingCallActivity again = Robolectric.buildActivity(IncomingCallActivity.class, ring(c, g, home)).setup().get();
        again.findViewById(R.id.img_call_disconnect).performClick();
        assertTrue(again.isFinishing());

        home.findViewById(R.id.nav_call_log).performClick();
        CallLogActivity log = Chat.next(home, CallLogActivity.class);
        // The loop pops recorded starts until getNextStartedActivity returns null. This keeps
        // earlier starts from standing ahead of the one that the row tap below records.
        while (Shadows.shadowOf(log).getNextStartedActivity() != null) { }   // the rings' screens
        ViewGroup list = log.findViewById(R.id.callLogRecyclerView);
        // Waits up to 10 s for a row showing the group name, then taps its callCardView.
        ChatScreensTest.tapRow(list, "Standup", R.id.callCardView);
        GroupCallInfo info = Chat.next(log, GroupCallInfo.class);
        assertTrue(Host.texts(info), Host.texts(info).contains("Standup"));
    }

    /** A call pushed over FCM rings: the call notification, declined on it, is logged as declined. */
    @Test
    public void callPushRings() throws Exception {
        Chat c = new Chat();
        // Map.of takes these 8 pairs, rejects duplicate keys and null values, and allows at most
        // 10 pairs. The room and groupId set here are the keys that the final status lookup uses.
        java.util.Map<String, String> data = java.util.Map.of("action", "NOTIFICATION_VIDEO_CALL", "room", "room-1", "groupName", "Standup", "groupId", "g-1",
                "senderUserName", "User " + c.bMobile, "uuid", "call-1", "companyId", c.companyId, "timeStampEpoch", String.valueOf(System.currentTimeMillis()));
        // The service is created and its onMessageReceived called directly, so no FCM connection
        // is involved.
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("app@fcm").setData(data).build());
        NotificationManager nm = fcm.getSystemService(NotificationManager.class);
        // getNotification(0) reads the notification posted with id 0 and no tag, so the test
        // expects the call notification under that id.
        Notification n = Shadows.shadowOf(nm).getNotification(0);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("User " + c.bMobile));
        FrameLayout shown = new FrameLayout(fcm);   // decline on the notification (NotificationReceivers)
        // RemoteViews.apply inflates the expanded layout so that its buttons exist as real views
        // that can be clicked.
        shown.addView(n.bigContentView.apply(fcm, shown));
        shown.findViewById(R.id.right_button).performClick();
        Host.idle(300);
        // The decline must both cancel notification 0 and store "Declined" for that room, group
        // and company.
        assertNull(Shadows.shadowOf(nm).getNotification(0));
        assertEquals("Declined", VideoDataBase.findCallStatus(fcm, "room-1", "g-1", c.companyId));
    }

    /** The capture screens and the viewer open with their controls. */
    @Test
    public void captureScreensOpen() throws Exception {
        // Only the sign-in side effects of the Chat are needed here.
        new Chat();
        for (Class<? extends Activity> screen : java.util.List.of(AudioRecorderActivity.class, CameraActivity.class, FullScreen.class)) {
            // One intent serves all three screens, carrying the server URL as baseURL and a page
            // count of 1.
            Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("baseURL", Host.SERVER).putExtra("noOfPages", 1)).setup().get();
            assertFalse(screen.getSimpleName(), a.isFinishing());
        }
    }

    /** On a first start the camera screen asks for its permissions: the dialog's pause keeps the screen, and once they are granted the camera is set up. */
    @Test
    public void cameraScreenWaitsForItsPermissions() throws Exception {
        // Declares a camera on the shadow package manager before the screen is created.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        // This reads the permissions that the screen requested during setup. If no request was
        // made, getLastRequestedPermission returns null and this line throws.
        String[] asked = Shadows.shadowOf(camera.get()).getLastRequestedPermission().requestedPermissions;
        camera.pause();   // the permission dialog is up
        // Grants the requested permissions first, so that checks made during the result and resume
        // steps see them as held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // For two permissions the array is {0, 0}.
        camera.get().onRequestPermissionsResult(Constants.REQUEST_CODE, asked, new int[asked.length]);   // all PERMISSION_GRANTED
        camera.resume();
        assertFalse(camera.get().isFinishing());
        // One child in camera_preview shows that the preview view was added once.
        assertEquals(1, ((ViewGroup) camera.get().findViewById(R.id.camera_preview)).getChildCount());
    }

    /** B's call reaches A during another call twice (QoS 1 redelivers it): it is logged once. */
    @Test
    public void callRedeliveredDuringACallIsLoggedOnce() throws Exception {
        Chat c = new Chat();
        String g = c.group("Standup");
        // The peer subscribes to A's user topic, so it receives the call notification that the
        // server sends to A.
        try (Chat.Peer broker = new Chat.Peer("a", c.userTopic(c.userId))) {
            Host.messageService();
            VideoActivity.isCallActive = true;
            Host.call("/user/video/call/group", c.bToken, "{\"groupId\":\"" + g + "\",\"users\":[\"" + c.userId + "\"]}");
            // The peer waits up to 10 s for the call notification on A's topic, then republishes
            // the same payload there, with the same uuid, as a second delivery.
            broker.publish(c.userTopic(c.userId), broker.await("NOTIFICATION_VIDEO_CALL", "groupId", g, 10));
            Chat.await(() -> VideoDataBase.getCallLogs(RuntimeEnvironment.getApplication(), c.companyId) != null, 10);
            // Gives a second log entry 2 s to appear before the count is checked.
            Host.idle(2000);
            assertEquals(1, VideoDataBase.getCallLogs(RuntimeEnvironment.getApplication(), c.companyId).size());
        }
    }
}
