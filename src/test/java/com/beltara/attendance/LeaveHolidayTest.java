/*
 * Opens LeaveActivity and ListHoliday from TakeAttendance's menu, with signedInHere run before
 * each test. Leaves are applied by filling the form fields directly and pressing apply; the tests
 * then read the list rows built from the adapter and confirm cancellation through the dialog. The
 * holiday test waits for the team's three holidays and then looks up the Christmas entry in the
 * device calendar through EventsHelper.
 */
package com.beltara.attendance;

import static com.beltara.attendance.Att.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.LeaveActivity;
import com.beltara.activities.ListHoliday;
import com.beltara.activities.TakeAttendance;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;
import com.ralleria.calendar.pro.helpers.EventsHelper;
import java.time.LocalDate;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CompletableFuture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Leaves (apply, list, cancel) and the team's holidays, both from the attendance screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class LeaveHolidayTest {
    /**
     * Leave dates are entered as day-month-year with two-digit day and month.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Before
    public void signIn() throws Exception { signedInHere(); }

    private static LeaveActivity leaveFromAttendance() throws Exception {
        TakeAttendance screen = attendanceFromHome();
        Shadows.shadowOf(screen).clickMenuItem(R.id.leave);
        LeaveActivity leave = Robolectric.buildActivity(LeaveActivity.class, Host.started(screen, "LeaveActivity")).setup().get();
        // The pause lets the screen's first list load finish before tests count rows.
        Host.idle(1000);
        return leave;
    }

    /**
     * Text is set straight into the date and reason fields, without going through any date picker.
     */
    private static void apply(LeaveActivity leave, LocalDate from, LocalDate to, String reason) throws Exception {
        ((TextView) leave.findViewById(R.id.tv_leave_from)).setText(from.format(DMY));
        ((TextView) leave.findViewById(R.id.tv_leave_to)).setText(to.format(DMY));
        ((TextView) leave.findViewById(R.id.et_leave_reason)).setText(reason);
        leave.findViewById(R.id.btn_apply_leave).performClick();
    }

    private static View row(LeaveActivity leave, int i) {
        ListView list = leave.findViewById(R.id.lv_leaves);
        // Rows come from the adapter, so their views and clicks work without layout.
        return list.getAdapter().getView(i, null, list);
    }

    private static int rows(LeaveActivity leave) { return ((ListView) leave.findViewById(R.id.lv_leaves)).getAdapter().getCount(); }

    @Test
    public void leaveAppliedListedAndCancelled() throws Exception {
        LeaveActivity leave = leaveFromAttendance();
        // Both days are still ahead, so the leave has not begun and its delete icon is offered.
        apply(leave, LocalDate.now().plusDays(10), LocalDate.now().plusDays(11), "Family trip");
        until("the applied leave listed", () -> rows(leave) == 1);
        assertTrue(texts(row(leave, 0)).contains("Family trip"));
        row(leave, 0).findViewById(R.id.iv_delete).performClick();
        // Delete only asks; the positive button of the latest dialog confirms the cancellation.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the leave cancelled", () -> rows(leave) == 0);
        assertEquals(View.VISIBLE, leave.findViewById(R.id.tv_no_leaves).getVisibility());
    }

    /** Rules as the code decides them: a second leave over the same days is refused; a leave already begun cannot be cancelled. */
    @Test
    public void overlapRefusedAndBegunLeaveKept() throws Exception {
        LeaveActivity leave = leaveFromAttendance();
        apply(leave, LocalDate.now(), LocalDate.now().plusDays(2), "Unwell");
        until("the leave listed", () -> rows(leave) == 1);
        // Days +1 and +2 overlap the first leave's range, so the apply must be refused.
        apply(leave, LocalDate.now().plusDays(1), LocalDate.now().plusDays(3), "Again");
        until("the refusal", () -> Host.texts(leave).contains("[Leave already applied for these dates.]"));
        Host.idle(500);
        // The refused leave was not added.
        assertEquals(1, rows(leave));
        // The first leave starts today, so it has begun and its delete icon is hidden.
        assertEquals(View.GONE, row(leave, 0).findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void holidaysListedAndCopiedIntoCalendar() throws Exception {
        TakeAttendance screen = attendanceFromHome();
        Shadows.shadowOf(screen).clickMenuItem(R.id.holidays);
        ListHoliday holidays = Robolectric.buildActivity(ListHoliday.class, Host.started(screen, "ListHoliday")).setup().get();
        RecyclerView list = holidays.findViewById(R.id.list_view);
        // The team's holiday list is expected to hold exactly three entries.
        until("the holidays", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        String user = PrefsUtil.fetchPrefString(holidays, "user_info", "user_id");
        // Christmas of the current year, as epoch time from the same day-month-year form.
        long christmas = DateUtil.convertddmmyyyyToEpochTime("25-12-" + Year.now().getValue(), "dd-MM-yyyy");
        EventsHelper events = new EventsHelper(holidays);
        // A found event id is nonzero, which shows the holiday was copied under "General leaves"
        // for this user and team.
        until("the calendar event", () -> CompletableFuture.supplyAsync(() -> events.findEventId(user, companyId, "General leaves", christmas)).join() != 0L);   // the calendar's database is not read on the main thread
    }
}
