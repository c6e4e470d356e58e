package com.beltara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.VideoView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AskDoubt;
import com.beltara.activities.DoubtPreview;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Doubts: on a picture received in a chat, mark an area and ask with a text remark; the doubt is then viewed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoubtTest {
    String companyId, token;

    @Before
    public void signIn() throws Exception {
        Host.pointAtStandIns();
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
    }

    /** A small picture, as a phone's camera would give one. */
    static byte[] png() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void asksADoubtOnAPageAndViewsIt() throws Exception {
        JsonObject doc = Content.upload(token, companyId, "Chart.png", png());
        String image = doc.get("s3FileURL").getAsString();
        Intent received = new Intent(RuntimeEnvironment.getApplication(), AskDoubt.class)
                .putExtra("type", "DOC_IMAGE").putExtra("dateTime", "12-01-2026").putExtra("dataOnline", image).putExtra("uuid", doc.get("documentId").getAsString())
                .putExtra("noOfPages", 1).putExtra("title", "Chart").putExtra("data", image).putExtra("extension", "")
                .putExtra("groupId", "group-1").putExtra("senderUserId", "sender-1");
        AskDoubt ask = Robolectric.buildActivity(AskDoubt.class, received).setup().get();
        Content.until("the page", () -> ask.getSupportFragmentManager().findFragmentByTag("DOUBT_FRAGMENT") != null
                && ask.getSupportFragmentManager().findFragmentByTag("DOUBT_FRAGMENT").requireView().findViewById(R.id.imageView).getHeight() > 0);

        Shadows.shadowOf(ask).clickMenuItem(R.id.doubt);
        Content.until("the doubt screen", () -> ask.getSupportFragmentManager().findFragmentByTag("ASK_DOUBT_FRAGMENT") != null
                && ask.getSupportFragmentManager().findFragmentByTag("ASK_DOUBT_FRAGMENT").isResumed());
        ask.getSupportFragmentManager().findFragmentByTag("ASK_DOUBT_FRAGMENT").requireView().findViewById(R.id.addRemark).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.textRemark)).setText("Why does March drop?");
        popup.getContentView().findViewById(R.id.textForward).performClick();

        Shadows.shadowOf(ask).clickMenuItem(R.id.askDoubt);
        Content.until("the doubt sent back to the chat", ask::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(ask).getResultCode());
        Intent doubt = Shadows.shadowOf(ask).getResultIntent();
        assertEquals("DOUBT", doubt.getStringExtra("type"));
        assertTrue(new File(doubt.getStringExtra("url")).length() > 0);
        assertEquals("Why does March drop?", new JSONObject(doubt.getStringExtra("data")).getJSONObject("textRemark").getString("text"));

        DoubtPreview preview = Robolectric.buildActivity(DoubtPreview.class, new Intent(RuntimeEnvironment.getApplication(), DoubtPreview.class)
                .putExtra("type", "DOUBT").putExtra("dataOnline", doubt.getStringExtra("data"))).setup().get();
        Content.until("the remark", () -> Content.texts(preview.findViewById(android.R.id.content)).contains("Why does March drop?"));
    }

    /** A page of a document received in a chat is marked as seen; the action then goes, and the group's seen share counts the page. */
    @Test
    public void marksAReceivedPageAsSeen() throws Exception {
        JsonObject doc = Content.upload(token, companyId, "Rota.txt", "rota".getBytes(StandardCharsets.UTF_8));
        String pages = doc.get("parsedURL").getAsString(), id = doc.get("documentId").getAsString();
        AskDoubt view = Robolectric.buildActivity(AskDoubt.class, new Intent(RuntimeEnvironment.getApplication(), AskDoubt.class)
                .putExtra("type", "DOC").putExtra("dateTime", "12-01-2026").putExtra("dataOnline", pages).putExtra("uuid", id)
                .putExtra("noOfPages", 1).putExtra("title", "Rota").putExtra("data", pages).putExtra("extension", ".html")
                .putExtra("groupId", "group-r").putExtra("senderUserId", "sender-1")).setup().get();
        Content.until("the page", () -> view.getSupportFragmentManager().findFragmentByTag("DOUBT_FRAGMENT") != null);
        Content.until("the seen state", () -> Shadows.shadowOf(view).getOptionsMenu().findItem(R.id.markAsSeen).isVisible());

        Shadows.shadowOf(view).clickMenuItem(R.id.markAsSeen);
        Content.until("the action gone", () -> !Shadows.shadowOf(view).getOptionsMenu().findItem(R.id.markAsSeen).isVisible());
        JsonObject seen = Host.call("/document/seen-percent", token, "{\"fileId\":\"" + id + "\",\"groupId\":\"group-r\"}");
        assertEquals("100", seen.getAsJsonArray("seenPercent").get(0).getAsJsonObject().get("percent").getAsString());
    }

    /** Turning the device while a received page is shown keeps one page view, not a second one stacked on the restored one. */
    @Test
    public void turningKeepsOnePageView() throws Exception {
        JsonObject doc = Content.upload(token, companyId, "Rota.txt", "rota".getBytes(StandardCharsets.UTF_8));
        ActivityController<AskDoubt> view = Robolectric.buildActivity(AskDoubt.class, new Intent(RuntimeEnvironment.getApplication(), AskDoubt.class)
                .putExtra("type", "DOC").putExtra("dataOnline", doc.get("parsedURL").getAsString()).putExtra("uuid", doc.get("documentId").getAsString())
                .putExtra("noOfPages", 1).putExtra("data", doc.get("parsedURL").getAsString()).putExtra("extension", ".html").putExtra("groupId", "group-r")).setup();
        view.recreate();
        assertEquals(1, view.get().getSupportFragmentManager().getFragments().stream().filter(f -> "DOUBT_FRAGMENT".equals(f.getTag())).count());
    }

    /** Turning the device while marking a doubt keeps the picture on the doubt screen, and the doubt sent back still names its sender. */
    @Test
    public void turningWhileAskingKeepsThePictureAndSender() throws Exception {
        JsonObject doc = Content.upload(token, companyId, "Chart.png", png());
        String image = doc.get("s3FileURL").getAsString();
        ActivityController<AskDoubt> ask = Robolectric.buildActivity(AskDoubt.class, new Intent(RuntimeEnvironment.getApplication(), AskDoubt.class)
                .putExtra("type", "DOC_IMAGE").putExtra("dateTime", "12-01-2026").putExtra("dataOnline", image).putExtra("uuid", doc.get("documentId").getAsString())
                .putExtra("noOfPages", 1).putExtra("title", "Chart").putExtra("data", image).putExtra("extension", "")
                .putExtra("groupId", "group-1").putExtra("senderUserId", "sender-1")).setup();
        Content.until("the picture", () -> ((android.widget.ImageView) ask.get().getSupportFragmentManager().findFragmentByTag("DOUBT_FRAGMENT").requireView().findViewById(R.id.imageView)).getDrawable() != null);
        Shadows.shadowOf(ask.get()).clickMenuItem(R.id.doubt);
        Content.until("the doubt screen", () -> ask.get().getSupportFragmentManager().findFragmentByTag("ASK_DOUBT_FRAGMENT") != null
                && ask.get().getSupportFragmentManager().findFragmentByTag("ASK_DOUBT_FRAGMENT").isResumed());

        ask.recreate();
        AskDoubt turned = ask.get();
        Content.until("the doubt screen again", () -> turned.getSupportFragmentManager().findFragmentByTag("ASK_DOUBT_FRAGMENT") != null
                && turned.getSupportFragmentManager().findFragmentByTag("ASK_DOUBT_FRAGMENT").isResumed());
        turned.getSupportFragmentManager().findFragmentByTag("ASK_DOUBT_FRAGMENT").requireView().findViewById(R.id.addRemark).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.textRemark)).setText("Why does March drop?");
        popup.getContentView().findViewById(R.id.textForward).performClick();
        Shadows.shadowOf(turned).clickMenuItem(R.id.askDoubt);
        Content.until("the doubt sent back to the chat", turned::isFinishing);

        Intent doubt = Shadows.shadowOf(turned).getResultIntent();
        assertEquals("sender-1", doubt.getStringExtra("senderUserId"));
        android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeFile(doubt.getStringExtra("url"));
        assertEquals(0xff3366cc, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
    }

    /** A video remark that lacks its date, or whose video fails to load, leaves the screen usable: no touch block, no spinner. */
    @Test
    public void aBrokenVideoRemarkLeavesTheScreenUsable() throws Exception {
        DoubtPreview undated = preview(new JSONObject().put("location", "file:///missing.mp4"));
        DoubtPreview failing = preview(new JSONObject().put("location", "file:///missing.mp4").put("date", "12-01-2026"));
        Shadows.shadowOf((VideoView) failing.findViewById(R.id.videoRemark)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        for (DoubtPreview p : new DoubtPreview[]{undated, failing}) {
            assertEquals(0, p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            assertEquals(View.GONE, p.findViewById(R.id.progressBar).getVisibility());
        }
    }

    static DoubtPreview preview(JSONObject video) throws Exception {
        return Robolectric.buildActivity(DoubtPreview.class, new Intent(RuntimeEnvironment.getApplication(), DoubtPreview.class)
                .putExtra("type", "DOUBT").putExtra("dataOnline", new JSONObject().put("videoRemark", video.toString()).toString())).setup().get();
    }
}
