/*
 * Robolectric tests of leaving a staff session. Logging out from Home's profile menu ends on the
 * login screen with no session and the DNI filled in. Confirming the prompt shown when the server
 * rejects the token, from the profile screen and from Home, ends the same way. statusWithToken
 * calls an authenticated endpoint directly over HTTP, proving the server accepts the token before
 * logout (200) and refuses it after (401). press clicks a dialog button and idles the main looper
 * so the click's work runs; assertBackAtLogin builds LoginActivity from the intent the given
 * screen started.
 */
package com.seltevo.portal.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.activity.user.EditProfileActivity;
import com.seltevo.portal.activity.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** Log out from the profile menu; an invalid token leads back to login. */
public class LogoutTest extends UserTest {

    /**
     * Works only on androidx AlertDialogs; any other dialog type makes this cast throw
     * ClassCastException.
     */
    private static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HTTP status the server gives an authenticated request made with the token. */
    private static int statusWithToken(String token) throws Exception {
        // init-checkin serves only as an endpoint behind the server's bearer-token check, which
        // answers 401 for an unknown token.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v1/auth/cr/init-checkin").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try {
            return c.getResponseCode();
        } finally {
            // Disconnecting in finally releases the connection even when reading the status
            // throws.
            c.disconnect();
        }
    }

    /** Login screen reached after leaving Home: logged out, DNI kept and filled in. */
    private void assertBackAtLogin(Activity from) {
        Intent next = waitForNext(from, LoginActivity.class);
        assertFalse(pref.hasLogin());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The DNI field must come back pre-filled with the DNI of the user who just left.
        assertEquals("20000002B", ((EditText) login.findViewById(R.id.dni_edit_text)).getText().toString());
    }

    @Test
    public void logoutFromProfileMenuReturnsToLoginAndDropsToken() throws Exception {
        HomeStaffActivity home = openHome(login("20000002B", "staff123"));
        String token = pref.getAccessToken();
        assertEquals(200, statusWithToken(token));
        click(home, R.id.menu_button);
        click(home, R.id.logout_button);
        press(waitForDialogOn(home, app.getString(R.string.logout_confirm)), DialogInterface.BUTTON_POSITIVE);
        assertBackAtLogin(home);
        // The same token now gets 401, so logout ended the session on the server as well as in the
        // app.
        assertEquals(401, statusWithToken(token));
    }

    @Test
    public void invalidTokenReplyPromptsAndLeadsToLogin() {
        HomeStaffActivity home = openHome(login("20000002B", "staff123"));
        click(home, R.id.menu_button);
        click(home, R.id.info_layout);
        Intent edit = waitForNext(home, EditProfileActivity.class);
        // The reset also restores the seeded employees, which is why the phone number is checked
        // against the seed value below.
        server.reset(); // drops every session: the app's token is now unknown

        // A screen answering through the shared server-error dialog: saving the profile.
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        type(profile, R.id.phone_edit_text, "600100999");
        click(profile, R.id.save_button);
        press(waitForDialogOn(profile, app.getString(R.string.token_invalid_confirm)), DialogInterface.BUTTON_POSITIVE);
        assertBackAtLogin(profile);
        // The save refused for the dead token changed nothing on the server.
        assertEquals("600100102", server.employeeByDni("20000002B").contactNumber);

        // Home's QR code reply, after choosing another request type.
        click(home, R.id.type_layout);
        // Picks the showing list dialog owned by Home, skipping dialogs of other activities; get()
        // throws if none is found.
        ListView types = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && ownedBy(d, home)
                && d instanceof AlertDialog).map(d -> ((AlertDialog) d).getListView()).filter(l -> l != null).findFirst().get();
        // performItemClick needs a row view, so one is made from the adapter for position 1, the
        // second request type, with id 1.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        press(waitForDialogOn(home, app.getString(R.string.token_invalid_confirm)), DialogInterface.BUTTON_POSITIVE);
        assertBackAtLogin(home);
    }
}
