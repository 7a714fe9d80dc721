/*
 * Tests the chief's side of requests: approving, rejecting with a reason, access to the staff
 * list, and paging. Requests and authorizations are created by posting JSON straight to the
 * server's API with a bearer token, so the app's screens are used only for the chief. The tests
 * keep the server's records and read their status directly while waiting on the screens. Intents
 * passed between screens go through parcelled so their extras are marshalled as on a device.
 */
package com.seltevo.portal.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.activity.cr.DetailStaffCRActivity;
import com.seltevo.portal.activity.cr.ListStaffCRActivity;
import com.seltevo.portal.activity.cr.ReasonRejectCRActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portalstub.PortalServer;

/** The chief (or an authorized stand-in) approves and rejects the staff's requests. */
public class StaffCRManagementTest extends PortalTest {

    /** Calls the stand-in's API as the app does; returns the reply body. */
    private static String api(String path, String token, String json) throws IOException {
        // Posts JSON to the API and adds a bearer header only when a token is given. Any reply
        // other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v1/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String token(String dni, String password) throws IOException {
        // Pulls the word-character token out of the login reply; the test fails if the reply has
        // no token.
        Matcher m = Pattern.compile("\"token\":\"(\\w+)\"")
                .matcher(api("public/login", null, "{\"dni\":\"" + dni + "\",\"password\":\"" + password + "\"}"));
        assertTrue(m.find());
        return m.group(1);
    }

    private static long dayStart(int days) {
        // Seconds since the epoch of local midnight a number of days ahead; dayStart(0) is today's
        // midnight.
        return LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Tomas files late-arrival requests for the coming days, 09:00-10:00 (seconds, as the app sends them). */
    private static PortalServer.CRRecord tomasRequests(int count) throws IOException {
        String token = token("20000002B", "staff123");
        for (int i = 1; i <= count; i++) {
            // For example, with i = 1 the start is tomorrow's midnight plus 32400 seconds (09:00),
            // and the end is one hour later.
            long from = dayStart(i) + 9 * 3600;
            api("auth/cr/create", token,
                    "{\"crTypeID\":5,\"fromDateTime\":" + from + ",\"toDateTime\":" + (from + 3600) + ",\"reason\":\"Doctor\"}");
        }
        // Returns the server's first stored record, which is the only one when count is 1.
        return server.getCRs().get(0);
    }

    /** The intent as another activity receives it: marshalled through a Parcel, as on a device. */
    public static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds the parcel before reading, since writing left the position at the end.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Sets the class loader so the app's Parcelable extras can be read back from the copy.
        copy.setExtrasClassLoader(PortalTest.class.getClassLoader());
        return copy;
    }

