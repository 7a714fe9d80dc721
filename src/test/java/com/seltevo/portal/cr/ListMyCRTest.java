/*
 * Tests paging and pull-to-refresh on the list of one's own requests. With the server's page size
 * set to 3 and four seeded records, the first load shows records 4, 3 and 2. Scrolling the list's
 * scroll view to the end fetches record 1 as the second page. A pull then reloads from the first
 * page, and a page reply that arrives after a pull must not be appended.
 */
package com.seltevo.portal.cr;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.cr.ListMyCRActivity;
import com.seltevo.portal.view.ObservableScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class ListMyCRTest extends CRTestBase {

    /** Scrolls the list's scroll view to its end, as a user reaching the last row does. */
    private static void scrollToEnd(ListMyCRActivity a) {
        ObservableScrollView sv = a.findViewById(R.id.scroll_view);
        // Measures the scroll view at exactly 1080×100 so its content is taller than the view and
        // can scroll.
        sv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        sv.layout(0, 0, 1080, 100);
        // Resetting to the top first makes the next call a real change of position. The large
        // offset reaches the bottom whatever the content height.
        sv.scrollTo(0, 0);
        sv.scrollTo(0, 100000);
    }

    @Test
    public void pagesLoadOnScrollAndPullToRefreshReloads() throws Exception {
        // Four records with a page size of 3 give a first page of 3 and a second page of 1.
        server.pageSize = 3;
        LocalDate d = LocalDate.now().plusDays(2);
        addCR(1, 7, 1, 0, d, "oldest");
        addCR(2, 6, 0, 2, d, "deleted");
        addCR(3, 5, 0, 3, d, "rejected");
        addCR(4, 5, 0, 1, d.plusDays(1), "approved");
        login("20000002B", "staff123");
        ListMyCRActivity list = Robolectric.buildActivity(ListMyCRActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitUntil("first page", () -> rv.getAdapter().getItemCount() == 3);
        // Record 4, approved and one day later, is the first row, followed by the rejected and
        // deleted records.
        assertEquals(day(d.plusDays(1)), rowText(rv, 0, R.id.date_text));
        assertEquals("Late arrival", rowText(rv, 0, R.id.type_text));
        assertEquals(app.getString(R.string.approved), rowText(rv, 0, R.id.status_text));
        assertEquals(app.getString(R.string.rejected), rowText(rv, 1, R.id.status_text));
        assertEquals(app.getString(R.string.deleted), rowText(rv, 2, R.id.status_text));

        scrollToEnd(list);
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 4);
        assertEquals("Leave of absence", rowText(rv, 3, R.id.type_text));
        assertEquals(app.getString(R.string.pending), rowText(rv, 3, R.id.status_text));

        addCR(5, 6, 0, 0, d, "new one");
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_layout);
        pullToRefresh(swipe);
        // After a fifth record is added, the reload starts again from the first page: records 5, 4
        // and 3, with the new "Early leave" on top.
        waitUntil("reloaded first page", () -> rv.getAdapter().getItemCount() == 3 && !swipe.isRefreshing());
        assertEquals("Early leave", rowText(rv, 0, R.id.type_text));
        assertEquals(app.getString(R.string.pending), rowText(rv, 0, R.id.status_text));
        assertEquals(app.getString(R.string.approved), rowText(rv, 1, R.id.status_text));

        // A pull while the second page is still loading: that page's late reply is dropped.
        untilReplyQueued(() -> scrollToEnd(list));
        pullToRefresh(swipe);
        waitUntil("reloaded", () -> !swipe.isRefreshing());
        // The count stays at 3 because the second-page reply queued before the pull is not
        // appended.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Early leave", rowText(rv, 0, R.id.type_text));
    }
}
