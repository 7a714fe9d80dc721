package com.seltevo.portal.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** Opens Home as a logged-in staff member and reads what it shows. */
public abstract class HomeScreenSupport extends PortalTest {
    /** Logs in and opens Home from the login screen's intent, waiting for its first QR answer. */
    protected HomeStaffActivity openHome(String dni, String password) {
        HomeStaffActivity home = startHome(login(dni, password));
        waitUntil("QR code or its error", () -> qrBitmap(home) != null || home.findViewById(R.id.error_text).isShown());
        return home;
    }

    /** Builds Home from an intent the app made (PortalTest destroys it after the test, stopping its timer). */
    protected static HomeStaffActivity startHome(Intent intent) {
        return Robolectric.buildActivity(HomeStaffActivity.class, intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static Bitmap qrBitmap(Activity home) {
        ImageView image = home.findViewById(R.id.qr_code_image);
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** Decodes the QR image shown: the server's fields crID|employeeID|crTypeID|from|to|finish; null without one. */
    protected static String[] qrPayload(Activity home) {
        Bitmap b = qrBitmap(home);
        if (b == null) return null;
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
            return new String(Base64.getDecoder().decode(qr), StandardCharsets.UTF_8).split("\\|");
        } catch (Exception e) {
            return null;
        }
    }

    /** The items of the list dialog on top. */
    protected static List<String> listItems() {
        ListAdapter adapter = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    /** Taps the item with that text in the list dialog on top. */
    protected static void pick(String item) {
        int i = listItems().indexOf(item);
        assertTrue(item + " not in " + listItems(), i >= 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

}