    private static View row(RecyclerView rv, int position) {
        // Measures and lays out at 1080×1920 so the view holder at position exists before it is
        // fetched.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private ListStaffCRActivity openList(int rows) {
        ListStaffCRActivity list = Robolectric.buildActivity(ListStaffCRActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Waits for both the row count and a visible list.
        waitUntil(rows + " rows", () -> rv.getAdapter().getItemCount() == rows && rv.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Opens the first row's detail the way a tap on it does. */
    private DetailStaffCRActivity openDetail(ListStaffCRActivity list) {
        row(list.findViewById(R.id.recycler_view), 0).performClick();
        Intent next = parcelled(waitForNext(list, DetailStaffCRActivity.class));
        return Robolectric.buildActivity(DetailStaffCRActivity.class, next).setup().get();
    }

    @Test
    public void chiefApprovesRequestAndListFollows() throws IOException {
        PortalServer.CRRecord cr = tomasRequests(1);
        login("20000001A", "chief123");
        ListStaffCRActivity list = openList(1);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        assertEquals("Tomas Okafor", text(row(rv, 0), R.id.name_text));
        assertEquals(app.getString(R.string.pending), text(row(rv, 0), R.id.status_text));

        DetailStaffCRActivity detail = openDetail(list);
        View actions = detail.findViewById(R.id.action_layout);
        assertEquals(View.VISIBLE, actions.getVisibility());
        click(detail, R.id.approve_button);

        // cr is the server's own record, so the test polls its status until it becomes 1
        // (approved).
        waitUntil("approved on the server", () -> cr.status == 1);
        waitUntil("actions hidden", () -> actions.getVisibility() == View.GONE);
        assertEquals(101, cr.confirmedBy);
        assertEquals(app.getString(R.string.approve_cr_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.approved),
                text(row(detail.findViewById(R.id.recycler_view), 8), R.id.content_text));
        waitUntil("list row approved", () -> app.getString(R.string.approved).equals(text(row(rv, 0), R.id.status_text)));
    }

    @Test
    public void chiefRejectsOnlyWithReason() throws IOException {
        PortalServer.CRRecord cr = tomasRequests(1);
        login("20000001A", "chief123");
        ListStaffCRActivity list = openList(1);
        DetailStaffCRActivity detail = openDetail(list);
        click(detail, R.id.reject_button);
        ReasonRejectCRActivity reason = Robolectric.buildActivity(ReasonRejectCRActivity.class,
                parcelled(waitForNext(detail, ReasonRejectCRActivity.class))).setup().get();

        // A reason of only spaces is refused, and the request stays pending.
        type(reason, R.id.reason_text, "   ");
        click(reason, R.id.confirm_button);
        waitForDialog(app.getString(R.string.msg_error_reject_reason_empty));
        assertEquals(0, cr.status);

        type(reason, R.id.reason_text, "  No cover that morning ");
        click(reason, R.id.confirm_button);
        waitUntil("rejected on the server", () -> cr.status == 3);
        // The stored reason has its surrounding spaces trimmed.
        assertEquals("No cover that morning", cr.rejectReason);
        waitUntil("reason screen closed", reason::isFinishing);

        RecyclerView detailRows = detail.findViewById(R.id.recycler_view);
        // After the rejection the detail screen grows to ten rows, with the reason in the last row
        // and the actions hidden.
        waitUntil("detail shows the reason", () -> detailRows.getAdapter().getItemCount() == 10);
        assertEquals("No cover that morning", text(row(detailRows, 9), R.id.content_text));
        assertEquals(View.GONE, detail.findViewById(R.id.action_layout).getVisibility());
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        assertEquals(app.getString(R.string.rejected), text(row(rv, 0), R.id.status_text));
    }

    @Test
    public void onlyAnAuthorizedStandInSeesTheStaffRequests() throws IOException {
        tomasRequests(1);
        login("20000003C", "staff456");
        ListStaffCRActivity before = Robolectric.buildActivity(ListStaffCRActivity.class).setup().get();
        TextView empty = before.findViewById(R.id.empty_text);
        // Before authorization the server refuses this login, and its message appears in the empty
        // text.
        waitUntil("server refusal", () -> empty.getVisibility() == View.VISIBLE
                && empty.getText().toString().contains("not a chief or an authorized stand-in"));

        // The chief grants an authorization running from today's midnight to midnight two days
        // ahead. A fresh list for the same login then shows the request.
        api("auth/employee/authorization", token("20000001A", "chief123"),
                "{\"employeeID\":103,\"fromDateTime\":" + dayStart(0) + ",\"toDateTime\":" + dayStart(2) + "}");
        ListStaffCRActivity list = openList(1);
        assertEquals("Tomas Okafor", text(row(list.findViewById(R.id.recycler_view), 0), R.id.name_text));
    }

    private static void scrollToEnd(ScrollView scroll) {
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 100);
        scroll.scrollTo(0, 0);
        // Scrolls to the child's full height to reach the bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Three requests with a page size of 2 give pages of 2 and 1.
        server.pageSize = 2;
        tomasRequests(3);
        login("20000001A", "chief123");
        ListStaffCRActivity list = openList(2);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        ScrollView scroll = list.findViewById(R.id.scroll_view);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_layout);
        // Pulled while the next page is loading: the reload drops that page's late reply.
        untilReplyQueued(() -> scrollToEnd(scroll));
        pullToRefresh(swipe);
        waitUntil("reloaded", () -> !swipe.isRefreshing());
        // Still 2 rows after the reload, showing the late reply for page two was not appended.
        assertEquals(2, rv.getAdapter().getItemCount());
        scrollToEnd(scroll);
        waitUntil("third row", () -> rv.getAdapter().getItemCount() == 3);
        Set<String> dates = new HashSet<>();
        // Each request falls on a different day, so three distinct dates show that no row was
        // repeated across pages.
        for (int i = 0; i < 3; i++) dates.add(text(row(rv, i), R.id.date_text));
        assertEquals(3, dates.size());
    }
}
