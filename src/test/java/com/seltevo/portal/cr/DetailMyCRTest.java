/*
 * Tests the detail screen for one's own requests, together with its edit, delete and certificate
 * viewer, against the test server. Requests are either seeded on the server or, for sick leave,
 * posted as multipart through the app's own API client so that a real JPEG is stored. A detail
 * screen is opened either by tapping a list row or by passing a request fetched from the API under
 * CR_KEY. Assertions read the detail rows by position: 0 is the day, 1 the type and subtype, 2 the
 * reason, 3 and 4 the times, and 7 the status, with a reject reason added as row 8.
 */
package com.seltevo.portal.cr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.cr.CreateCRActivity;
import com.seltevo.portal.activity.cr.DetailMyCRActivity;
import com.seltevo.portal.activity.cr.ListMyCRActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.data.APIInterface;
import com.seltevo.portal.entity.CR;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class DetailMyCRTest extends CRTestBase {

    /**
     * Wraps a value as a text/plain part through String.valueOf; for example 7 becomes "7". This
     * is used for every non-file field of the multipart create call.
     */
    private static RequestBody part(Object value) {
        return RequestBody.create(MediaType.parse("text/plain"), String.valueOf(value));
    }

    /** Files a sick leave with a JPEG certificate through the app's API, as the create screen does. */
    private long fileSickLeave(LocalDate d) throws Exception {
        // Encodes a blank 40×30 RGB image as JPEG, giving non-empty bytes for the certificate part
        // named "certificate".
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        MultipartBody.Part file = MultipartBody.Part.createFormData("certificate", "cert.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()));
        // Uses the non-JSON client for the multipart call.
        APIInterface api = APIClient.getClientNonJson(app).create(APIInterface.class);
        // The arguments follow createCR's parameter order: the file, then requester, type 7,
        // start, end, reason, and subtype 2. The server's crID is returned.
        return api.createCR(file, part(TOMAS), part(7), part(ms(d, 8, 30) / 1000), part(ms(d, 18, 30) / 1000),
                part("Flu"), part(2)).execute().body().getCrID();
    }

    private DetailMyCRActivity openFromList(ListMyCRActivity list, int row) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Waits until the adapter holds more than row items, since the list loads asynchronously.
        waitUntil("my requests", () -> rv.getAdapter().getItemCount() > row);
        rowText(rv, row, R.id.status_text); // lays the rows out
        // findViewHolderForAdapterPosition returns only rows that are laid out, which is why the
        // rowText call above comes first.
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        return Robolectric.buildActivity(DetailMyCRActivity.class, waitForNext(list, DetailMyCRActivity.class)).setup().get();
    }

    private DetailMyCRActivity openDetail(long id) throws Exception {
        // Fetches the request through the API so the extra carries the same CR object a list tap
        // would pass.
        CR cr = api().getCrDetail(id).execute().body();
        Intent i = new Intent(app, DetailMyCRActivity.class).putExtra("CR_KEY", cr);
        return Robolectric.buildActivity(DetailMyCRActivity.class, i).setup().get();
    }

    @Test
    public void detailShowsRowsAndCertificateFullScreen() throws Exception {
        login("20000002B", "staff123");
        LocalDate d = LocalDate.now().plusDays(4);
        long id = fileSickLeave(d);
        ListMyCRActivity list = Robolectric.buildActivity(ListMyCRActivity.class).setup().get();
        DetailMyCRActivity detail = openFromList(list, 0);

        assertEquals("Leave of absence", text(detail, R.id.title_text));
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        // A pending request with no reject reason shows eight rows.
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals(day(d), rowText(rows, 0, R.id.content_text));
        assertEquals("Leave of absence\nSick leave", rowText(rows, 1, R.id.content_text));
        assertEquals("Flu", rowText(rows, 2, R.id.content_text));
        // The time rows join the time and the day, for example "08:30 - " followed by the day.
        assertEquals("08:30 - " + day(d), rowText(rows, 3, R.id.content_text));
        assertEquals("18:30 - " + day(d), rowText(rows, 4, R.id.content_text));
        assertEquals(app.getString(R.string.pending), rowText(rows, 7, R.id.content_text));
        // The edit and delete actions are visible only while the request is pending.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_layout).getVisibility());

        ImageView certificate = detail.findViewById(R.id.image_detail_myCR);
        assertEquals(View.VISIBLE, certificate.getVisibility());
        // The certificate loads asynchronously, so the test waits for a drawable before opening
        // it.
        waitUntil("certificate", () -> certificate.getDrawable() != null);
        click(detail, R.id.image_detail_myCR);
        // Tapping the certificate opens a dialog with a full-screen ImageView; its close button
        // must dismiss it.
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        ImageView photo = full.findViewById(R.id.image_view);
        waitUntil("certificate full screen", () -> photo.getDrawable() != null);
        full.findViewById(R.id.close_image).performClick();
        assertFalse(full.isShowing());
        // Saves the stored file name so the upload during edit can be shown to replace it.
        String before = serverCR(id).certificate;

        // A new certificate while editing goes up again as multipart.
        click(detail, R.id.edit_button);
        CreateCRActivity edit = Robolectric.buildActivity(CreateCRActivity.class,
                waitForNext(detail, CreateCRActivity.class)).setup().get();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.attach_button).getVisibility());
        click(edit, R.id.attach_button);
        answerGallery(edit);
        click(edit, R.id.create_button);
        waitUntil("edited", edit::isFinishing);
        // A new name, with bytes equal to the picked file, shows that the edit uploaded the new
        // certificate as multipart.
        assertNotEquals(before, serverCR(id).certificate);
        assertArrayEquals(Files.readAllBytes(MediaStoreStandIn.file(edit).toPath()), server.getFile(serverCR(id).certificate));
    }

    @Test
    public void editWhileNewUpdatesServerAndDetail() throws Exception {
        login("20000002B", "staff123");
        LocalDate d = LocalDate.now().plusDays(5);
        addCR(1, 7, 1, 0, d, "Trip");
        DetailMyCRActivity detail = openDetail(1);
        click(detail, R.id.edit_button);
        CreateCRActivity edit = Robolectric.buildActivity(CreateCRActivity.class,
                waitForNext(detail, CreateCRActivity.class)).setup().get();
        // In edit mode the title and button change, and the type row is disabled, so only dates,
        // times and reason can change.
        assertEquals(app.getString(R.string.edit_request), text(edit, R.id.title_text));
        assertEquals(app.getString(R.string.edit), text(edit, R.id.create_button));
        assertEquals("Leave of absence", text(edit, R.id.request_type_text));
        assertEquals("Personal leave", text(edit, R.id.sub_type_text));
        assertFalse(edit.findViewById(R.id.type_layout).isEnabled());
        assertEquals(day(d), text(edit, R.id.date_from_text));
        assertEquals("08:30", text(edit, R.id.time_from_text));
        assertEquals("Trip", text(edit, R.id.reason_text));

        pickDate(edit, R.id.date_to_layout, d.plusDays(2));
        type(edit, R.id.reason_text, "Longer trip");
        click(edit, R.id.create_button);
        waitUntil("edited", edit::isFinishing);
        // Moving the end day two days later keeps the end time at 18:30. The request stays
        // pending, with status 0.
        assertEquals(ms(d.plusDays(2), 18, 30), serverCR(1).toDateTime);
        assertEquals("Longer trip", serverCR(1).reason);
        assertEquals(0, serverCR(1).status);
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        // The still-open detail screen shows the edited reason and end without being reopened.
        assertEquals("Longer trip", rowText(rows, 2, R.id.content_text));
        assertEquals("18:30 - " + day(d.plusDays(2)), rowText(rows, 4, R.id.content_text));
        assertEquals(app.getString(R.string.edit_cr_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAfterConfirmMarksRequestDeleted() {
        login("20000002B", "staff123");
        addCR(1, 5, 0, 0, LocalDate.now().plusDays(2), "Dentist");
        ListMyCRActivity list = Robolectric.buildActivity(ListMyCRActivity.class).setup().get();
        DetailMyCRActivity detail = openFromList(list, 0);
        click(detail, R.id.delete_button);
        Dialog confirm = waitForDialog(app.getString(R.string.delete_request_confirm));
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, serverCR(1).status);
        assertFalse(detail.isFinishing());

        click(detail, R.id.delete_button);
        confirm = waitForDialog(app.getString(R.string.delete_request_confirm));
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("deleted", detail::isFinishing);
        assertEquals(2, serverCR(1).status);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        assertEquals(app.getString(R.string.deleted), rowText(rv, 0, R.id.status_text));
        assertEquals(app.getString(R.string.delete_cr_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void approvedOrRejectedRequestCannotBeChanged() throws Exception {
        login("20000002B", "staff123");
        // Seeds one approved request (status 1) and one rejected request (status 3), the latter
        // with a reject reason set on the returned record.
        addCR(1, 5, 0, 1, LocalDate.now().plusDays(2), "Dentist");
        addCR(2, 6, 0, 3, LocalDate.now().plusDays(3), "School play").rejectReason = "Short of staff";

        DetailMyCRActivity approved = openDetail(1);
        // Neither approved nor rejected requests offer the action buttons.
        assertEquals(View.GONE, approved.findViewById(R.id.action_layout).getVisibility());
        RecyclerView rows = approved.findViewById(R.id.recycler_view);
        assertEquals(8, rows.getAdapter().getItemCount());
        // For this type the start row shows only the time, with no day.
        assertEquals("08:30", rowText(rows, 3, R.id.content_text));
        assertEquals(app.getString(R.string.approved), rowText(rows, 7, R.id.content_text));
        assertEquals(View.GONE, approved.findViewById(R.id.image_detail_myCR).getVisibility());

        DetailMyCRActivity rejected = openDetail(2);
        assertEquals(View.GONE, rejected.findViewById(R.id.action_layout).getVisibility());
        rows = rejected.findViewById(R.id.recycler_view);
        // The rejected request gains a ninth row, titled with the reject-reason label and holding
        // the stored reason.
        assertEquals(9, rows.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.rejected), rowText(rows, 7, R.id.content_text));
        assertEquals(app.getString(R.string.reject_reason), rowText(rows, 8, R.id.title_text));
        assertEquals("Short of staff", rowText(rows, 8, R.id.content_text));
    }
}
