package com.beltara.messaging;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The messaging tests' host side: a signed-in team of two, the app's MessageService on the broker, and the other user's device as a plain MQTT client. */
final class Chat {

    /** User A signed in on this device (a team admin), user B a member of the team logged in at the stand-in. */
    final String companyId, token, userId, bMobile, bToken, bUserId;

    Chat() throws Exception {
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
        userId = PrefsUtil.fetchPrefString(RuntimeEnvironment.getApplication(), "user_info", "user_id");
        bMobile = Host.newMobile();
        JsonObject b = Host.signInToTeam(bMobile, companyId);
        bToken = b.get("accessToken").getAsString();
        bUserId = b.getAsJsonObject("data").get("UserId").getAsString();
    }

    /** A group of A's with B in it (B accepted the invitation); returns its id. */
    String group(String name) throws Exception {
        String id = group(token, name, bUserId);
        accept(bToken, id);
        return id;
    }

    /** A group that the token's user makes, inviting these users; returns its id. */
    static String group(String token, String name, String... users) throws Exception {
        return Host.call("/group/create", token, "{\"groupName\":\"" + name + "\",\"users\":[\"" + String.join("\",\"", users) + "\"]}").get("groupId").getAsString();
    }

    /** The token's user accepts the invitation to the group. */
    static void accept(String token, String groupId) throws Exception {
        Host.call("/group/participant/activate/user", token, "{\"groupId\":\"" + groupId + "\"}");
    }

    String groupTopic(String groupId) { return "ralleria/topic/" + companyId + "/group/" + groupId; }
    String userTopic(String user) { return "ralleria/topic/" + companyId + "/user/" + user; }

    /** A post of B's as B's app publishes it. */
    JsonObject postOfB(String groupId, String type, String data) {
        return json("action", "GROUP_MSG", "type", type, "data", data, "uuid", UUID.randomUUID().toString(), "groupId", groupId, "companyId", companyId,
                "senderUserId", bUserId, "senderName", "User " + bMobile, "receiverUserId", "NIL", "clientId", "peer-" + bUserId,
                "dateTime", DateUtil.getDateTime(), "onlineURL", "NIL", "topic", groupTopic(groupId) + "/admin");
    }

    /** A JSON object of these names and values. */
    static JsonObject json(String... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) o.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        return o;
    }


    /** The home screen as the app opens it after the login. */
    static DashBoardActivity home() throws Exception {
        DashBoardActivity d = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Host.idle(1000);
        return d;
    }

    /** The screen that the activity starts next, as the app shows it. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> screen) throws InterruptedException {
        return Robolectric.buildActivity(screen, Host.started(from, screen.getSimpleName())).setup().get();
    }

    /** Taps the home list's row that shows this text; returns the screen it opens. */
    static Intent openRow(DashBoardActivity d, String text) throws Exception {
        RecyclerView list = d.findViewById(R.id.groupListRecyclerView);
        ChatScreensTest.tapRow(list, text, R.id.group_card_view);
        return Host.nextStarted(d, Duration.ofSeconds(5));
    }

    /** Runs the main looper until the condition holds (or fails after max seconds). */
    static void await(BooleanSupplier done, int max) throws InterruptedException {
        Host.until("condition", done, Duration.ofSeconds(max));
    }

    /** Another user's device: a plain MQTT client that keeps what arrives on its topics. */
    static final class Peer implements AutoCloseable {
        final MqttClient client;
        final List<JsonObject> got = new CopyOnWriteArrayList<>();

        Peer(String clientId, String... topics) throws Exception {
            client = new MqttClient(Host.BROKER, clientId + "-" + UUID.randomUUID(), new MemoryPersistence());
            MqttConnectOptions o = new MqttConnectOptions();
            o.setCleanSession(true);
            client.connect(o);
            for (String t : topics) client.subscribe(t, 1, (topic, m) -> got.add(new JsonParser().parse(new String(m.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject()));
        }

        void publish(String topic, JsonObject payload) throws Exception {
            MqttMessage m = new MqttMessage(payload.toString().getBytes(StandardCharsets.UTF_8));
            m.setQos(1);
            client.publish(topic, m);
        }

        /** Waits (running the app's looper) for a message with this action (and field value, when given). */
        JsonObject await(String action, String field, String value, int max) throws InterruptedException {
            JsonObject[] hit = new JsonObject[1];
            Chat.await(() -> {
                for (JsonObject j : got)
                    if (j.has("action") && action.equals(j.get("action").getAsString()) && (field == null || (j.has(field) && value.equals(j.get(field).getAsString())))) { hit[0] = j; return true; }
                return false;
            }, max);
            return hit[0];
        }

        long count(String action, String uuid) {
            return got.stream().filter(j -> j.has("action") && action.equals(j.get("action").getAsString()) && j.has("uuid") && uuid.equals(j.get("uuid").getAsString())).count();
        }

        @Override public void close() throws Exception { client.disconnectForcibly(1000); client.close(); }
    }
}
