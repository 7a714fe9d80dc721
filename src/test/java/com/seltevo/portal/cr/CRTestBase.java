/*
 * Gives the change-request tests shared helpers. These cover records written straight into
 * PortalServer's list, lookups of server records, taps and reads on the latest AlertDialog, and
 * date and time picking through the app's picker view. They also read RecyclerView row text and
 * answer a gallery pick from memory. The dialog helpers act on ShadowAlertDialog's latest dialog
 * and idle the main looper after each tap, so the app's handlers have run before the test goes on.
 * answerGallery registers its provider and stream suppliers before tapping, since the app reads
 * the picked image and writes its copy during that flow.
 */
package com.seltevo.portal.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.data.APIInterface;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import portalstub.PortalServer;

/** Helpers shared by the change-request tests: my requests, creating one, its detail. */
abstract class CRTestBase extends PortalTest {
    /**
     * Requester ID that addCR stamps on every record.
     */
    static final long TOMAS = 102;

    /** The app's own API client, for setting up and reading requests as the app sees them. */
    APIInterface api() {
        return APIClient.getClient(app).create(APIInterface.class);
    }

    static String day(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /**
     * Local time on that day in epoch milliseconds; ms(d, 8, 30) is 08:30 on d in the system zone.
     */
    static long ms(LocalDate d, int hour, int minute) {
        return LocalDateTime.of(d, LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A change request of Tomas's put straight into the server's state. */
    static PortalServer.CRRecord addCR(long id, long type, long sub, int status, LocalDate d, String reason) {
        PortalServer.CRRecord c = new PortalServer.CRRecord();
        c.crID = id; c.crTypeID = type; c.subCRTypeID = sub; c.status = status; c.reason = reason;
        // The creation time is now plus id, so records added in one test get distinct times that
        // grow with their id.
        c.requester = TOMAS; c.officeID = 1; c.createDateTime = System.currentTimeMillis() + id;
        // Every such record spans 08:30 to 18:30 of the given day.
        c.fromDateTime = ms(d, 8, 30); c.toDateTime = ms(d, 18, 30);
        // The record is appended straight to the server's list, bypassing the app's create flow.
        server.getCRs().add(c);
        return c;
    }

    static PortalServer.CRRecord serverCR(long id) {
        // Returns the first record with that id, or null when none matches.
        return server.getCRs().stream().filter(c -> c.crID == id).findFirst().orElse(null);
    }

    static PortalServer.CRRecord lastServerCR() {
        // Returns the most recently appended record; the list must not be empty.
        return server.getCRs().get(server.getCRs().size() - 1);
    }

    /** Items of the list dialog that is showing. */
    static List<Object> offered() {
        // Reads the items in adapter order from the latest alert dialog's list, which must exist.
        ListAdapter a = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) items.add(a.getItem(i));
        return items;
    }

    /** Taps the named item of the list dialog that is showing. */
    static void chooseItem(String name) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        ListView list = d.getListView();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Items are matched with equals against the name, so only items equal to that string
            // can be chosen.
            if (name.equals(a.getItem(i))) {
                // The position doubles as the row id; the looper is then idled so the app's choice
                // handler runs before this returns.
                list.performItemClick(list, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /** Message of the alert dialog that is showing. */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless a dialog is both present and showing, then reads the standard message view.
        assertTrue("an alert is showing", d != null && d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void closeAlert() {
        // Pressing the positive button closes the dialog, and idling runs any follow-up the app
        // posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the app's picker from a date row and confirms the given day. */
    static void pickDate(Activity a, int row, LocalDate d) {
        click(a, row);
        // Tapping a date row must reveal the picker view before the date is set; months count from
        // 0.
        assertEquals(View.VISIBLE, a.findViewById(R.id.picker_view).getVisibility());
        ((DatePicker) a.findViewById(R.id.date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(a, R.id.ok_button);
    }

    static void pickTime(Activity a, int row, int hour, int minute) {
        click(a, row);
        TimePicker t = a.findViewById(R.id.time_picker);
        // Unlike pickDate, this makes no check that the picker became visible.
        t.setHour(hour);
        t.setMinute(minute);
        click(a, R.id.ok_button);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the list out and returns the text of the view with that id in the given row. */
    static String rowText(RecyclerView rv, int row, int id) {
        // An unspecified height lets the list measure all its rows, and laying out at that height
        // (at least 1920) binds every row, so 30 rows of 100 pixels lay out 3000 high.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, Math.max(1920, rv.getMeasuredHeight()));
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Chooses the gallery in the app's camera/gallery dialog and answers with a small image of a
     * stand-in media store, which also keeps the downscaled copy the app inserts and uploads.
     */
    static void answerGallery(Activity a) throws IOException {
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x30 bitmap compressed to JPEG at quality 90, held in memory.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        // Each open of the picked URI gets a fresh stream over the same bytes.
        resolver.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        File copy = MediaStoreStandIn.file(a);
        // Writes to item 2, the id that insert appends, land in the cache file that query reports.
        resolver.registerOutputStreamSupplier(Uri.parse("content://media/external/images/media/2"), () -> {
            try {
                return new FileOutputStream(copy);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // The negative button picks the gallery; the app must then start an ACTION_PICK for
        // result, which is answered OK with the picked URI.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * Answers every insert with id 2 appended and every query with one _data row naming the cache
     * file, so any path the app looks up leads to that file.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        static File file(android.content.Context c) {
            return new File(c.getCacheDir(), "inserted.jpg");
        }

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 2); }

        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{file(getContext()).getPath()});
            return c;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String sel, String[] args) { return 1; }
    }
}
