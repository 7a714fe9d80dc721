/*
 * Tests the working-time panel on a staff member's Home. Tapping the time row lists the server's
 * offered slots. Picking a slot, or picking Other and using date and time pickers, leads to a
 * confirm dialog and then a registration on PortalServer. Slots are compared as text in the form
 * slot() builds, so expected strings follow the device locale and zone. Offered times are held in
 * seconds and multiplied by 1000 before formatting; registrations are stored in milliseconds.
 */
package com.seltevo.portal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.view.NOCStaffChooseWorkingTimeDialog;
import com.seltevo.portal.view.NOCStaffConfirmWorkingTimeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import portalstub.PortalServer;

public class HomeNocTimeTest extends HomeScreenSupport {

    @Test
    public void listedSlotIsConfirmedRegisteredAndShownAfterAWithdrawnOneIsRefused() {
        // With showOtherNocTime off, the list has no Other item.
        server.showOtherNocTime = false;
        HomeStaffActivity home = openNocHome();
        PortalServer.NocTime withdrawn = server.getNocTimes().get(0), slot = server.getNocTimes().get(1);
        // Both strings are built before the change below, so refused holds the times the list
        // shows even though the server no longer offers them.
        String refused = slot(withdrawn.fromTime * 1000, withdrawn.toTime * 1000);
        String shown = slot(slot.fromTime * 1000, slot.toTime * 1000);
        // Locked on server so the edit does not overlap the stub's request handling.
        synchronized (server) { withdrawn.fromTime += 3600; } // no longer offered, and no free choice allowed
        click(home, R.id.choose_time_layout);
        assertEquals(Arrays.asList(refused, shown), listItems().subList(0, 2));
        assertEquals(4, listItems().size()); // no "Other"
        pick(refused);
        confirm(refused);
        // The server refuses the stale slot: no registration is kept and the time label stays at
        // its prompt.
        waitForDialog("Choose one of the offered working times");
        assertTrue(server.getNocRegistrations().isEmpty());
        assertEquals(app.getString(R.string.time_choose_new_cr), text(home, R.id.txtTime));

        click(home, R.id.choose_time_layout);
        pick(shown);
        confirm(shown);
        waitForDialog(app.getString(R.string.success_time_noc));
        // Registrations are keyed by employee id, and 102 is the logged-in staff account.
        PortalServer.NocRegistration r = server.getNocRegistrations().get(102L);
        // Stored in milliseconds, hence the multiplication of the offered seconds by 1000.
        assertEquals(slot.fromTime * 1000, r.fromTime);
        assertEquals(slot.toTime * 1000, r.toTime);
        assertEquals(shown, text(home, R.id.txtTime));
    }

    @Test
    public void otherTimeIsPickedWithThePickersAndRegistered() {
        HomeStaffActivity home = openNocHome();
        click(home, R.id.choose_time_layout);
        // OTHER_OPTION opens the free chooser dialog instead of going straight to confirmation.
        pick(HomeStaffActivity.OTHER_OPTION);
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose instanceof NOCStaffChooseWorkingTimeDialog);
        // Tomorrow from 09:00 to 17:30. An 08:00 end is tried first; it comes before the start, so
        // it must be refused with a toast while the chooser stays open.
        Calendar from = at(1, 9, 0), to = at(1, 17, 30);
        pickDateTime(choose, R.id.rlFromDate, R.id.rlTimeFrom, from);
        pickDateTime(choose, R.id.rlToDate, R.id.rlTimeTo, at(1, 8, 0));
        choose.findViewById(R.id.btn_confirm).performClick(); // ends before it starts
        assertEquals(app.getString(R.string.valid_from_to_time), ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isShowing());
        pickDateTime(choose, R.id.rlToDate, R.id.rlTimeTo, to);
        choose.findViewById(R.id.btn_confirm).performClick();
        String chosen = slot(from.getTimeInMillis(), to.getTimeInMillis());
        confirm(chosen);
        waitForDialog(app.getString(R.string.success_time_noc));
        PortalServer.NocRegistration r = server.getNocRegistrations().get(102L);
        // Compared through slot() because only the hour and minute were set. The seconds and
        // milliseconds from Calendar.getInstance stay in from and to, and the minute-level text
        // hides them.
        assertEquals(chosen, slot(r.fromTime, r.toTime));
        assertEquals(chosen, text(home, R.id.txtTime));
    }

    private HomeStaffActivity openNocHome() {
        HomeStaffActivity home = openHome("20000002B", "staff123");
        // Ready once the time row is enabled and shows the new-request prompt.
        waitUntil("time panel", () -> home.findViewById(R.id.choose_time_layout).isEnabled()
                && text(home, R.id.txtTime).equals(app.getString(R.string.time_choose_new_cr)));
        return home;
    }

    /** Checks the confirm dialog's question and confirms. */
    private void confirm(String slot) {
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof NOCStaffConfirmWorkingTimeDialog);
        // Splits the slot back into its two ends, which the question embeds as its two arguments.
        String[] times = slot.split(" -- ");
        assertEquals(app.getString(R.string.do_you_want_to_register, times[0], times[1]),
                ((TextView) confirm.findViewById(R.id.txtContent)).getText().toString());
        confirm.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After each row is clicked, the latest dialog is the picker that click opened. updateDate or
     * updateTime sets it, and the positive button applies it.
     */
    private static void pickDateTime(Dialog choose, int dateRow, int timeRow, Calendar c) {
        choose.findViewById(dateRow).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose.findViewById(timeRow).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets only the day, hour and minute; seconds and milliseconds keep the current clock's
     * values.
     */
    private static Calendar at(int daysAhead, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    private static String slot(long from, long to) {
        // For example, 09:00 to 17:30 on the same day gives "09:00 dd/MM -- 17:30 dd/MM" with that
        // day's date.
        SimpleDateFormat f = new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());
        return f.format(from) + " -- " + f.format(to);
    }
}
