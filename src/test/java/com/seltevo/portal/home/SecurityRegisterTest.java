/*
 * Walks a security account through registration and then three Splash outcomes: pending, approved
 * and rejected credentials. It registers through RegisterActivity against the stub server, then
 * changes the stored account's status and password on the server between fresh Splash launches to
 * change where Splash routes. Along the way it clears preferences to check that the account is
 * recovered without the external storage file.
 */
package com.seltevo.portal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.CheckInActivity;
import com.seltevo.portal.activity.home.SplashActivity;
import com.seltevo.portal.activity.user.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import portalstub.PortalServer;

/** A security account registers with the key DNI, waits for approval, then Splash opens the scanner. */
public class SecurityRegisterTest extends PortalTest {

    /**
     * Launches a fresh SplashActivity with no intent extras and returns the intent it starts for
     * the expected next activity.
     */
    private static Intent afterSplash(Class<? extends android.app.Activity> next) {
        return waitForNext(Robolectric.buildActivity(SplashActivity.class).setup().get(), next);
    }

    /**
     * Reads a TextView's current text; used for both edit fields and labels.
     */
    private static String text(RegisterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void securityAccountIsPendingUntilApprovedThenOpensCheckIn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.newIntent(app)).setup().get();
        // The office list reaches preferences from the server; picking before it arrives would
        // leave nothing to choose.
        waitUntil("offices", () -> !pref.getListOffice().isEmpty());
        type(register, R.id.dni_edit_text, "123456789");
        // The office selector must be visible once this DNI is typed.
        assertEquals(View.VISIBLE, register.findViewById(R.id.office_layout).getVisibility());
        click(register, R.id.office_layout);
        AlertDialog offices = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first entry of the office list dialog, expected to be Central Office, saved
        // below as office id 1.
        offices.getListView().performItemClick(null, 0, 0);
        assertEquals("Central Office", text(register, R.id.office_text));

        click(register, R.id.register_button);
        // Registration is answered with the approval notice instead of moving on, and the header
        // switches to the pending text.
        waitForDialog(app.getString(R.string.approve_security_user));
        assertEquals(app.getString(R.string.pending), text(register, R.id.header_text));
        // Two accounts after registering means the stub held one before, so the new one is at
        // index 1, with status 0 and the picked office id.
        assertEquals(2, server.getSecurityAccounts().size());
        PortalServer.SecurityAccount account = server.getSecurityAccounts().get(1);
        assertEquals(0, account.status);
        assertEquals(1, account.officeID);

        // not approved yet: Splash logs in and shows the pending register screen
        Intent pending = afterSplash(RegisterActivity.class);
        // Splash must pass the pending flag so the register screen opens in its pending state.
        assertTrue(pending.getBooleanExtra(RegisterActivity.PENDING_SECURITY_USER_STATUS, false));
        RegisterActivity shown = Robolectric.buildActivity(RegisterActivity.class, pending).setup().get();
        assertEquals(app.getString(R.string.pending), text(shown, R.id.header_text));
        assertEquals("Central Office", text(shown, R.id.office_text));
        // Registering again is blocked while the account is pending.
        assertFalse(shown.findViewById(R.id.register_button).isEnabled());

        account.status = 1; // the server approves it
        // With status 1, Splash now routes to CheckInActivity, which is set up to check it opens.
        Robolectric.buildActivity(CheckInActivity.class, afterSplash(CheckInActivity.class)).setup();

        // preferences cleared: the account comes back from user_content.txt, kept in the app's own files
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BHRP/user_content.txt").exists());
        // This removes the stored login from preferences, so only the saved file can supply the
        // credentials for the next launch.
        pref.clear();
        afterSplash(CheckInActivity.class);

        // the server no longer knows these credentials: its reply is shown
        account.password = "revoked";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash shows the server's reply in a dialog and starts nothing, so revoked credentials
        // do not move the user on.
        waitForDialog("Wrong password");
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
