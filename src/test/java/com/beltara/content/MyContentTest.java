/*
 * Drives the My Content screens under Robolectric while calling the server through the Host
 * helpers. Tests upload files, move some into the review category with /document/set/category,
 * then act on list rows, popup menus and dialogs. Each test checks either the texts shown or the
 * document detail the server returns. The list helpers read a static RecyclerView field, so they
 * see whichever fragment set it last; ImportTest uses them too. Approval tests sign in a second
 * member as the file's owner and leave the first user to review the file in the approvals tab.
 */
package com.beltara.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AddRemarks;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.LoadDocument;
import com.beltara.activities.MyContentConfiguration;
import com.beltara.activities.MyContentDetails;
import com.beltara.activities.MyContentTabsActivity;
import com.beltara.fragments.MyContentTabFragment;
import com.beltara.fragments.MyContentTabFragmentApproval;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowLooper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** My Content: the tabs of own files and approvals, opened from the home screen's drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyContentTest {
    String companyId, token;

    @Before
    public void signIn() throws Exception {
        Host.pointAtStandIns();
        // The static tab index is reset so that every test starts on the first tab.
        MyContentTabsActivity.currentTab = 0;
        companyId = Host.signIn(Host.newMobile());
        token = Host.session("accessToken");
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    MyContentTabsActivity openMyContent() throws Exception {
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        home.findViewById(R.id.nav_content).performClick();
        // The tabs screen is built from the intent the home screen started when its content entry
        // was clicked.
        return Robolectric.buildActivity(MyContentTabsActivity.class, Host.started(home, "MyContentTabsActivity")).setup().get();
    }

    static RecyclerView list() { return MyContentTabFragment.documentRecycler; }

    /**
     * Returns -1 while no adapter is set, so a wait for any count of zero or more cannot pass
     * before the list is ready.
     */
    static int rows() { return list().getAdapter() == null ? -1 : list().getAdapter().getItemCount(); }

    /** Own files are listed; the search box narrows them by name; the state filter shows those awaiting approval. */
    @Test
    public void listsSearchesAndFiltersOwnFiles() throws Exception {
        Content.upload(token, companyId, "Alpha.pdf", bytes("%PDF-1.4 alpha"));
        String beta = Content.upload(token, companyId, "Beta.txt", bytes("beta")).get("documentId").getAsString();
        // Only Beta.txt goes into the review category, so it alone is expected under the pending
        // filter.
        Host.call("/document/set/category", token, "{\"fileId\":\"" + beta + "\",\"documentCategoryId\":\"" + Content.reviewCategory(token) + "\"}");

        MyContentTabsActivity tabs = openMyContent();
        Content.until("both files", () -> rows() == 2);
        String shown = Content.texts(list());
        assertTrue(shown, shown.contains("Alpha.pdf") && shown.contains("Beta.txt"));

        Menu menu = Shadows.shadowOf(tabs).getOptionsMenu();
        // The search item's action view is used after its icon is clicked. setQuery with false
        // changes the text without submitting it, and the list is expected to narrow on the text
        // alone.
        tabs.findViewById(R.id.my_content_search).performClick();   // the search icon in the bar
        ((SearchView) menu.findItem(R.id.my_content_search).getActionView()).setQuery("Alp", false);
        Content.until("the search result", () -> rows() == 1);
        assertTrue(Content.texts(list()).contains("Alpha.pdf"));

        // Selecting the filter item shows a popup menu; ShadowPopupMenu keeps the latest one, so
        // it is read right after.
        tabs.onOptionsItemSelected(menu.findItem(R.id.my_content_filter));
        android.widget.PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with its item of id 1, in place of a tap on the
        // item.
        Shadows.shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().findItem(1));   // Pending
        Content.until("the pending file", () -> rows() == 1 && Content.texts(list()).contains("Beta.txt"));
        assertEquals(1, rows());
    }

    /** Opens the row's options menu (the three dots) and picks an item. */
    static void pick(RecyclerView list, String name, int item) {
        // The last child whose texts contain the name is kept. The name must appear on a row that
        // is laid out, or row stays null.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) if (Content.withText(list.getChildAt(i), name) != null) row = list.getChildAt(i);
        row.findViewById(R.id.textViewOptions).performClick();
        // ShadowPopupMenu returns the most recently shown popup, so this read must follow the
        // click on the row's options view.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Types a name into the open rename or copy dialog and confirms it. */
    static void enterName(int input, int confirm, String name) throws Exception {
        // Host.dialogWith is given the input's id and five seconds, and returns the dialog holding
        // that input.
        Dialog d = Host.dialogWith(input, Duration.ofSeconds(5));
        ((EditText) d.findViewById(input)).setText(name);
        d.findViewById(confirm).performClick();
    }

    /** Rename, copy and delete from a file's options menu; the list follows each change. */
    @Test
    public void renamesCopiesAndDeletesAFile() throws Exception {
        Content.upload(token, companyId, "Report.pdf", bytes("%PDF-1.4 report"));
        openMyContent();
        Content.until("the file", () -> Content.texts(list()).contains("Report.pdf"));

        pick(list(), "Report.pdf", R.id.rename);
        // Only the base name is typed. The list then shows Minutes.pdf, so the rename keeps the
        // extension.
        enterName(R.id.renameFileName, R.id.rename, "Minutes");
        Content.until("the new name", () -> Content.texts(list()).contains("Minutes.pdf"));

        pick(list(), "Minutes.pdf", R.id.copy);
        enterName(R.id.copyFileName, R.id.copy, "Minutes copy");
        // The copy adds a row and keeps the extension too, so the list holds two files.
        Content.until("the copy", () -> rows() == 2 && Content.texts(list()).contains("Minutes copy.pdf"));

        pick(list(), "Minutes.pdf", R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting Minutes.pdf leaves one row, which must be the copy.
        Content.until("the file gone", () -> rows() == 1);
        assertTrue(Content.texts(list()).contains("Minutes copy.pdf"));
    }

    /** Configure puts a file into a category that needs approval; its details then show the category, the state and the step. */
    @Test
    public void configuresAFileAndShowsItsDetails() throws Exception {
        Content.upload(token, companyId, "Plan.pdf", bytes("%PDF-1.4 plan"));
        MyContentTabsActivity tabs = openMyContent();
        Content.until("the file", () -> Content.texts(list()).contains("Plan.pdf"));

        pick(list(), "Plan.pdf", R.id.config);
        MyContentConfiguration conf = Robolectric.buildActivity(MyContentConfiguration.class, Host.started(tabs, "MyContentConfiguration")).setup().get();
        ListView categories = conf.findViewById(R.id.configurationList);
        // Three categories are listed. Position 1 is clicked, with its row view and an item id of
        // 1.
        Content.until("the categories", () -> categories.getCount() == 3);
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        // Choosing a category finishes the configuration screen, which this wait takes as the sign
        // the category was set.
        Content.until("the category set", conf::isFinishing);

        pick(list(), "Plan.pdf", R.id.details);
        MyContentDetails details = Robolectric.buildActivity(MyContentDetails.class, Host.started(tabs, "MyContentDetails")).setup().get();
        // The details screen loads after it opens. The wait holds until the category name appears,
        // and the state and step texts are read after that.
        Content.until("the details", () -> Content.texts(details.findViewById(android.R.id.content)).contains("Review by admin"));
        String shown = Content.texts(details.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Plan.pdf") && shown.contains("pending") && shown.contains("submitted"));
    }

    /** Opening a file in review shows its pages; a remark added on a page is shown with it. */
    @Test
    public void addsARemarkToAPage() throws Exception {
        String id = Content.upload(token, companyId, "Memo.txt", bytes("memo")).get("documentId").getAsString();
        // Putting the memo in review makes a tap on its card open AddRemarks.
        Host.call("/document/set/category", token, "{\"fileId\":\"" + id + "\",\"documentCategoryId\":\"" + Content.reviewCategory(token) + "\"}");
        MyContentTabsActivity tabs = openMyContent();
        Content.until("the file", () -> Content.texts(list()).contains("Memo.txt"));

        // The memo is the only row, so child 0 is its row.
        list().getChildAt(0).findViewById(R.id.cv_my_content_document).performClick();
        AddRemarks remarks = Robolectric.buildActivity(AddRemarks.class, Host.started(tabs, "AddRemarks")).setup().get();
        remarks.findViewById(R.id.addRemark).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Content.find(ask.getWindow().getDecorView(), EditText.class)).setText("Check the totals");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Content.until("the remark", () -> Content.texts(remarks.findViewById(android.R.id.content)).contains("Check the totals"));
        // Once the remark is shown, the textRemark view must be visible as well.
        assertEquals(View.VISIBLE, remarks.findViewById(R.id.textRemark).getVisibility());
    }

    /** Approval states: a file put in review is pending; an admin's remark starts the review, the admin's approval ends it; the owner sees each state. */
    @Test
    public void approvalGoesFromPendingThroughInProgressToApproved() throws Exception {
        // The file belongs to a second member, who has their own token. The first user, signed in
        // by signIn, is the one who reviews it on screen.
        String ownerToken = Host.signInToTeam(Host.newMobile(), companyId).get("accessToken").getAsString();
        String id = Content.upload(ownerToken, companyId, "Policy.pdf", bytes("%PDF-1.4 policy")).get("documentId").getAsString();
        Host.call("/document/set/category", ownerToken, "{\"fileId\":\"" + id + "\",\"documentCategoryId\":\"" + Content.reviewCategory(ownerToken) + "\"}");
        String state = "{\"fileId\":\"" + id + "\"}";
        // Right after the file is put in review, the server reports its state as pending.
        assertEquals("pending", Host.call("/document/detail", ownerToken, state).get("docApprovalStatus").getAsString());

        MyContentTabsActivity tabs = openMyContent();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The approvals list is a static field that stays null until that fragment makes its view,
        // so the wait checks for null first.
        Content.until("the file awaiting approval", () -> MyContentTabFragmentApproval.documentRecyclerView != null
                && Content.texts(MyContentTabFragmentApproval.documentRecyclerView).contains("Policy.pdf"));
        MyContentTabFragmentApproval.documentRecyclerView.getChildAt(0).findViewById(R.id.cv_my_content_document).performClick();
        AddRemarks review = Robolectric.buildActivity(AddRemarks.class, Host.started(tabs, "AddRemarks")).setup().get();

        review.findViewById(R.id.addRemark).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Content.find(ask.getWindow().getDecorView(), EditText.class)).setText("Section 2 is outdated");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each try asks the server for the state. An exception counts as "not yet", so a failing
        // call keeps the wait going instead of ending the test.
        Content.until("the review in progress", () -> {
            try { return "inprogress".equals(Host.call("/document/detail", ownerToken, state).get("docApprovalStatus").getAsString()); } catch (Exception e) { return false; }
        });

        // Approve is a menu item of the review screen. After it is chosen, the server state must
        // reach approved.
        Shadows.shadowOf(review).clickMenuItem(R.id.approve);
        Content.until("the approval", () -> {
            try { return "approved".equals(Host.call("/document/detail", ownerToken, state).get("docApprovalStatus").getAsString()); } catch (Exception e) { return false; }
        });
        // Once approved, the approve item leaves the menu, and disapprove is not there either.
        Content.until("the approve action gone", () -> Shadows.shadowOf(review).getOptionsMenu().findItem(R.id.approve) == null);
        assertNull(Shadows.shadowOf(review).getOptionsMenu().findItem(R.id.disapprove));
    }

    /** The older document list (LoadDocument) shows the user's files; a tap opens one with its pages and remarks; a long press and Copy ask for the copy's name. */
    @Test
    public void olderListShowsFilesAndOpensOne() throws Exception {
        JsonObject doc = Content.upload(token, companyId, "Memo.pdf", bytes("%PDF-1.4 memo"));
        LoadDocument older = Robolectric.buildActivity(LoadDocument.class).setup().get();
        ListView files = older.findViewById(R.id.list);
        // The older list has one file, and its first row is built through the adapter directly.
        Content.until("the file", () -> files.getAdapter().getCount() == 1);
        View row = files.getAdapter().getView(0, null, files);
        assertTrue(Content.texts(row), Content.texts(row).contains("Memo.pdf"));

        row.performClick();
        // A tap starts AddRemarks with the document's id as uuid, its parsed URL as data and one
        // page as noOfPages.
        Intent open = Host.started(older, "AddRemarks");
        assertEquals(doc.get("documentId").getAsString(), open.getStringExtra("uuid"));
        assertEquals(doc.get("parsedURL").getAsString(), open.getStringExtra("data"));
        assertEquals(1, open.getIntExtra("noOfPages", 0));

        // The long press comes before Copy. Passing only needs the dialog holding copyFileName to
        // show up within five seconds.
        row.performLongClick();
        Shadows.shadowOf(older).clickMenuItem(R.id.copy);
        Host.dialogWith(R.id.copyFileName, Duration.ofSeconds(5));
    }

    /** Turning the device while the More sheet is open brings the screen back. */
    @Test
    public void turningWithTheMoreSheetOpenKeepsTheScreen() throws Exception {
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        home.findViewById(R.id.nav_content).performClick();
        ActivityController<MyContentTabsActivity> tabs = Robolectric.buildActivity(MyContentTabsActivity.class, Host.started(home, "MyContentTabsActivity")).setup();
        ((BottomNavigationView) tabs.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.more);
        // The main looper is idled on both sides of recreate, so posted work runs with the sheet
        // open and again after the new activity is built.
        ShadowLooper.idleMainLooper();
        // recreate tears the activity down and builds it again, as a device turn does.
        tabs.recreate();
        ShadowLooper.idleMainLooper();
        assertFalse(tabs.get().isFinishing());
    }

    /** Rule, names: a copy of a file without an extension stays without one. */
    @Test
    public void copyOfAFileWithoutExtensionGetsNone() throws Exception {
        // The file name has no dot, so the copy has no extension to keep.
        Content.upload(token, companyId, "LICENSE", bytes("licence"));
        openMyContent();
        Content.until("the file", () -> rows() == 1);

        pick(list(), "LICENSE", R.id.copy);
        enterName(R.id.copyFileName, R.id.copy, "Terms");
        Content.until("the copy", () -> rows() == 2);
        String shown = Content.texts(list());
        // Including the brackets makes the check fail if anything follows Terms in that shown
        // text, such as a dot or an extension.
        assertTrue(shown, shown.contains("[Terms]"));
    }

    /** Share from a file's options menu in the approvals tab opens the share screen with that file. */
    @Test
    public void sharesAFileFromTheApprovalsTab() throws Exception {
        String ownerToken = Host.signInToTeam(Host.newMobile(), companyId).get("accessToken").getAsString();
        // As in the approval test, the file is owned by a second member so that it appears in the
        // first user's approvals tab.
        String id = Content.upload(ownerToken, companyId, "Budget.pdf", bytes("%PDF-1.4 budget")).get("documentId").getAsString();
        Host.call("/document/set/category", ownerToken, "{\"fileId\":\"" + id + "\",\"documentCategoryId\":\"" + Content.reviewCategory(ownerToken) + "\"}");
        MyContentTabsActivity tabs = openMyContent();
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(1);
        Content.until("the file awaiting approval", () -> MyContentTabFragmentApproval.documentRecyclerView != null
                && Content.texts(MyContentTabFragmentApproval.documentRecyclerView).contains("Budget.pdf"));
        pick(MyContentTabFragmentApproval.documentRecyclerView, "Budget.pdf", R.id.share);
        // The RepostActivity intent carries repostData, and that must contain the file's id.
        assertTrue(Host.started(tabs, "RepostActivity").getStringExtra("repostData").contains(id));
    }
}
