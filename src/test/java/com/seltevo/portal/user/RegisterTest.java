/*
 * Robolectric tests of first registration and the forgotten-password path. RegisterActivity sends
 * a DNI, plus an e-mail on first registration, and starts CreatePasswordActivity with
 * IS_FORGOT_PASSWORD set by which path is taken. The code screen then takes the test server's
 * one-time code, a new password and its repeat. Each check is followed to its dialog, and the
 * server's employee record shows what was stored. openRegister and openCreatePassword build a
 * screen from its intent and run the main looper so posted work happens; submitPassword fills the
 * three fields and taps finish.
 */
package com.seltevo.portal.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.activity.user.CreatePasswordActivity;
import com.seltevo.portal.activity.user.LoginActivity;
import com.seltevo.portal.activity.user.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Registering as staff, and the forgotten-password path. */
public class RegisterTest extends UserTest {

    private RegisterActivity openRegister(Intent intent) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Runs the tasks posted while the screen was set up before the test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Builds the code screen and lets its delayed "code sent" notice appear. */
    private CreatePasswordActivity openCreatePassword(Intent intent) {
        CreatePasswordActivity a = Robolectric.buildActivity(CreatePasswordActivity.class, intent).setup().get();
        // Only delayed tasks due within 300 ms of looper time run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return a;
    }

    private static void submitPassword(Activity a, String code, String password, String repeat) {
        type(a, R.id.otp_edit_text, code);
        type(a, R.id.password_edit_text, password);
        type(a, R.id.repeat_password_edit_text, repeat);
        click(a, R.id.finish_button);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newStaffRegistersCreatesPasswordAndReachesHome() {
        RegisterActivity register = openRegister(new Intent(app, RegisterActivity.class));
        // The form is filled only after the office list has been cached.
        waitUntil("init data", () -> !pref.getListOffice().isEmpty());
        type(register, R.id.dni_edit_text, "20000004D");
        type(register, R.id.mail_edit_text, "pavel@new.example.com");
        click(register, R.id.register_button);
        Intent next = waitForNext(register, CreatePasswordActivity.class);
        // With default true, this passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra("IS_FORGOT_PASSWORD", true));
        // The e-mail typed on the form is stored on the server's employee record at registration.
        assertEquals("pavel@new.example.com", server.employeeByDni("20000004D").email);

        CreatePasswordActivity create = openCreatePassword(next);
        assertEquals(app.getString(R.string.create_password), text(create, R.id.title_text));
        // otp_info is formatted with the e-mail, so the notice must name the address the code was
        // sent to.
        waitForDialogOn(create, app.getString(R.string.otp_info, "pavel@new.example.com"));
        // otpFor gives the last code the server issued for this DNI.
        submitPassword(create, server.otpFor("20000004D"), "secret9", "secret9");
        Intent home = waitForNext(create, HomeStaffActivity.class);
        // The server keeps the password exactly as typed.
        assertEquals("secret9", server.employeeByDni("20000004D").password);
        assertTrue(pref.hasLogin());
        assertEquals("Pavel Anand", pref.getUser().getEmployeeName());

        // The stored session is accepted by the server: Home gets its QR code.
        openHome(home);
    }

    @Test
    public void registerAndCreatePasswordChecksShowTheirMessages() {
        RegisterActivity register = openRegister(new Intent(app, RegisterActivity.class));
        waitUntil("init data", () -> !pref.getListOffice().isEmpty());
        // Empty DNI first, then an e-mail without @; the server must issue no code for that
        // attempt, so otpFor stays null.
        click(register, R.id.register_button);
        waitForDialogOn(register, app.getString(R.string.msg_error_dni_empty));
        type(register, R.id.dni_edit_text, "20000004D");
        type(register, R.id.mail_edit_text, "pavel.example.com");
        click(register, R.id.register_button);
        waitForDialogOn(register, app.getString(R.string.msg_error_mail_format));
        assertNull(server.otpFor("20000004D"));
        type(register, R.id.dni_edit_text, "29999999Z");
        type(register, R.id.mail_edit_text, "");
        click(register, R.id.register_button);
        // An unknown DNI with an empty e-mail passes the app's checks and reaches the server,
        // which answers "DNI not found".
        waitForDialogOn(register, "DNI not found");

        // The valid DNI with the e-mail still empty goes through; the server changes the stored
        // e-mail only when one is given.
        type(register, R.id.dni_edit_text, "20000004D");
        click(register, R.id.register_button);
        CreatePasswordActivity create = openCreatePassword(waitForNext(register, CreatePasswordActivity.class));
        String code = server.otpFor("20000004D");
        // Code-screen checks in order: empty code, then a five-character password under the length
        // rule, then secret9 against secret8.
        submitPassword(create, "", "secret9", "secret9");
        waitForDialogOn(create, app.getString(R.string.msg_error_otp_empty));
        submitPassword(create, code, "12345", "12345");
        waitForDialogOn(create, app.getString(R.string.msg_error_password_length));
        submitPassword(create, code, "secret9", "secret8");
        waitForDialogOn(create, app.getString(R.string.msg_error_password_different));
        // A six-digit code that always differs from the issued one: 000000, or 111111 when the
        // issued code is 000000.
        submitPassword(create, code.equals("000000") ? "111111" : "000000", "secret9", "secret9");
        waitForDialogOn(create, "Wrong code");
        // After every refusal: no password on the server, no screen started, no session.
        assertNull(server.employeeByDni("20000004D").password);
        assertNull(shadowOf(create).getNextStartedActivity());
        assertFalse(pref.hasLogin());
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forgot_password_button);
        RegisterActivity register = openRegister(waitForNext(login, RegisterActivity.class));
        assertEquals(app.getString(R.string.forgot_password_title), text(register, R.id.title_text));
        assertEquals(app.getString(R.string.forgot_password_dni), text(register, R.id.header_text));
        // In the forgotten-password mode the e-mail block is gone, so only the DNI is sent.
        assertEquals(View.GONE, register.findViewById(R.id.email_layout).getVisibility());
        type(register, R.id.dni_edit_text, "20000002B");
        click(register, R.id.register_button);
        Intent next = waitForNext(register, CreatePasswordActivity.class);
        // With default false, this passes only if the extra is present and true.
        assertTrue(next.getBooleanExtra("IS_FORGOT_PASSWORD", false));

        CreatePasswordActivity create = openCreatePassword(next);
        assertEquals(app.getString(R.string.forgot_password_title), text(create, R.id.title_text));
        submitPassword(create, server.otpFor("20000002B"), "newpass1", "newpass1");
        // The forgotten-password path also ends by starting Home.
        waitForNext(create, HomeStaffActivity.class);
        assertEquals("newpass1", server.employeeByDni("20000002B").password);

        // A login with the new password proves the server replaced the old one.
        login("20000002B", "newpass1");
        assertEquals("Tomas Okafor", pref.getUser().getEmployeeName());
    }
}
