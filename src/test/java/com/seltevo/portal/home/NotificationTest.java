/*
 * Drives FirebaseCloudMsgService with a hand-built RemoteMessage and reads back the notification
 * that Robolectric's NotificationManager shadow recorded. It then follows the notification's
 * content intent through SplashActivity to HomeStaffActivity and on to DetailMyCRActivity. receive
 * and tap are the shared path: receive clears earlier notifications so exactly one can be
 * asserted, and tap checks that the request id extra survives the Splash hop. Requests are seeded
 * straight into the stub server's list by addCR, and tests that tap log in first so Splash's auto
 * login succeeds.
 */
package com.seltevo.portal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.activity.cr.DetailMyCRActivity;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.activity.home.SplashActivity;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.services.FirebaseCloudMsgService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import portalstub.PortalServer;

/** A pushed message becomes a notification whose tap opens the request's detail. */
public class NotificationTest extends PortalTest {

    /**
     * Looked up on each call from the application context; its Robolectric shadow keeps the posted
     * notifications and channels that the assertions read.
     */
    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /** Hands the message to the service as Firebase does and returns the one notification posted. */
    private Notification receive(String crId) {
        // Clearing first means the size check below counts only what this message posted, even
        // when a test calls receive twice.
        manager().cancelAll();
        Map<String, String> data = new HashMap<>();
        data.put("subject", "Request updated");
        // The content carries HTML tags; the first test expects the notification text with the
        // tags removed.
        data.put("content", "Your <b>late arrival</b> was approved");
        // A null id leaves the data key out entirely rather than mapping it to null, giving a
        // message with no request attached.
        if (crId != null) data.put("data", crId);
        // Builds and creates the service, then calls the messaging callback directly with a
        // RemoteMessage made from the data map alone.
        Robolectric.buildService(FirebaseCloudMsgService.class).create().get().onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager()).getAllNotifications();
        // Exactly one notification must be posted per message; none or two fails here.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** Taps the notification: SplashActivity from its content intent, auto login, home. */
    private HomeStaffActivity tap(Notification n) {
        // The PendingIntent's shadow exposes the Intent it was built from, so the tap is simulated
        // by launching that intent rather than by sending the PendingIntent.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        Intent home = waitForNext(splash, HomeStaffActivity.class);
        // The CR id extra must pass unchanged from the tapped intent to the home intent; when both
        // are null the equality still holds.
        assertEquals(tapped.getStringExtra(FirebaseCloudMsgService.CR_ID_EXTRA), home.getStringExtra(FirebaseCloudMsgService.CR_ID_EXTRA));
        return Robolectric.buildActivity(HomeStaffActivity.class, home).setup().get();
    }

    /**
     * Seeds a change request directly into the stub server's list and returns its id, 5000 plus
     * the requester id, e.g. requester 102 gives 5102.
     */
    private long addCR(long requester, String reason) {
        PortalServer.CRRecord cr = new PortalServer.CRRecord();
        // The request starts one day (86,400,000 ms) from now and lasts one hour (3,600,000 ms).
        long day = System.currentTimeMillis() + 86_400_000L;
        cr.crID = 5000 + requester; cr.crTypeID = 5; cr.requester = requester; cr.officeID = 1;
        cr.fromDateTime = day; cr.toDateTime = day + 3_600_000L; cr.createDateTime = System.currentTimeMillis();
        cr.reason = reason;
        server.getCRs().add(cr);
        return cr.crID;
    }

    /**
     * Depth-first search of the view tree for a shown TextView whose text equals the string
     * exactly; isShown also requires every ancestor to be visible, so hidden labels do not count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void tappingTheNotificationOpensTheRequestDetail() {
        // Requester 102 is the employee logged in below, so the request belongs to the user who
        // taps.
        long crId = addCR(102, "Dentist appointment");
        login("20000002B", "staff123");

        Notification n = receive(String.valueOf(crId));
        // The notification must be posted on the HR_PORTAL channel, and that channel must be
        // registered with the manager.
        assertEquals("HR_PORTAL", n.getChannelId());
        assertNotNull(manager().getNotificationChannel("HR_PORTAL"));
        assertEquals("Request updated", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Only the plain words of the content remain; the bold tags are stripped.
        assertEquals("Your late arrival was approved", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        HomeStaffActivity home = tap(n);
        // Home, given the CR id by tap, starts the detail screen itself; the request arrives as a
        // Parcelable under CR_KEY.
        Intent detail = waitForNext(home, DetailMyCRActivity.class);
        CR cr = detail.getParcelableExtra("CR_KEY");
        assertEquals(crId, cr.getCrID());
        DetailMyCRActivity activity = Robolectric.buildActivity(DetailMyCRActivity.class, detail).setup().get();
        View root = activity.getWindow().getDecorView();
        // Both the type label and the reason from the seeded request must be visible on the detail
        // screen.
        assertTrue(shows(root, "Late arrival"));
        assertTrue(shows(root, "Dentist appointment"));
    }

    @Test
    public void homeAlreadyOpenShowsTheRequestOfANewNotification() {
        long crId = addCR(102, "Dentist appointment");
        login("20000002B", "staff123");
        // Home is first opened from a notification with no CR id, so the later new intent is the
        // only source of the detail start.
        HomeStaffActivity home = tap(receive(null));
        // Calls onNewIntent on the same instance, so home must read the CR id from the new intent
        // and not only from the one it was created with.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                new Intent(home, HomeStaffActivity.class).putExtra(FirebaseCloudMsgService.CR_ID_EXTRA, String.valueOf(crId)));
        CR cr = waitForNext(home, DetailMyCRActivity.class).getParcelableExtra("CR_KEY");
        assertEquals(crId, cr.getCrID());
    }

    @Test
    public void messageWithoutContentIsPostedWithItsSubject() {
        // Built by hand rather than through receive: no content key, no CR id, no login and no
        // cancelAll beforehand.
        Map<String, String> data = new HashMap<>();
        data.put("subject", "Request updated");
        Robolectric.buildService(FirebaseCloudMsgService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Only the title is checked; posting must succeed even with the content missing.
        Notification n = shadowOf(manager()).getAllNotifications().get(0);
        assertEquals("Request updated", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void messageWithoutOwnRequestOpensOnlyHome() {
        // Requester 103 is not the logged-in employee, so the server is expected to refuse this
        // request.
        long foreign = addCR(103, "Not Tomas's");
        login("20000002B", "staff123");

        // no CR id: home opens and shows the code, nothing else
        Notification plain = receive(null);
        // The content intent must carry no CR id extra at all.
        assertNull(shadowOf(plain.contentIntent).getSavedIntent().getStringExtra(FirebaseCloudMsgService.CR_ID_EXTRA));
        HomeStaffActivity home = tap(plain);
        // Waiting for the QR drawable shows home has finished loading before asserting that it
        // started no other screen.
        waitUntil("QR code", () -> ((ImageView) home.findViewById(R.id.qr_code_image)).getDrawable() != null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // someone else's request: the server's refusal is shown, no detail screen
        HomeStaffActivity other = tap(receive(String.valueOf(foreign)));
        // The server's refusal text is shown as a dialog and no detail screen follows.
        waitForDialog("CR not found");
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
