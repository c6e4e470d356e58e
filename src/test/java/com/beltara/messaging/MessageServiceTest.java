/*
 * Robolectric tests that run MessageService against the broker that Host configures. Each test
 * builds a Chat fixture, often opens a Chat.Peer client as user B before starting the service,
 * then publishes posts as B and waits for the receipts or messages the service sends back. Results
 * are read from the local post store through postsOf, and from the shadow notification manager,
 * the started-service queue and the shadow alarm manager. Opening the peer first means it is
 * already subscribed when the service begins to answer.
 */
package com.beltara.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.beltara.Host;
import com.beltara.broadcastreceiver.AlarmBroadcast;
import com.beltara.broadcastreceiver.BootComplete;
import com.beltara.broadcastreceiver.NotificationBroadcast;
import com.beltara.activities.DashBoardActivity;
import com.beltara.utils.PrefsUtil;
import com.beltara.databases.PostDataBase;
import com.beltara.models.PostDataColumns;
import com.beltara.services.MessageService;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** MessageService on the broker: posts in and out, receipts, the events it handles, and what keeps it alive. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    /**
     * Robolectric's application, used as the Context for PostDataBase queries and for every shadow
     * lookup in these tests.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so the service and all Host and Chat calls reach the endpoints Host
     * configures.
     */
    @Before
    public void host() { Host.pointAtStandIns(); }

    /**
     * Returns the data text of each row that getFilteredPosts gives for groupId, with the other
     * filter arguments fixed as written, so assertions can compare post bodies directly.
     */
    List<String> postsOf(String groupId) {
        return PostDataBase.getFilteredPosts(app, null, groupId, "NIL", -1).stream().map(PostDataColumns::getData).collect(Collectors.toList());
    }

    /** B's post is stored and answered with receipts; the same post again is handled once. */
    @Test
    public void receivesAGroupPostOnceAndAnswersWithReceipts() throws Exception {
        Chat c = new Chat();
        String g = c.group("Field team");
        // B's peer listens on B's user topic, where A's receipts arrive, and on one more topic.
        try (Chat.Peer b = new Chat.Peer("b", c.userTopic(c.bUserId), "ralleria/topic/backend")) {
            Host.messageService();
            JsonObject post = c.postOfB(g, "TEXT", "Only once");
            String uuid = post.get("uuid").getAsString();
            // Posts go to the group's admin subtopic here, not to the bare group topic.
            b.publish(c.groupTopic(g) + "/admin", post);
            // The DELIVERED receipt must name A as sender, which shows that A's running service
            // stored the post and answered it.
            assertEquals(c.userId, b.await("DELIVERED", "uuid", uuid, 15).get("senderUserId").getAsString());
            b.await("ACKNOWLEDGE", "uuid", uuid, 5);
            // Republishing the same uuid is the duplicate case: after the idle, B must still have
            // only one DELIVERED receipt, and the store must hold exactly one matching row.
            b.publish(c.groupTopic(g) + "/admin", post);
            Host.idle(3000);
            assertEquals(1, b.count("DELIVERED", uuid));
            assertEquals(1, postsOf(g).stream().filter("Only once"::equals).count());
        }
    }

    /** B's group with A in it, archived by B: A's device drops the group's posts and the group itself. */
    @Test
    public void archivedGroupIsDroppedFromTheDevice() throws Exception {
        Chat c = new Chat();
        c.group("Still open");
        // B creates this group with A as a member, and A accepts it, so A's device receives its
        // posts.
        String g = Chat.group(c.bToken, "Closing", c.userId);
        Chat.accept(c.token, g);
        try (Chat.Peer b = new Chat.Peer("b", c.userTopic(c.bUserId))) {
            Host.messageService();
            JsonObject post = c.postOfB(g, "TEXT", "Last words");
            // The topic property names the group topic on the post itself.
            post.addProperty("topic", c.groupTopic(g));
            b.publish(c.groupTopic(g), post);
            b.await("DELIVERED", "uuid", post.get("uuid").getAsString(), 15);
            Chat.home();
            // Waits until the group is stored locally, so the later check that it is gone means
            // the archive removed it.
            Chat.await(() -> PostDataBase.getGroupTasks(app, c.companyId).stream().anyMatch(x -> g.equals(x.getId())), 10);
            Host.call("/group/archive", c.bToken, "{\"groupId\":\"" + g + "\"}");
            // Both conditions must hold together: no posts left for g, and no group task with g's
            // id.
            Chat.await(() -> postsOf(g).isEmpty() && PostDataBase.getGroupTasks(app, c.companyId).stream().noneMatch(x -> g.equals(x.getId())), 15);
            // The other group must survive, so only the archived group is dropped.
            assertTrue(PostDataBase.getGroupTasks(app, c.companyId).stream().anyMatch(x -> "Still open".equals(x.getName())));
        }
    }

    /** A post written while the broker was out of reach goes out once the service connects (SendPendingMsg). */
    @Test
    public void queuedPostIsSentOnceConnected() throws Exception {
        Chat c = new Chat();
        String g = c.group("Queue");
        // The post is typed before the service starts, so it can only leave through the pending
        // queue.
        GroupPostTest.type(GroupPostTest.open("Queue"), "Written offline");
        try (Chat.Peer b = new Chat.Peer("b", c.groupTopic(g))) {
            Host.messageService();
            Intent[] pending = new Intent[1];
            Host.until("the service to ask for the queued posts to be sent", () -> {
                // getNextStartedService removes each intent from the queue as it is read, so the
                // loop drains the queue and keeps the SendPendingMsg intent if there is one.
                for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) if (i.getComponent().getClassName().endsWith("SendPendingMsg")) pending[0] = i;
                return pending[0] != null; }, java.time.Duration.ofSeconds(15));
            // Robolectric does not run started services on its own, so the captured intent is
            // delivered by hand with startCommand.
            org.robolectric.Robolectric.buildIntentService(com.beltara.services.SendPendingMsg.class, pending[0]).create().startCommand(0, 1);
            assertEquals("Written offline", b.await("GROUP_MSG", "data", "Written offline", 10).get("data").getAsString());
        }
    }

    /** B's group invitation and B's other team's invitation: one notification each, whose dismissal reaches NotificationBroadcast, which takes it off. */
    @Test
    public void eachInvitationIsNotifiedOnceWithItsDismissal() throws Exception {
        Chat c = new Chat();
        // B registers a second company and switches to it, which gives a token for inviting A from
        // that team.
        String other = Host.call("/company/registration/request/mobileapp", c.bToken, "{\"request_data\":{\"name\":\"Other team\"}}").get("companyId").getAsString();
        String otherToken = Host.call("/account/switch", c.bToken, "{\"companyId\":\"" + other + "\"}").get("accessToken").getAsString();
        Host.messageService();
        // Marks the dashboard as not visible before either invitation arrives.
        DashBoardActivity.isActivityVisible = false;
        Chat.group(c.bToken, "Invited here", c.userId);
        // A is invited by the mobile number stored in A's user_info preferences.
        Host.call("/user/invite", otherToken, "{\"mobileCountryCode\":\"+91\",\"mobile\":\"" + PrefsUtil.fetchPrefString(app, "user_info", "mobile_no") + "\",\"name\":\"A\"}");
        ShadowNotificationManager shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Chat.await(() -> shown.size() >= 2, 15);
        // The extra idle after two notifications appear gives a duplicate time to show, which the
        // per-title count of one would then catch.
        Host.idle(2000);
        for (String title : new String[]{"Invited here", "Other team"}) {
            List<Notification> each = shown.getAllNotifications().stream().filter(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).collect(Collectors.toList());
            assertEquals(title, 1, each.size());
            // Each notification's delete intent must target NotificationBroadcast.
            assertEquals(NotificationBroadcast.class.getName(), Shadows.shadowOf(each.get(0).deleteIntent).getSavedIntent().getComponent().getClassName());
            int before = shown.size();
            // Sending the delete intent acts like a dismissal, and the notification count must
            // drop by exactly one.
            each.get(0).deleteIntent.send();
            Chat.await(() -> shown.size() == before - 1, 5);
        }
    }

    /** The boot receiver sets the hourly alarm; the alarm starts MessageService when it is not running. */
    @Test
    public void bootAndAlarmKeepTheServiceRunning() throws Exception {
        // The Chat object is built only for its setup.
        new Chat();
        new BootComplete().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("boot sets the alarm", alarm);
        // The alarm that boot schedules must fire AlarmBroadcast, and its saved intent is then
        // replayed straight into the receiver.
        assertEquals(AlarmBroadcast.class.getName(), Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        new AlarmBroadcast().onReceive(app, Shadows.shadowOf(alarm.operation).getSavedIntent());
        // The receiver must start MessageService, seen as the next service in the started queue.
        assertEquals(MessageService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
