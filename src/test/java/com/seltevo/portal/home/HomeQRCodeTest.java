/*
 * Checks the QR code Home draws for the selected request type by decoding the image back into its
 * pipe-separated fields, with the finish time at index 5. The first test uses a 5 s code life and
 * waits for a later finish time, showing a refresh before expiry; then it switches type. The
 * second covers a type without an approved request, which shows a reason until one is added on the
 * server. The third checks that pausing stops the refresh and restores brightness, and that
 * resuming brings a fresh code.
 */
package com.seltevo.portal.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import portalstub.PortalServer;

public class HomeQRCodeTest extends HomeScreenSupport {

    @Test
    public void showsServerCheckInCodeRefreshedBeforeItExpiresAndSwitchesType() {
        server.checkinTimeoutSeconds = 5; // codes live 5 s; the app refreshes 2 s before that
        HomeStaffActivity home = openHome("20000002B", "staff123");
        assertEquals("Check in", text(home, R.id.request_type_text));
        assertEquals(View.GONE, home.findViewById(R.id.error_text).getVisibility());
        String[] first = qrPayload(home);
        // crID 0, employee 102 and type 1 (check-in).
        assertArrayEquals(new String[]{"0", "102", "1"}, Arrays.copyOf(first, 3));
        // Field 5 is compared as a string; millisecond timestamps of equal length sort the same as
        // text and as numbers.
        waitUntil("the timer's next code", () -> field(home, 5) != null && field(home, 5).compareTo(first[5]) > 0);
        // The refresh must arrive while the first code is still valid, that is, before its finish
        // time.
        assertTrue("first code expired before its refresh", System.currentTimeMillis() < Long.parseLong(first[5]));

        click(home, R.id.type_layout);
        assertEquals(Arrays.asList("Check in", "Check out", "Break time", "Go out", "Late arrival",
                "Early leave", "Working on a day off"), listItems());
        pick("Check out");
        // The type field, at index 2, turning to 2 marks the check-out code.
        waitUntil("check-out code", () -> "2".equals(field(home, 2)));
        assertEquals("Check out", text(home, R.id.request_type_text));
    }

    @Test
    public void typeWithoutApprovedRequestShowsReasonInsteadOfCode() {
        HomeStaffActivity home = openHome("20000003C", "staff456");
        click(home, R.id.type_layout);
        // This account's list includes the off-site type but not leave of absence.
        assertTrue(listItems().contains("Working off site"));
        assertFalse(listItems().contains("Leave of absence"));
        pick("Working off site");
        waitUntil("reason", () -> home.findViewById(R.id.error_text).isShown());
        assertEquals(app.getString(R.string.msg_error_not_exist_cr_type), text(home, R.id.error_text));
        assertNull(qrBitmap(home));

        PortalServer.CRRecord cr = new PortalServer.CRRecord(); // approved, running now
        long now = System.currentTimeMillis();
        // crID 900 and type 10 must appear as fields 0 and 2 of the new code.
        cr.crID = 900; cr.crTypeID = 10; cr.requester = 103; cr.officeID = 1; cr.status = 1;
        cr.fromDateTime = now - 3_600_000; cr.toDateTime = now + 3_600_000; cr.createDateTime = now;
        synchronized (server) { server.getCRs().add(cr); }
        click(home, R.id.type_layout);
        pick("Working off site");
        waitUntil("code of the approved request", () -> qrBitmap(home) != null);
        assertEquals(View.GONE, home.findViewById(R.id.error_text).getVisibility());
        assertArrayEquals(new String[]{"900", "103", "10"}, Arrays.copyOf(qrPayload(home), 3));
    }

    @Test
    public void noRefreshWhileInTheBackgroundAndAFreshCodeOnReturn() {
        server.checkinTimeoutSeconds = 3; // a refresh every second
        // A user brightness of 200 out of 255, which pausing must restore to the window as
        // 200/255f, about 0.784.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        ActivityController<HomeStaffActivity> c = Robolectric.buildActivity(HomeStaffActivity.class, login("20000002B", "staff123")).setup();
        HomeStaffActivity home = c.get();
        waitUntil("QR code", () -> qrPayload(home) != null);
        c.pause();
        assertEquals("user's brightness restored", 200 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);
        sleep(500); // a reply already on its way lands
        String shown = field(home, 5);
        // 2.5 s covers at least two of the one-second refresh periods, so a timer still running
        // would change the finish time.
        sleep(2500);
        assertEquals("no refresh in the background", shown, field(home, 5));
        c.resume();
        waitUntil("a fresh code on return", () -> field(home, 5).compareTo(shown) > 0);
    }

    private static void sleep(long ms) {
        // Waits in real time by polling waitUntil against a deadline.
        long end = System.currentTimeMillis() + ms;
        waitUntil(ms + " ms", () -> System.currentTimeMillis() > end);
    }

    private static String field(HomeStaffActivity home, int i) {
        // Null when no code is shown or it cannot be decoded.
        String[] payload = qrPayload(home);
        return payload == null ? null : payload[i];
    }
}
