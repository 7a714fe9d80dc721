/*
 * Drives the authorization screens against PortalServer as the chief. One test creates, edits and
 * deletes an authorization for a listed staff member, checking both the server's records and the
 * list rows. Another reloads the list while a next page is still loading, and a third walks
 * through the date checks. Helpers turn day offsets from today into the millisecond and dd/MM
 * values the app is expected to send and show. They also force the RecyclerView to lay out its
 * rows so the row views exist.
 */
package com.seltevo.portal.auth;

import static com.seltevo.portal.cr.StaffCRManagementTest.parcelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.activity.auth.EditAuthStaffActivity;
import com.seltevo.portal.activity.auth.ListAuthStaffActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import portalstub.PortalServer;

/** The chief authorizes a stand-in for a period, edits and deletes it. */
public class AuthStaffTest extends PortalTest {

    /**
     * Local midnight of today plus the given days, in epoch milliseconds, which is the value the
     * test expects a picked date to arrive as.
     */
    private static long dayMs(int days) {
        return LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String ddMM(int days) {
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM"));
    }

    /**
     * RecyclerView binds no holders until it is measured and laid out, so a fixed 1080x1920 pass
     * is forced before the row is looked up; a row that is still unbound yields null and a
     * NullPointerException here.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list row of Lucia Brennan (the seed's 20000003C). */
    private static View luciaRow(ListAuthStaffActivity list) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Checks each adapter position in turn, laying the rows out as it goes, and matches the
        // name text exactly.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = row(rv, i);
            if ("Lucia Brennan".equals(((TextView) v.findViewById(R.id.name_text)).getText().toString())) return v;
        }
        throw new AssertionError("no row for Lucia Brennan");
    }

    private ListAuthStaffActivity openList() {
        login("20000001A", "chief123");
        ListAuthStaffActivity list = Robolectric.buildActivity(ListAuthStaffActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Two rows and a visible list mean the first load has arrived and been shown.
        waitUntil("staff rows", () -> rv.getAdapter().getItemCount() == 2 && rv.getVisibility() == View.VISIBLE);
        return list;
    }

    private EditAuthStaffActivity openEdit(ListAuthStaffActivity list) {
        luciaRow(list).performClick();
        // The intent started by the row click passes through parcelled before the edit screen is
        // built from it.
        return Robolectric.buildActivity(EditAuthStaffActivity.class,
                parcelled(waitForNext(list, EditAuthStaffActivity.class))).setup().get();
    }

    /** Picks a date relative to today with the screen's picker (layout = date_from_layout or date_to_layout). */
    private static void pick(EditAuthStaffActivity edit, int layout, int days) {
        click(edit, layout);
        // DatePicker months count from 0, hence the minus one on the next line.
        LocalDate d = LocalDate.now().plusDays(days);
        ((DatePicker) edit.findViewById(R.id.date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(edit, R.id.ok_button);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The three phases all work on the same server record, a.
     */
    @Test
    public void chiefCreatesEditsAndDeletesAuthorization() {
        ListAuthStaffActivity list = openList();
        EditAuthStaffActivity create = openEdit(list);
        // Before any authorization exists, the screen shows the confirm button.
        assertEquals(View.VISIBLE, create.findViewById(R.id.confirm_button).getVisibility());
        pick(create, R.id.date_from_layout, 0);
        pick(create, R.id.date_to_layout, 3);
        click(create, R.id.confirm_button);
        waitUntil("authorization created", () -> server.getAuthorizations().size() == 1);
        PortalServer.AuthRecord a = server.getAuthorizations().get(0);
        assertEquals(101, a.staffID);
        assertEquals(103, a.employeeID);
        // Picked days arrive as local midnight, matching dayMs.
        assertEquals(dayMs(0), a.fromDateTime);
        assertEquals(dayMs(3), a.toDateTime);
        assertEquals(1, a.status);
        waitUntil("edit screen closed", create::isFinishing);
        // After the list reloads, the row shows the period as dd/MM - dd/MM.
        waitUntil("row shows the period", () -> (ddMM(0) + " - " + ddMM(3)).equals(text(luciaRow(list), R.id.date_text)));

        EditAuthStaffActivity edit = openEdit(list);
        // With an authorization present the screen opens in edit mode: confirm is hidden, edit and
        // delete are shown, and the dates are filled in.
        assertEquals(View.GONE, edit.findViewById(R.id.confirm_button).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_delete_layout).getVisibility());
        assertEquals(LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                ((TextView) edit.findViewById(R.id.date_to_text)).getText().toString());
        pick(edit, R.id.date_from_layout, 1);
        pick(edit, R.id.date_to_layout, 5);
        click(edit, R.id.edit_button);
        // a is the server's own record, changed in place, so polling its fields sees the edit.
        waitUntil("authorization edited", () -> a.toDateTime == dayMs(5));
        assertEquals(dayMs(1), a.fromDateTime);
        waitUntil("edit screen closed", edit::isFinishing);
        waitUntil("row shows the new period", () -> (ddMM(1) + " - " + ddMM(5)).equals(text(luciaRow(list), R.id.date_text)));

        EditAuthStaffActivity delete = openEdit(list);
        click(delete, R.id.delete_button);
        AlertDialog confirm = (AlertDialog) waitForDialog(app.getString(R.string.delete_auth_confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting goes through a confirmation and leaves the record on the server with status 2
        // rather than removing it.
        waitUntil("authorization deleted", () -> a.status == 2);
        assertEquals(1, server.getAuthorizations().size());
        waitUntil("row without period", () -> luciaRow(list).findViewById(R.id.date_text).getVisibility() == View.GONE);
    }

    /** A pull while the next page is loading: the reload drops that page's late reply. */
    @Test
    public void pullToRefreshWhileThePageLoads() throws Exception {
        // With one row per page, scrolling past the first row asks for a second page.
        server.pageSize = 1;
        login("20000001A", "chief123");
        ListAuthStaffActivity list = Robolectric.buildActivity(ListAuthStaffActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitUntil("first page", () -> rv.getAdapter().getItemCount() == 1);
        String first = text(row(rv, 0), R.id.name_text);
        // A list 10 pixels high lets a 100-pixel scroll reach the end and trigger the next page.
        rv.layout(0, 0, 1080, 10);
        // untilReplyQueued returns once the page reply is posted but not yet handled, so the pull
        // below lands while that page is loading.
        untilReplyQueued(() -> rv.scrollBy(0, 100));
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        waitUntil("reloaded", () -> !swipe.isRefreshing());
        // There is still one row, and it is the same first row: the reload's result stands and the
        // late page was not appended.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(first, text(row(rv, 0), R.id.name_text));
    }

    /**
     * The checks fire in order: missing start, missing end, end before start, then the server's
     * refusal of a past period.
     */
    @Test
    public void dateChecksStopTheRequest() {
        EditAuthStaffActivity edit = openEdit(openList());
        click(edit, R.id.confirm_button);
        waitForDialog(app.getString(R.string.msg_error_date_from_empty));

        pick(edit, R.id.date_from_layout, 2);
        click(edit, R.id.confirm_button);
        waitForDialog(app.getString(R.string.msg_error_to_date_empty));

        pick(edit, R.id.date_to_layout, 1);
        click(edit, R.id.confirm_button);
        waitForDialog(app.getString(R.string.msg_error_date_time));

        // The app lets past dates through; the server refuses a period that has already ended.
        pick(edit, R.id.date_from_layout, -10);
        pick(edit, R.id.date_to_layout, -5);
        click(edit, R.id.confirm_button);
        waitForDialog("End date is in the past");
        // The refused request creates no record and leaves the screen open.
        assertTrue(server.getAuthorizations().isEmpty());
        assertFalse(edit.isFinishing());
    }
}
