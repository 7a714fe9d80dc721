/*
 * Robolectric tests of the login screen. A seeded staff member logs in and Home shows their name
 * and DNI. Empty fields and a wrong password each show their dialog, with no session saved and no
 * activity started. A progress dialog left showing is closed once the login activity is destroyed.
 */
package com.seltevo.portal.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.activity.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Log in. */
public class LoginTest extends UserTest {

    @Test
    public void staffLogsInAndReachesHome() {
        Intent home = login("20000002B", "staff123");
        assertTrue(pref.hasLogin());
        assertEquals("Tomas Okafor", pref.getUser().getEmployeeName());
        HomeStaffActivity activity = openHome(home);
        assertEquals("Tomas Okafor", ((TextView) activity.findViewById(R.id.name_text)).getText().toString());
        // dni_number is a format string, so the expected header text is built from the same
        // resource with the DNI.
        assertEquals(app.getString(R.string.dni_number, "20000002B"),
                ((TextView) activity.findViewById(R.id.dni_text)).getText().toString());
    }

    @Test
    public void progressLeftOpenClosesWithItsScreen() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        // Waits until the init data is cached (the CR type list is non-empty) before showing the
        // progress dialog.
        waitUntil("init data", () -> !pref.getListCRType().isEmpty());
        c.get().showWaitProgress(c.get());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The activity is run through pause, stop and destroy, and the test then requires the
        // dialog to be closed.
        c.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void loginChecksAndWrongPasswordShowTheirMessages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The DNI check comes first, then the password check; only a filled form reaches the
        // server, whose "Wrong password" reply is shown.
        click(login, R.id.login_button);
        waitForDialogOn(login, app.getString(R.string.msg_error_dni_empty));
        type(login, R.id.dni_edit_text, "20000002B");
        click(login, R.id.login_button);
        waitForDialogOn(login, app.getString(R.string.msg_error_password_empty));
        type(login, R.id.password_edit_text, "nope");
        click(login, R.id.login_button);
        waitForDialogOn(login, "Wrong password");
        assertFalse(pref.hasLogin());
        // Null means the login screen started no activity after the refused attempt.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
