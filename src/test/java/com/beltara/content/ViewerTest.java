/*
 * Drives the chat document and picture viewers through Robolectric. Before each test a new mobile
 * is signed into its own company. Each test uploads through Content or builds a post by hand, then
 * starts PreviewRemarkActivity or PreviewActivity with the extras a chat post carries. It then
 * checks which views show, what the WebView loaded, or whether the activity closes. The company id
 * and token set in signIn are shared by the upload and remark calls of every test.
 */
package com.beltara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.PreviewActivity;
import com.beltara.activities.PreviewRemarkActivity;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Viewing a document shared in a chat with its page remarks, opened with the extras the chat's document post gives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    /**
     * Set anew by signIn before each test; token authorises the upload and remark calls made as
     * the signed-in user.
     */
    String companyId, token;

    @Before
    public void signIn() throws Exception {
        // Must run first so the sign-in below and every later Host call reach the services Host is
        // pointed at.
        Host.pointAtStandIns();
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
    }

    @Test
    public void showsTheSharedPageWithItsRemark() throws Exception {
        JsonObject doc = Content.upload(token, companyId, "notes.txt", "notes".getBytes(StandardCharsets.UTF_8));
        String id = doc.get("documentId").getAsString();
        // The remark is put on page 1, the only page the viewer is told of through noOfPages, so
        // it is the one the viewer shows.
        Host.call("/document/remark/add", token, "{\"fileId\":\"" + id + "\",\"pageNo\":1,\"remark\":\"See the last line\",\"remarkType\":\"TEXT\"}");

        // dataOnline and data both carry parsedURL, and extension is ".html", so the WebView is
        // expected to load parsedURL with ".html" appended, which is the URL asserted below.
        Intent post = new Intent(RuntimeEnvironment.getApplication(), PreviewRemarkActivity.class)
                .putExtra("type", "DOC").putExtra("dateTime", "12-01-2026").putExtra("dataOnline", doc.get("parsedURL").getAsString())
                .putExtra("uuid", id).putExtra("noOfPages", 1).putExtra("title", "Notes").putExtra("data", doc.get("parsedURL").getAsString())
                .putExtra("extension", ".html");
        PreviewRemarkActivity viewer = Robolectric.buildActivity(PreviewRemarkActivity.class, post).setup().get();
        // The remark arrives from a server call after setup, so its text is polled for rather than
        // read once.
        Content.until("the remark", () -> Content.texts(viewer.findViewById(android.R.id.content)).contains("See the last line"));
        assertEquals(doc.get("parsedURL").getAsString() + ".html", Shadows.shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.textRemark).getVisibility());
        // "1/1" is page 1 of the noOfPages value 1 given in the post.
        assertTrue(Content.texts(viewer.findViewById(android.R.id.content)).contains("1/1"));
    }

    /** A picture shared in a chat opens in the zoomable viewer from its online copy when the local file is gone. */
    @Test
    public void showsASharedPictureFromItsOnlineCopy() throws Exception {
        // Only the uploaded file's online URL is kept, because the post below points data at a
        // path that holds no file.
        String url = Content.upload(token, companyId, "Site.png", DoubtTest.png()).get("s3FileURL").getAsString();
        // With the data path missing, the picture can only come from dataOnline, and the zoomable
        // image view must show instead of the WebView.
        PreviewActivity viewer = Robolectric.buildActivity(PreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("type", "MY_CONTENT_IMAGE").putExtra("data", "/sdcard/gone/Site.png").putExtra("dataOnline", url)).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.webView).getVisibility());
        assertTrue(!viewer.isFinishing());
    }

    /** A post whose file is neither on the device nor online ("NIL") says so and closes the viewer. */
    @Test
    public void aPostWithoutItsFileClosesTheViewer() {
        PreviewActivity viewer = Robolectric.buildActivity(PreviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("type", "IMAGE").putExtra("data", "").putExtra("dataOnline", "NIL")).setup().get();
        // data is empty and dataOnline is "NIL", so neither source exists and setup alone already
        // leaves the activity finishing.
        assertTrue(viewer.isFinishing());
        assertEquals(viewer.getString(R.string.txt_url_not_found), ShadowToast.getTextOfLatestToast());
    }
}
