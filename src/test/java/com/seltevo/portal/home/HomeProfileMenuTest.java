/*
 * Checks the profile sheet on Home. It starts above the screen, the menu button slides it in and
 * out, and while it is shown the type selector is disabled. It also checks which menu entries each
 * account sees and that each visible entry starts its screen. The second test adds an active
 * authorization on the stub server for the plain staff account and logs in again. After that,
 * request management must appear while the auth entry stays hidden.
 */
package com.seltevo.portal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.auth.ListAuthStaffActivity;
import com.seltevo.portal.activity.cr.ListMyCRActivity;
import com.seltevo.portal.activity.cr.ListStaffCRActivity;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.activity.symptom.SymptomDeclarationActivity;
import com.seltevo.portal.activity.user.ChooseLanguageActivity;
import com.seltevo.portal.activity.user.EditProfileActivity;

import org.junit.Test;

import java.time.Duration;

import portalstub.PortalServer;

public class HomeProfileMenuTest extends HomeScreenSupport {

    @Test
    public void chiefMenuSlidesInShowsProfileAndOpensEachScreen() {
        HomeStaffActivity home = openHome("20000001A", "chief123");
        View sheet = home.findViewById(R.id.app_bar_layout);
        assertTrue(sheet.getHeight() > 0);
        // When hidden, the sheet is pulled up by its full height, so its top equals minus its
        // height. The height check above keeps a zero-height sheet from passing this.
        assertEquals(-sheet.getHeight(), sheet.getTop());
        click(home, R.id.menu_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the slide animation
        assertEquals(0, sheet.getTop()); // state 3: shown, the type selector is locked
        assertFalse(home.findViewById(R.id.type_layout).isEnabled());

        assertEquals("Marta Lindqvist", text(home, R.id.name_text));
        assertEquals(app.getString(R.string.dni_number, "20000001A"), text(home, R.id.dni_text));
        assertEquals(app.getString(R.string.version, "2.0.5"), text(home, R.id.version_text));
        // Each call checks that the entry is visible, taps it and waits for that activity to
        // start. The chief account must see all six entries.
        opens(home, R.id.info_layout, EditProfileActivity.class);
        opens(home, R.id.my_request_button, ListMyCRActivity.class);
        opens(home, R.id.request_management_button, ListStaffCRActivity.class);
        opens(home, R.id.auth_button, ListAuthStaffActivity.class);
        opens(home, R.id.imgSetting, ChooseLanguageActivity.class);
        opens(home, R.id.symptom_declaration_button, SymptomDeclarationActivity.class);

        // A second tap reverses the slide and re-enables the type selector.
        click(home, R.id.menu_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the slide animation
        assertEquals(-sheet.getHeight(), sheet.getTop()); // state 4: hidden again
        assertTrue(home.findViewById(R.id.type_layout).isEnabled());
    }

    @Test
    public void staffSeesRequestManagementOnlyWhenAuthorized() {
        HomeStaffActivity staff = openHome("20000002B", "staff123");
        assertEquals(View.GONE, staff.findViewById(R.id.request_management_button).getVisibility());
        assertEquals(View.GONE, staff.findViewById(R.id.auth_button).getVisibility());

        // An authorization from staff 101 to employee 102 (the logged-in account) with status 1.
        // It runs from now minus one day (86,400,000 ms) to from plus two days, which is now plus
        // one day.
        PortalServer.AuthRecord auth = new PortalServer.AuthRecord();
        auth.authorizationID = 1; auth.staffID = 101; auth.employeeID = 102; auth.status = 1;
        auth.fromDateTime = System.currentTimeMillis() - 86_400_000; auth.toDateTime = auth.fromDateTime + 2 * 86_400_000;
        // Locked on server so the added record does not overlap the stub's request handling.
        synchronized (server) { server.getAuthorizations().add(auth); }
        // A fresh login and a new Home must pick up the added authorization.
        HomeStaffActivity standIn = openHome("20000002B", "staff123");
        assertEquals(View.VISIBLE, standIn.findViewById(R.id.request_management_button).getVisibility());
        assertEquals(View.GONE, standIn.findViewById(R.id.auth_button).getVisibility());
    }

    private static void opens(HomeStaffActivity home, int button, Class<? extends Activity> screen) {
        assertEquals(View.VISIBLE, home.findViewById(button).getVisibility());
        click(home, button);
        waitForNext(home, screen);
    }
}
