package com.beltara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.MyContentTabsActivity;
import com.beltara.fragments.MyContentTabFragment;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

/** My Content (JOBS.md part 7): the tabs of own files and approvals, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyContentTest {
    String companyId, token;

    @Before
    public void signIn() throws Exception {
        Host.pointAtStandIns();
        MyContentTabsActivity.currentTab = 0;
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    MyContentTabsActivity openMyContent() throws Exception {
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        home.findViewById(R.id.nav_content).performClick();
        return Robolectric.buildActivity(MyContentTabsActivity.class, Host.started(home, "MyContentTabsActivity")).setup().get();
    }

    static RecyclerView list() { return MyContentTabFragment.documentRecycler; }

    static int rows() { return list().getAdapter() == null ? -1 : list().getAdapter().getItemCount(); }

    /** Own files are listed; the search box narrows them by name; the state filter shows those awaiting approval. */
    @Test
    public void listsSearchesAndFiltersOwnFiles() throws Exception {
        Content.upload(token, companyId, "alpha.pdf", bytes("%PDF-1.4 alpha"));
        String beta = Content.upload(token, companyId, "beta.txt", bytes("beta")).get("documentId").getAsString();
        JsonObject review = Host.call("/content/configuration/list", token, "{}").getAsJsonArray("configurations").get(1).getAsJsonObject();
        Host.call("/document/set/category?companyId=" + companyId, token, "{\"fileId\":\"" + beta + "\",\"documentCategoryId\":\"" + review.get("docCategoryId").getAsString() + "\"}");

        MyContentTabsActivity tabs = openMyContent();
        Content.until("both files", () -> rows() == 2);
        String shown = Content.texts(list());
        assertTrue(shown, shown.contains("alpha.pdf") && shown.contains("beta.txt"));

        Menu menu = Shadows.shadowOf(tabs).getOptionsMenu();
        ((SearchView) menu.findItem(R.id.my_content_search).getActionView()).setQuery("alp", false);
        Content.until("the search result", () -> rows() == 1);
        assertTrue(Content.texts(list()).contains("alpha.pdf"));

        tabs.onOptionsItemSelected(menu.findItem(R.id.my_content_filter));
        android.widget.PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().findItem(1));   // Pending
        Content.until("the pending file", () -> rows() == 1 && Content.texts(list()).contains("beta.txt"));
        assertEquals(1, rows());
    }
}
