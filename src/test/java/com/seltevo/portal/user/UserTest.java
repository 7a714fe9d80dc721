package com.seltevo.portal.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the user-package tests. */
abstract class UserTest extends PortalTest {
    /** Opens Home from its intent and waits for its QR code. */
    protected HomeStaffActivity openHome(Intent intent) {
        HomeStaffActivity home = Robolectric.buildActivity(HomeStaffActivity.class, intent).setup().get();
        waitUntil("QR code", () -> ((ImageView) home.findViewById(R.id.qr_code_image)).getDrawable() != null);
        return home;
    }

    /**
     * Waits for a showing dialog of that activity whose message contains the text. Dialogs of other
     * activities (e.g. a token prompt from an earlier test's Home timer) are ignored.
     */
    protected static Dialog waitForDialogOn(Activity owner, String text) {
        Dialog[] found = new Dialog[1];
        waitUntil("dialog with '" + text + "'", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.findViewById(android.R.id.message);
                if (d.isShowing() && message != null && message.getText().toString().contains(text) && ownedBy(d, owner)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected static boolean ownedBy(Dialog d, Activity owner) {
        Context c = d.getContext();
        while (c != owner && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c == owner;
    }
}
