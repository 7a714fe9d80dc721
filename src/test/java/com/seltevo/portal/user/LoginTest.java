package com.seltevo.portal.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.activity.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends PortalTest {

    @Test
    public void staffLogsInAndReachesHome() {
        Intent home = login("20000002B", "staff123");
        assertTrue(pref.hasLogin());
        assertEquals("Tomas Okafor", pref.getUser().getEmployeeName());
        HomeStaffActivity activity = Robolectric.buildActivity(HomeStaffActivity.class, home).setup().get();
        waitUntil("QR code", () -> ((android.widget.ImageView) activity.findViewById(R.id.qr_code_image)).getDrawable() != null);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.dni_edit_text, "20000002B");
        type(login, R.id.password_edit_text, "nope");
        click(login, R.id.login_button);
        waitForDialog("password");
    }
}
