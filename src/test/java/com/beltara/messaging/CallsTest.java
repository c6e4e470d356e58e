package com.beltara.messaging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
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
import com.beltara.services.MessageService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Calls: a call from B rings on the home screen, is accepted (the room is joined and left) or declined, and shows in the call log. Capture screens. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @After
    public void stop() { MessageService.isConnectedToServer = false; MessageService.isMessageServiceRunning = false; VideoActivity.isCallActive = false; }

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
        IncomingCallActivity ringing = Robolectric.buildActivity(IncomingCallActivity.class, ring(c, g, home)).setup().get();
        assertTrue(Chat.texts(ringing), Chat.texts(ringing).contains("User " + c.bMobile));
        ringing.findViewById(R.id.img_call_connect).performClick();
        ActivityController<VideoActivity> call = Robolectric.buildActivity(VideoActivity.class, Host.started(ringing, "VideoActivity")).setup();
        Chat.idle(300);
        assertTrue(VideoActivity.isCallActive);
        call.get().findViewById(R.id.end_call).performClick();
        Chat.idle(300);
        assertTrue(call.get().isFinishing());
        assertFalse(VideoActivity.isCallActive);

        IncomingCallActivity again = Robolectric.buildActivity(IncomingCallActivity.class, ring(c, g, home)).setup().get();
        again.findViewById(R.id.img_call_disconnect).performClick();
        assertTrue(again.isFinishing());

        home.findViewById(R.id.nav_call_log).performClick();
        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class, Host.started(home, "CallLogActivity")).setup().get();
        while (org.robolectric.Shadows.shadowOf(log).getNextStartedActivity() != null) { }   // the rings' screens
        ViewGroup list = log.findViewById(R.id.callLogRecyclerView);
        ChatScreensTest.tapRow(list, "Standup", R.id.callCardView);
        GroupCallInfo info = Robolectric.buildActivity(GroupCallInfo.class, Host.started(log, "GroupCallInfo")).setup().get();
        assertTrue(Chat.texts(info), Chat.texts(info).contains("Standup"));
    }

    /** A call pushed over FCM rings: the call notification, declined on it, is logged as declined. */
    @Test
    public void callPushRings() throws Exception {
        Chat c = new Chat();
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("action", "NOTIFICATION_VIDEO_CALL");
        data.put("room", "room-1");
        data.put("groupName", "Standup");
        data.put("groupId", "g-1");
        data.put("senderUserName", "User " + c.bMobile);
        data.put("uuid", "call-1");
        data.put("companyId", c.companyId);
        data.put("timeStampEpoch", String.valueOf(System.currentTimeMillis()));
        com.beltara.services.fcm.MyFcmListenerService fcm = Robolectric.buildService(com.beltara.services.fcm.MyFcmListenerService.class).create().get();
        fcm.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm").setData(data).build());
        android.app.NotificationManager nm = (android.app.NotificationManager) fcm.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification n = org.robolectric.Shadows.shadowOf(nm).getNotification(0);
        assertTrue(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("User " + c.bMobile));
        android.widget.FrameLayout shown = new android.widget.FrameLayout(fcm);   // decline on the notification (NotificationReceivers)
        shown.addView(n.bigContentView.apply(fcm, shown));
        shown.findViewById(R.id.right_button).performClick();
        Chat.idle(300);
        org.junit.Assert.assertNull(org.robolectric.Shadows.shadowOf(nm).getNotification(0));
        org.junit.Assert.assertEquals("Declined", com.beltara.databases.VideoDataBase.findCallStatus(fcm, "room-1", "g-1", c.companyId));
    }

    /** The capture screens and the viewer open with their controls. */
    @Test
    public void captureScreensOpen() throws Exception {
        new Chat();
        for (Class<? extends android.app.Activity> screen : java.util.List.of(AudioRecorderActivity.class, CameraActivity.class, FullScreen.class)) {
            android.app.Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("baseURL", Host.SERVER).putExtra("noOfPages", 1)).setup().get();
            assertFalse(screen.getSimpleName(), a.isFinishing());
        }
    }
}
