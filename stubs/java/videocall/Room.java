// STAND-IN for the video-call SDK behind VideoActivity (not served here; not the real SDK).
package videocall;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the video-call SDK behind VideoActivity, which is not served here. It only joins and
 * leaves a named room: connect() reports onConnected on the main thread, disconnect() reports
 * onDisconnected. No media, no network, no other participants.
 */
public class Room {

    public interface Listener {
        void onConnected(Room room);

        void onDisconnected(Room room);
    }

    private final String name;
    private final Listener listener;
    private boolean connected;

    private Room(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    /** accessToken is taken as given; a stand-in has nothing to check it against. */
    public static Room connect(String accessToken, String roomName, Listener listener) {
        Room room = new Room(roomName, listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            room.connected = true;
            listener.onConnected(room);
        });
        return room;
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            listener.onDisconnected(this);
        }
    }
}
