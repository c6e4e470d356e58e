/*
 * Keeps one count of started activities for the whole app and tells the listeners when that count
 * moves from 0 to 1 (foreground) or from 1 to 0 (background). init registers the single tracker
 * with the Application the first time it is called, and get reaches the same tracker from any
 * Context through its application context. The listeners sit in a copy-on-write list, so adding
 * one while a notification loop is running does not disturb that loop.
 */
package com.beltara.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is started and tells the listeners when the app as a
 * whole comes to the foreground or goes to the background.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Counts activities between onActivityStarted and onActivityStopped. Android starts the new
     * activity before it stops the old one, so going from A to B moves the count 1 → 2 → 1 and
     * fires no background event.
     */
    private int started;

    /**
     * Called once from Application.onCreate; later calls return the same tracker.
     */
    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Context context) {
        // The application context is cast to Application, and init runs so the tracker is
        // registered on first use.
        return init((Application) context.getApplicationContext());
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only a start from 0 fires
        // onBecameForeground.
        if (started++ == 0) {
            for (Listener l : listeners) {
                l.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 check keeps the count from going negative when a stop arrives with no
        // counted start, for example for an activity started before the tracker was registered.
        if (started > 0 && --started == 0) {
            for (Listener l : listeners) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
