// STAND-IN backend (stubs/server, not the real service): see Server.java.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.eclipse.paho.client.mqttv3.*;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The backend's side of MQTT: reads what the app sends to ralleria/topic/backend and answers each
 * message with BACKEND_ACKNOWLEDGE on the sender's user topic; tracks status/device/connected;
 * publishes events to users' topics. A missing broker is tolerated: it retries quietly and
 * publishes are skipped while disconnected.
 */
public final class Mqtt {
    public static final String BACKEND_TOPIC = "ralleria/topic/backend", STATUS_TOPIC = "status/device/connected";
    /** Differs from every app client id, so the app does not drop the backend's messages as its own. */
    public static final String CLIENT_ID = "backend-stand-in-" + System.getenv().getOrDefault("STUB_PORT", "8085");
    public static final String URL = Server.env("STUB_MQTT_URL", "tcp://127.0.0.1:1883");
    public static final String USER = Server.env("STUB_MQTT_USER", "ralleria"), PASS = Server.env("STUB_MQTT_PASS", "ralleria");
    /** Extra handling of backend-topic messages by action (e.g. USER_CURRENT_LOCATION), run before the acknowledgement. */
    static final Map<String, Consumer<JsonObject>> handlers = new ConcurrentHashMap<>();
    static MqttAsyncClient client;

    public static void on(String action, Consumer<JsonObject> handler) { handlers.put(action, handler); }

    /** Further topic filters the backend listens on (e.g. group topics, to keep posts); their messages get no acknowledgement. */
    static final Map<String, java.util.function.BiConsumer<String, JsonObject>> topicHandlers = new ConcurrentHashMap<>();

    public static void onTopic(String filter, java.util.function.BiConsumer<String, JsonObject> handler) { topicHandlers.put(filter, handler); }

    static void start() {
        Thread t = new Thread(Mqtt::connectLoop, "mqtt-connect");
        t.setDaemon(true);
        t.start();
    }

    static void connectLoop() {
        boolean told = false;
        while (true) {
            try {
                MqttAsyncClient c = new MqttAsyncClient(URL, CLIENT_ID, new MemoryPersistence());
                MqttConnectOptions o = new MqttConnectOptions();
                o.setUserName(USER);
                o.setPassword(PASS.toCharArray());
                o.setAutomaticReconnect(true);
                o.setCleanSession(true);
                c.setCallback(new MqttCallbackExtended() {
                    public void connectComplete(boolean reconnect, String uri) { subscribe(c); }
                    public void connectionLost(Throwable cause) { Server.log("mqtt: connection lost (" + cause + "), reconnecting"); }
                    public void messageArrived(String topic, MqttMessage m) { arrived(topic, new String(m.getPayload(), StandardCharsets.UTF_8)); }
                    public void deliveryComplete(IMqttDeliveryToken token) { }
                });
                c.connect(o).waitForCompletion(10000);
                client = c;
                Server.log("mqtt: connected to " + URL);
                return;
            } catch (MqttException e) {
                if (!told) Server.log("mqtt: no broker at " + URL + " (" + e.getMessage() + "); retrying every 5 s");
                told = true;
                try { Thread.sleep(5000); } catch (InterruptedException ie) { return; }
            }
        }
    }

    static void subscribe(MqttAsyncClient c) {
        try {
            c.subscribe(new String[]{BACKEND_TOPIC, STATUS_TOPIC}, new int[]{1, 1});
            for (String f : topicHandlers.keySet()) c.subscribe(f, 1);
        }
        catch (MqttException e) { Server.log("mqtt: subscribe failed: " + e.getMessage()); }
    }

    static void arrived(String topic, String text) {
        try {
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            synchronized (Store.LOCK) {
                if (STATUS_TOPIC.equals(topic)) {
                    String user = Server.Req.str(m, "userId");
                    if (!user.isEmpty()) Store.online.put(user, m.has("deviceStatus") && m.get("deviceStatus").getAsBoolean());
                    return;
                }
                if (!BACKEND_TOPIC.equals(topic)) {
                    topicHandlers.forEach((f, h) -> { if (MqttTopic.isMatched(f, topic)) h.accept(topic, m); });
                    return;
                }
                String action = Server.Req.str(m, "action");
                Server.log("mqtt: " + topic + " " + action + " uuid=" + Server.Req.str(m, "uuid"));
                Consumer<JsonObject> h = handlers.get(action);
                if (h != null) h.accept(m);
                String company = Server.Req.str(m, "companyId"), sender = Server.Req.str(m, "senderUserId");
                if (sender.isEmpty()) sender = Server.Req.str(m, "userId");
                if (!company.isEmpty() && !sender.isEmpty()) {
                    JsonObject ack = Server.obj("action", "BACKEND_ACKNOWLEDGE", "uuid", Server.Req.str(m, "uuid"), "companyId", company,
                            "acknowledgedAction", action, "clientId", CLIENT_ID, "msgenv", Store.MSGENV, "timeStamp", Server.now());
                    if (m.has("groupId")) ack.add("groupId", m.get("groupId"));
                    publish(Store.userTopic(company, sender), ack);
                }
            }
        } catch (Exception e) {
            Server.log("mqtt: bad message on " + topic + ": " + e);
        }
    }

    /** Publishes with QoS 1 without waiting; skipped (logged) while there is no broker. */
    public static void publish(String topic, JsonObject payload) {
        MqttAsyncClient c = client;
        if (c == null || !c.isConnected()) { Server.log("mqtt: not connected, skipped " + Server.Req.str(payload, "action") + " to " + topic); return; }
        try {
            MqttMessage msg = new MqttMessage(payload.toString().getBytes(StandardCharsets.UTF_8));
            msg.setQos(1);
            c.publish(topic, msg);
        } catch (MqttException e) {
            Server.log("mqtt: publish to " + topic + " failed: " + e.getMessage());
        }
    }
}
