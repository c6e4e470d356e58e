/*
 * Imports a file into My Content through ImportingContent. Each test signs in a new owner, opens
 * the My Content tabs and reaches ImportingContent. There, Content.dropbox supplies the picked
 * file's name and bytes. The outcome is checked against the server's document list, not the
 * screen.
 */
package com.beltara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.ImportingContent;
import com.beltara.activities.MyContentTabsActivity;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Import into My Content: a file picked in the Dropbox Chooser is downloaded from its link and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportTest {
    String companyId, token;

    @Before
    public void signIn() throws Exception {
        Host.pointAtStandIns();
        // currentTab is static and keeps its value between tests in the same JVM, so it is reset
        // to the first tab before each one.
        MyContentTabsActivity.currentTab = 0;
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
    }

    /** The one file of the user's My Content. */
    JsonObject onlyFile() throws Exception {
        // Lists the user's own files (isSharedWithMe false) with an empty name and filter,
        // starting at 0. Asserting that totalItems is 1 makes any extra or missing file fail here.
        JsonObject mine = Host.call("/document/list", token, "{\"isSharedWithMe\":false,\"name\":\"\",\"skip\":0,\"filterBy\":\"\"}");
        assertEquals(1, mine.get("totalItems").getAsInt());
        return mine.getAsJsonArray("document").get(0).getAsJsonObject();
    }

    @Test
    public void importsAFilePickedInDropbox() throws Exception {
        MyContentTabsActivity tabs = Robolectric.buildActivity(MyContentTabsActivity.class).setup().get();
        Shadows.shadowOf(tabs).clickMenuItem(R.id.my_content_import);
        ImportingContent importing = Robolectric.buildActivity(ImportingContent.class, Host.started(tabs, "ImportingContent")).setup().get();
        Content.dropbox(importing, "budget.pdf", "%PDF-1.4 budget".getBytes());
        // The intent ImportingContent started back to MyContentTabsActivity is looked up before
        // the server list is read.
        Host.started(importing, "MyContentTabsActivity");
        assertEquals("budget.pdf", onlyFile().get("documentName").getAsString());
        // A size above zero shows that the file's bytes reached the server, not just its name.
        assertTrue(onlyFile().get("size").getAsLong() > 0);
    }

    /** Replace on a file's row: the picked file takes its place (same id, new name). */
    @Test
    public void replacesAFileFromItsRow() throws Exception {
        String id = Content.upload(token, companyId, "Old.pdf", "%PDF-1.4 old".getBytes()).get("documentId").getAsString();
        MyContentTabsActivity tabs = Robolectric.buildActivity(MyContentTabsActivity.class).setup().get();
        // The list is read through MyContentTest's helpers, which use the fragment's static
        // RecyclerView.
        Content.until("the file", () -> MyContentTest.rows() == 1);
        // Replace is picked from the old file's row menu, which opens ImportingContent for that
        // file.
        MyContentTest.pick(MyContentTest.list(), "Old.pdf", R.id.replace);
        ImportingContent importing = Robolectric.buildActivity(ImportingContent.class, Host.started(tabs, "ImportingContent")).setup().get();
        Content.dropbox(importing, "New.pdf", "%PDF-1.4 new".getBytes());
        Host.started(importing, "MyContentTabsActivity");
        // The id stays the one Old.pdf had, while the name becomes the picked file's.
        assertEquals(id, onlyFile().get("documentId").getAsString());
        assertEquals("New.pdf", onlyFile().get("documentName").getAsString());
    }
}
