package com.beltara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.ImportingContent;
import com.beltara.activities.MyContentTabsActivity;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Import into My Content (JOBS.md part 7): the Dropbox option hands back a file picked on the device, which is uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {
    String companyId, token;

    @Before
    public void signIn() throws Exception {
        Host.pointAtStandIns();
        MyContentTabsActivity.currentTab = 0;
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
    }

    @Test
    public void importsAPickedFileAndUploadsIt() throws Exception {
        MyContentTabsActivity tabs = Robolectric.buildActivity(MyContentTabsActivity.class).setup().get();
        Shadows.shadowOf(tabs).clickMenuItem(R.id.my_content_import);
        ImportingContent importing = Robolectric.buildActivity(ImportingContent.class, Host.started(tabs, "ImportingContent")).setup().get();
        ListView sources = importing.findViewById(R.id.content_list);
        sources.performItemClick(sources.getAdapter().getView(0, null, sources), 0, 0);   // Dropbox
        Intent pick = Shadows.shadowOf(importing).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picked = new File(importing.getCacheDir(), "budget.pdf");
        Files.write(picked.toPath(), "%PDF-1.4 budget".getBytes());
        Shadows.shadowOf(importing).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.started(importing, "MyContentTabsActivity");

        JsonObject mine = Host.call("/document/list", token, "{\"isSharedWithMe\":false,\"name\":\"\",\"skip\":0,\"filterBy\":\"\"}");
        assertEquals(1, mine.get("totalItems").getAsInt());
        JsonObject doc = mine.getAsJsonArray("document").get(0).getAsJsonObject();
        assertEquals("budget.pdf", doc.get("documentName").getAsString());
        assertTrue(doc.get("size").getAsLong() > 0);
    }
}
