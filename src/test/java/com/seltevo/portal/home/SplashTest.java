/*
 * Covers SplashActivity's routing. An existing staff login is refreshed and goes home, a failed
 * auto login logs out to LoginActivity, and no stored user goes to RegisterActivity after the
 * storage permission request. A newer server version shows an update dialog that holds routing
 * until a button is pressed. Each test builds a fresh splash and waits for the intent it starts;
 * server fields such as passwords and versions are changed between launches to steer the next
 * route.
 */
package com.seltevo.portal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.activity.home.SplashActivity;
import com.seltevo.portal.activity.user.LoginActivity;
import com.seltevo.portal.activity.user.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** SplashActivity checks the version, asks for storage and routes by the stored user. */
public class SplashTest extends PortalTest {

    /**
     * Creates, starts and resumes a SplashActivity with no intent.
     */
    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void loggedInStaffIsLoggedInAgainAndReachesHome() {
        login("20000002B", "staff123");
        // The token from the explicit login is kept to prove Splash logged in again instead of
        // reusing it.
        String oldToken = pref.getAccessToken();

        Intent home = waitForNext(splash(), HomeStaffActivity.class);
        // A plain launch carries no CR id extra, unlike a notification tap.
        assertNull(home.getStringExtra("CR_ID_EXTRA"));
        assertTrue(pref.hasLogin());
        assertNotEquals("auto login fetched a new token", oldToken, pref.getAccessToken());
        HomeStaffActivity activity = Robolectric.buildActivity(HomeStaffActivity.class, home).setup().get();
        // The QR drawable appearing shows home loaded with the fresh session.
        waitUntil("QR code", () -> ((ImageView) activity.findViewById(R.id.qr_code_image)).getDrawable() != null);
    }

    @Test
    public void staffWhosePasswordChangedGoesToLoginWithDniPrefilled() {
        login("20000002B", "staff123");
        // Changing the password on the server makes the stored credentials fail on the next auto
        // login.
        server.employeeByDni("20000002B").password = "changed99";

        // the auto login fails: logged out, login screen
        waitForNext(splash(), LoginActivity.class);
        // The login flag is cleared, but the DNI must stay stored, since the second launch
        // prefills it.
        assertFalse(pref.hasLogin());

        // next start: a known but logged-out staff member goes straight to login, DNI filled in
        Intent login = waitForNext(splash(), LoginActivity.class);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("20000002B", ((EditText) activity.findViewById(R.id.dni_edit_text)).getText().toString());
    }

    @Test
    public void noStoredUserGoesToRegisterAfterTheStorageRequest() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denying both storage permissions makes Splash request them, and Robolectric records the
        // request instead of showing a system dialog.
        shadowOf(app).denyPermissions(storage);
        SplashActivity activity = splash();
        PermissionsRequest[] request = new PermissionsRequest[1];
        // The one-element array lets the lambda store the request it found, since a lambda can
        // capture only effectively final locals.
        waitUntil("storage request", () -> (request[0] = shadowOf(activity).getLastRequestedPermission()) != null);
        assertTrue(java.util.Arrays.asList(request[0].requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The permission request is also recorded as a started activity with the
        // request-permissions action; reading it here keeps it from being taken for the next
        // route.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // denied: the stored user is in the app's own files, so it routes on all the same
        activity.onRequestPermissionsResult(request[0].requestCode, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Intent register = waitForNext(activity, RegisterActivity.class);
        // The default of true makes this fail when the extra is missing, so the extra must be
        // present and false.
        assertFalse(register.getBooleanExtra(RegisterActivity.PENDING_SECURITY_USER_STATUS, true));
    }

    @Test
    public void updateDialogCanBeCancelledOnlyWhenNotForced() {
        server.latestVersion = "2.1.0"; // seed minVersion 2.0.0 < 2.0.5: optional update
        SplashActivity optional = splash();
        // The dialog shows the server's update text and Splash waits: nothing starts until a
        // button is pressed.
        AlertDialog dialog = (AlertDialog) waitForDialog(server.updateContent);
        assertNull("waits for the user", shadowOf(optional).getNextStartedActivity());
        assertEquals(app.getString(R.string.update), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling an optional update continues routing; with no stored user that is the
        // register screen.
        waitForNext(optional, RegisterActivity.class);

        server.minVersion = "2.1.0"; // 2.0.5 is below the minimum: forced
        SplashActivity forced = splash();
        dialog = (AlertDialog) waitForDialog(server.updateContent);
        // A forced update hides the cancel button, leaving only Update.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the click's posted work finishes before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(forced).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Update opens the APK under the server's base URL with a view intent.
        assertEquals(server.baseUrl() + "files/portal-staff-latest.apk", view.getDataString());
        // After the view intent Splash starts nothing else, so the user stays on the dialog.
        assertNull("no way past a forced update", shadowOf(forced).getNextStartedActivity());
    }
}
