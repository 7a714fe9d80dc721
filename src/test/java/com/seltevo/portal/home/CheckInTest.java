/*
 * Tests the security guard's scanner screen under Robolectric against the PortalServer stub. Each
 * test logs in through the splash screen and passes QR results straight to handleResult instead of
 * using the camera. It then checks the request the server records, the labels shown and the sound
 * played. Valid codes come from the server itself: the test logs in as a staff account and
 * requests a check-in QR. Timed behaviour, such as camera auto-off and player release, is driven
 * by idling the main looper for set durations.
 */
package com.seltevo.portal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.CheckInActivity;
import com.seltevo.portal.activity.home.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import portalstub.PortalServer;

public class CheckInTest extends PortalTest {
    /**
     * Shadows of each MediaPlayer the app creates during a test, filled by the create listener set
     * in sounds() and searched by assertPlayed.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        for (int raw : new int[]{R.raw.success, R.raw.fail}) {
            // Registers each sound's android.resource URI with a 500 ms duration and no
            // preparation delay. The shadow player needs media info for a data source before it
            // can play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void scannedStaffCodeChecksInAndGreets() throws Exception {
        CheckInActivity a = startAsSecurity();
        // Goes straight to handleResult, bypassing the camera. The server call and label updates
        // come later, hence the waitUntil.
        a.handleResult(new Result(staffCode(), null, null, BarcodeFormat.QR_CODE));
        waitUntil("staff shown", () -> "Tomas Okafor".equals(text(a, R.id.name_text)));

        assertEquals(1, server.getCRs().size());
        PortalServer.CRRecord cr = server.getCRs().get(0);
        // 102 is the requester the server records for the 20000002B staff login used in staffCode.
        assertEquals(102, cr.requester);
        // Type 1 matches the {"crTypeID":1} code that staffCode requests from the server.
        assertEquals(1, cr.crTypeID);
        assertTrue(cr.attendance && cr.actualFromDateTime > 0);
        assertEquals(app.getString(R.string.dni_number, "20000002B"), text(a, R.id.dni_text));
        assertEquals("Check in", text(a, R.id.cr_type_text));
        assertEquals(DateFormat.format("HH:mm:ss", cr.actualFromDateTime).toString(), text(a, R.id.time_check_in_text));
        // greeting() works out the expected title from the recorded check-in time, so the assert
        // holds at any time of day.
        assertEquals(app.getString(greeting(cr.actualFromDateTime)), text(a, R.id.title_text));
        assertPlayed(R.raw.success);
        // One second covers the 500 ms sound registered in sounds(). After that, every player must
        // have reached END, which means it was released after playing.
        idle(Duration.ofSeconds(1));
        for (ShadowMediaPlayer p : players) assertEquals("released once played", ShadowMediaPlayer.State.END, p.getState());
    }

    @Test
    public void badOrExpiredCodesShowError() throws Exception {
        CheckInActivity a = startAsSecurity();
        String invalid = app.getString(R.string.msg_error_qr_code_invalid_format);
        // Three bad inputs: text that is not Base64, a payload with only four fields, and one
        // whose third field is not a number. Each must show the invalid-format dialog.
        scanAndDismiss(a, "%%% not base64 %%%", invalid);
        scanAndDismiss(a, base64("0|102|1|" + System.currentTimeMillis()), invalid);
        scanAndDismiss(a, base64("0|102|x|1|2|3"), invalid);
        // Any player with the fail URI still in STARTED satisfies this, so one check covers all
        // three scans.
        assertPlayed(R.raw.fail);

        server.checkinTimeoutSeconds = -5; // the server issues a code that is already expired
        Dialog d = scanAndDismiss(a, staffCode(), "QR code expired");
        // The expired dialog's title ends with the request type name in capitals.
        assertTrue(((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()
                .endsWith(": CHECK IN"));
        // An expired code records no request and leaves the name label at its placeholder.
        assertTrue(server.getCRs().isEmpty());
        assertEquals(app.getString(R.string.staff_name), text(a, R.id.name_text));
    }

    @Test
    public void switchAndIdleTurnTheCameraOff() {
        CheckInActivity a = startAsSecurity();
        View off = a.findViewById(R.id.off_camera_text);
        assertEquals(View.GONE, off.getVisibility());
        // Turning the camera off asks for confirmation first. button1 is the positive button, and
        // the looper is drained so the view change is applied.
        click(a, R.id.switch_button);
        Dialog confirm = waitForDialog(app.getString(R.string.off_scan_confirm));
        confirm.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, off.getVisibility());
        click(a, R.id.switch_button); // on again at once, without asking
        assertEquals(View.GONE, off.getVisibility());

        // 50 s, then a scan, then another 50 s is 100 s in total but only 50 s since the scan, so
        // the camera must still be on. This proves a scan restarts the count. The extra 11 s make
        // 61 s since the scan and turn the camera off.
        idle(Duration.ofSeconds(50));
        scanAndDismiss(a, "bad", app.getString(R.string.msg_error_qr_code_invalid_format)); // activity restarts the count
        idle(Duration.ofSeconds(50));
        assertEquals("still on 50 s after the last scan", View.GONE, off.getVisibility());
        idle(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, off.getVisibility());
        // Turning the camera off for idleness also resets the staff panel to its placeholder name.
        assertEquals(app.getString(R.string.staff_name), text(a, R.id.name_text));
    }

    @Test
    public void pausingFreesTheCameraAndResumingOpensItAgain() throws Exception {
        // Built step by step rather than through startAsSecurity, because pausing and resuming
        // need the ActivityController.
        pref.saveUserContentFile("1-SEC0001-guard123");
        Intent intent = waitForNext(Robolectric.buildActivity(SplashActivity.class).setup().get(), CheckInActivity.class);
        ActivityController<CheckInActivity> c = Robolectric.buildActivity(CheckInActivity.class, intent).setup();
        // The scanner keeps its camera in the private field mCameraWrapper, which is read by
        // reflection to see whether a camera is open.
        Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
        wrapper.setAccessible(true);
        ViewGroup frame = c.get().findViewById(R.id.content_frame);
        // Takes the last child of content_frame as the scanner view.
        BarcodeScannerView scanner = (BarcodeScannerView) frame.getChildAt(frame.getChildCount() - 1);
        waitUntil("camera open", () -> get(wrapper, scanner) != null);
        Camera camera = ((CameraWrapper) get(wrapper, scanner)).mCamera;
        c.pause();
        // Pausing must release the camera opened above; after resume, the wrapper must be set
        // again.
        assertTrue(shadowOf(camera).isReleased());
        c.resume();
        waitUntil("camera open again", () -> get(wrapper, scanner) != null);
    }

    // ---------------------------------------------------------------- helpers

    private static Object get(Field f, Object o) {
        // Turns the checked reflection exception into an unchecked one, so get can be called
        // inside the lambdas passed to waitUntil.
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs the approved security account in the way SplashActivity does and opens the scanner. */
    private CheckInActivity startAsSecurity() {
        // Saves the login that the splash screen reads. waitForNext gives the intent the splash
        // starts for CheckInActivity, and the scanner is built from that intent.
        pref.saveUserContentFile("1-SEC0001-guard123");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(CheckInActivity.class, waitForNext(splash, CheckInActivity.class)).setup().get();
    }

