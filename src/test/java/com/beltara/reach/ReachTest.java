/*
 * Opens AttendanceDetails directly with the extras that a group info row's attendance icon passes.
 * It raises a flag on a member's checked-in day and removes it through the flag row's delete
 * dialog, checking both the server's flag list and the on-screen list. The admin signs in, and a
 * member of the same team checks in with their own token, so the day has an attendance record to
 * flag.
 */
package com.beltara.reach;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.Host;
import com.beltara.R;
import com.beltara.activities.AttendanceDetails;
import com.beltara.utils.DateUtil;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Screens reached only through one caller, opened the way that caller opens them. */
@RunWith(RobolectricTestRunner.class)
public class ReachTest {

    /**
     * A local wait of 15 s for this test.
     */
    private static void until(String what, BooleanSupplier ok) throws InterruptedException {
        Host.until(what, ok, java.time.Duration.ofSeconds(15));
    }

    /** FlaggedUserDelete: a member's day opened as the group info row's attendance icon opens it; the flag raised there is removed through its delete icon. */
    @Test
    public void flagRaisedOnAMembersDayIsRemovedThroughItsDeleteDialog() throws Exception {
        Host.pointAtStandIns();
        String companyId = Host.signIn(Host.newMobile());
        JsonObject member = Host.signInToTeam(Host.newMobile(), companyId);
        String memberId = member.getAsJsonObject("data").get("UserId").getAsString();
        // The check-in is posted as the member with a fixed latLong and place and with empty image
        // and office, so the day exists before the screen loads it.
        Host.call("/attendance/checkin?companyId=" + companyId, member.get("accessToken").getAsString(),
                "{\"latLong\":\"12.9716,77.5946\",\"geoLocation\":\"MG Road\",\"imageUrl\":\"\",\"officeAddress\":\"\"}");
        // The body that the later poll sends to read this member's day; groupId "g" matches the
        // screen's extra.
        String day = "{\"activityDate\":\"" + DateUtil.getAttendanceDate() + "\",\"userId\":\"" + memberId + "\",\"groupId\":\"g\"}";

        AttendanceDetails details = Robolectric.buildActivity(AttendanceDetails.class, new Intent(RuntimeEnvironment.getApplication(), AttendanceDetails.class)
                .putExtra("selectedDate", DateUtil.getAttendanceDate()).putExtra("userId", memberId).putExtra("groupId", "g")
                .putExtra("userName", "Member").putExtra("delete", "delete")).setup().get();
        // The options menu fills after the day loads, so the test waits for the flag item before
        // clicking it.
        until("the flag action", () -> Shadows.shadowOf(details).getOptionsMenu().findItem(R.id.flag_attendance) != null);
        Shadows.shadowOf(details).clickMenuItem(R.id.flag_attendance);
        // Found by its radio group, which tells the flag dialog apart from the later confirm
        // dialog, found by its cancel view.
        Dialog flag = Host.dialogWith(R.id.flag_radioGroup, Duration.ofSeconds(5));
        ((RadioButton) flag.findViewById(R.id.flag_radio1)).setChecked(true);
        // The flag dialog's submit view has the id delete, the same id as the confirm dialog's
        // button.
        flag.findViewById(R.id.delete).performClick();
        RecyclerView flags = details.findViewById(R.id.rv_flags);
        until("the flag listed", () -> flags.findViewHolderForAdapterPosition(0) != null);
        String token = Host.session("accessToken");

        // Each listed flag has its own delete icon; the one on row 0 opens the confirm dialog.
        flags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_flag).performClick();
        Dialog confirm = Host.dialogWith(R.id.cancel, Duration.ofSeconds(5));
        confirm.findViewById(R.id.delete).performClick();
        // A failed call counts as not yet, so the poll retries until flagDetails is empty or 15 s
        // pass.
        until("the flag removed", () -> {
            try { return Host.call("/attendance/activity/list?companyId=" + companyId, token, day).getAsJsonArray("flagDetails").size() == 0; }
            catch (Exception e) { return false; }
        });
        // The on-screen list must also empty, not just the server's record.
        until("the list emptied", () -> flags.getAdapter().getItemCount() == 0);
        assertEquals(0, flags.getAdapter().getItemCount());
    }
}
