/*
 * Runs the app's first start under Robolectric. Splash must route to MainActivity, whose intro
 * must show text and is saved as a screenshot. Every intro text must also be fully visible. That
 * check runs at the default screen size and again with a phone-sized qualifier, because clipping
 * depends on the available height.
 */
package com.beltara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.beltara.activities.MainActivity;
import com.beltara.activities.Splash;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The app's start as the host runs it: App, then the launcher Splash, then the screen it routes to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Runs before each test, so every test starts with the server settings, in-memory keystore and
     * cleared static service state.
     */
    @org.junit.Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void firstRunRoutesToTheIntro() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash routes asynchronously, so the looper runs until a start appears. On timeout it
        // returns null, which the next assertion rejects.
        Intent next = Host.nextStarted(splash, Duration.ofSeconds(5));
        assertNotNull("Splash routes on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets posted work such as attaching the pager's fragments finish before the texts are
        // read.
        ShadowLooper.idleMainLooper();
        StringBuilder texts = new StringBuilder();
        Host.visibleTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getName() + "\nTexts: " + texts);
        File png = Host.screenshot(screen, "start");
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue(texts.length() > 0);
        introTextsWhole(screen);   // the host's default screen, 320x470 dp
        // New qualifiers apply to activities built afterwards, so a fresh MainActivity is built
        // from the same intent.
        RuntimeEnvironment.setQualifiers("w360dp-h740dp");   // a phone-sized one
        introTextsWhole(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    /** Each intro page shows its four texts whole: on screen, at least as tall as their lines and padding. */
    static void introTextsWhole(Activity intro) {
        // The intro is taken to have six pages; setCurrentItem without smooth scroll makes each
        // page current in turn.
        for (int i = 0; i < 6; i++) {
            ((ViewPager) intro.findViewById(R.id.view)).setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            // The tag has the form the pager adapter gives its page fragments, built from the
            // pager's id and the position.
            View page = ((MainActivity) intro).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view + ":" + i).getView();
            for (int id : new int[]{R.id.text, R.id.text2, R.id.text3, R.id.text4}) {
                TextView t = page.findViewById(id);
                Rect shown = new Rect();
                // A text passes only if it is non-empty, at least partly on screen, and its
                // visible rect is as tall as its laid-out lines plus padding. For example, a 60 px
                // layout with 8 px padding at top and bottom needs 76 px visible.
                assertTrue("page " + (i + 1) + ": " + t.getText(), t.length() > 0 && t.getGlobalVisibleRect(shown)
                        && shown.height() >= t.getLayout().getHeight() + t.getTotalPaddingTop() + t.getTotalPaddingBottom());
            }
        }
    }
}
