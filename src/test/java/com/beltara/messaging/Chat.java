package com.beltara.messaging;

import android.content.ComponentName;
import android.content.Intent;
import com.beltara.services.MessageService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The messaging tests' host side: the app's MessageService on the broker, and another user's device as a plain MQTT client. */
final class Chat {
    static final String BROKER = "tcp://127.0.0.1:1883";

    /** Starts MessageService as the app does (Paho's MqttService bound for its client) and waits until it is connected. */
    static MessageService startService() throws Exception {
        MqttService paho = Robolectric.buildService(MqttService.class).create().get();
        Intent bind = new Intent().setClassName(RuntimeEnvironment.getApplication(), MqttService.class.getName());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class), paho.onBind(bind));
        MessageService s = Robolectric.buildService(MessageService.class).create().startCommand(0, 1).get();
        await(() -> MessageService.isConnectedToServer, 15);
        return s;
    }

    /** Runs the main looper until the condition holds (or fails after max seconds). */
    static void await(BooleanSupplier done, int max) throws InterruptedException {
        for (long end = System.currentTimeMillis() + max * 1000L; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Another user's device: a plain MQTT client that keeps what arrives on its topics. */
    static final class Peer implements AutoCloseable {
        final MqttClient client;
        final List<JsonObject> got = new CopyOnWriteArrayList<>();

        Peer(String clientId, String... topics) throws Exception {
            client = new MqttClient(BROKER, clientId, new MemoryPersistence());
            MqttConnectOptions o = new MqttConnectOptions();
            o.setCleanSession(true);
            client.connect(o);
            for (String t : topics) client.subscribe(t, 1, (topic, m) -> got.add(JsonParser.parseString(new String(m.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject()));
        }

        void publish(String topic, JsonObject payload) throws Exception {
            MqttMessage m = new MqttMessage(payload.toString().getBytes(StandardCharsets.UTF_8));
            m.setQos(1);
            client.publish(topic, m);
        }

        JsonObject awaitAction(String action, String uuid, int max) throws InterruptedException {
            JsonObject[] hit = new JsonObject[1];
            await(() -> { for (JsonObject j : got) if (action.equals(j.has("action") ? j.get("action").getAsString() : "") && (uuid == null || uuid.equals(j.has("uuid") ? j.get("uuid").getAsString() : ""))) { hit[0] = j; return true; } return false; }, max);
            return hit[0];
        }

        @Override public void close() throws Exception { client.disconnectForcibly(1000); client.close(); }
    }
}