    /** The code Tomas's Home shows for CHECK_IN, as the server issues it. */
    private String staffCode() throws Exception {
        // Logs in as the staff account to get a token, then uses it to request a check-in
        // (crTypeID 1) QR.
        String token = call("api/v1/public/login", null, "{\"dni\":\"20000002B\",\"password\":\"staff123\"}").getString("token");
        return call("api/v1/auth/cr/qr", token, "{\"crTypeID\":1}").getString("qr");
    }

    private JSONObject call(String path, String token, String json) throws Exception {
        // Posts JSON to the stub server, adding a bearer header only when a token is given.
        Request.Builder b = new Request.Builder().url(server.baseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) b.header("Authorization", "Bearer " + token);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            String body = r.body().string();
            // The body is the assert message, so a reply other than 200 shows what the server
            // said.
            assertEquals(body, 200, r.code());
            return new JSONObject(body);
        }
    }

    private static Dialog scanAndDismiss(CheckInActivity a, String text, String message) {
        a.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        Dialog d = waitForDialog(message);
        // Taps the positive button and drains the looper so the activity is ready for the next
        // scan.
        d.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private static String base64(String s) {
        // NO_WRAP leaves line breaks out of the encoded text.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String text(CheckInActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The seed office's hours: 08:30, 12:45-14:00, 18:30. */
    private static int greeting(long ms) {
        // Uses the device zone and drops the nanoseconds. For example, 08:30:00.400 becomes
        // 08:30:00 and still counts as morning; without the truncation it would fall after 08:30.
        LocalTime t = java.time.Instant.ofEpochMilli(ms).atZone(java.time.ZoneId.systemDefault()).toLocalTime().withNano(0);
        // Each boundary is inclusive: up to 08:30:00 is morning, 12:45:00 to 14:00:00 is
        // afternoon, 18:30:00 onward is goodbye, and anything else is hello (10:00 gives hello).
        if (!t.isAfter(LocalTime.of(8, 30))) return R.string.good_morning;
        if (!t.isBefore(LocalTime.of(12, 45)) && !t.isAfter(LocalTime.of(14, 0))) return R.string.good_afternoon;
        if (!t.isBefore(LocalTime.of(18, 30))) return R.string.goodbye;
        return R.string.hello;
    }

    private void assertPlayed(int raw) {
        boolean played = false;
        for (ShadowMediaPlayer p : players) {
            // Only a player that holds this resource as its data source and is still in STARTED
            // counts. A finished or released player does not, so this must run before the looper
            // moves past the sound.
            played |= p.getDataSource().equals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw))
                    && p.getState() == ShadowMediaPlayer.State.STARTED;
        }
        assertTrue("sound " + app.getResources().getResourceEntryName(raw) + " played", played);
    }
}
