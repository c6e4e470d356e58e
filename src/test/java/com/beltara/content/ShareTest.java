package com.beltara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DropBoxPost;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Sharing a My Content file into a group chat (JOBS.md part 7): the chat's document button opens DropBoxPost; its answer is what the chat posts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    String companyId, token;

    @Before
    public void signIn() throws Exception {
        Host.pointAtStandIns();
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
    }

    /** Only files that need no approval or are approved are offered; the picked one is previewed and posted with a title. */
    @Test
    public void picksAFileAndPostsItWithATitle() throws Exception {
        String id = Content.upload(token, companyId, "handbook.pdf", "%PDF-1.4 handbook".getBytes(StandardCharsets.UTF_8)).get("documentId").getAsString();
        String pending = Content.upload(token, companyId, "Draft.pdf", "%PDF-1.4 draft".getBytes(StandardCharsets.UTF_8)).get("documentId").getAsString();
        String review = Host.call("/content/configuration/list", token, "{}").getAsJsonArray("configurations").get(1).getAsJsonObject().get("docCategoryId").getAsString();
        Host.call("/document/set/category", token, "{\"fileId\":\"" + pending + "\",\"documentCategoryId\":\"" + review + "\"}");
        DropBoxPost post = Robolectric.buildActivity(DropBoxPost.class).setup().get();
        Content.until("the file list", () -> {
            ListView files = post.findViewById(R.id.list_view);
            return files != null && files.getAdapter() != null && files.getAdapter().getCount() == 1;
        });
        ListView files = post.findViewById(R.id.list_view);
        files.getAdapter().getView(0, null, files).performClick();
        Content.until("the preview", () -> post.findViewById(R.id.titleEditText) != null);

        ((EditText) post.findViewById(R.id.titleEditText)).setText("Read before Monday");
        Shadows.shadowOf(post).clickMenuItem(R.id.post);
        assertTrue(post.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(post).getResultCode());
        Intent shared = Shadows.shadowOf(post).getResultIntent();
        assertEquals("DOC", shared.getStringExtra("type"));
        assertEquals(id, shared.getStringExtra("fileId"));
        assertEquals("Read before Monday", shared.getStringExtra("title"));
        assertEquals(1, shared.getIntExtra("noOfPages", 0));
        assertEquals("pdf", shared.getStringExtra("extension").replace(".", ""));
        assertTrue(shared.getStringExtra("baseURL").startsWith(Host.SERVER));
    }
}
