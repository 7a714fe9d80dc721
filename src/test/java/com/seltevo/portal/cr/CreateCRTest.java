/*
 * Drives the request-creation screen under Robolectric against the test server. Each test logs in
 * and opens CreateCRActivity, either directly or through the list's right button. It fills type,
 * dates, times and reason through the shared helpers, then taps create. It then checks either the
 * record the server stored or the alert from the screen's own validation. Because sending is
 * asynchronous, a successful send is detected by waiting for the activity to finish, and only then
 * is the server record read.
 */
package com.seltevo.portal.cr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.cr.CreateCRActivity;
import com.seltevo.portal.activity.cr.ListMyCRActivity;
import com.seltevo.portal.entity.CR;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Arrays;

import portalstub.PortalServer;

public class CreateCRTest extends CRTestBase {

    /**
     * Runs setup so the activity is created, started and resumed before any view is read or
     * clicked.
     */
    private CreateCRActivity openCreate() {
        return Robolectric.buildActivity(CreateCRActivity.class, new Intent(app, CreateCRActivity.class)).setup().get();
    }

    /**
     * Picks the type first and the subtype after it. A null sub stops after the type, leaving the
     * subtype unchosen so that eachCheckShowsItsMessage can reach the missing-subtype checks.
     */
    private void chooseType(CreateCRActivity a, String type, String sub) {
        click(a, R.id.type_layout);
        chooseItem(type);
        if (sub == null) return;
        click(a, R.id.sub_type_layout);
        chooseItem(sub);
    }

    /** Taps create and expects the screen's own check to answer with the message. */
    private void refused(CreateCRActivity a, int message) {
        click(a, R.id.create_button);
        assertEquals(app.getString(message), alert());
        // Dismisses the alert so that a later check in the same test reads its own alert, not this
        // one.
        closeAlert();
    }

    @Test
    public void leaveOfAbsenceFromMyRequestsWithPickedDates() {
        login("20000002B", "staff123");
        ListMyCRActivity list = Robolectric.buildActivity(ListMyCRActivity.class).setup().get();
        // Waiting for the empty text proves the first load finished with no rows, so the single
        // row checked later can only be the new request.
        waitUntil("my requests", () -> list.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        click(list, R.id.right_button);
        // Builds the screen from the intent the list actually started, as a tap on the right
        // button would.
        CreateCRActivity create = Robolectric.buildActivity(CreateCRActivity.class,
                waitForNext(list, CreateCRActivity.class)).setup().get();
        chooseType(create, "Leave of absence", "Personal leave");
        assertEquals(app.getString(R.string.leave_absence_type), text(create, R.id.title_sub_type_text));
        // A leave starts with the default times 8:30 and 18:30 already filled in; the server times
        // below are built from these.
        assertEquals("8:30", text(create, R.id.time_from_text));
        assertEquals("18:30", text(create, R.id.time_to_text));
        // The dates are three and four days ahead, which keeps the start clear of any limit tied
        // to today.
        LocalDate from = LocalDate.now().plusDays(3), to = from.plusDays(1);
        pickDate(create, R.id.date_from_layout, from);
        // Picking the start day also fills the end day with the same date, before the end is
        // picked on its own.
        assertEquals(day(from), text(create, R.id.date_to_text));
        pickDate(create, R.id.date_to_layout, to);
        type(create, R.id.reason_text, "Family matters");
        click(create, R.id.create_button);
        waitUntil("request sent", create::isFinishing);

        PortalServer.CRRecord c = lastServerCR();
        assertEquals(TOMAS, c.requester);
        assertEquals(7, c.crTypeID);
        assertEquals(1, c.subCRTypeID);
        // The stored start and end combine the picked days with the default times, for example the
        // start day at 8:30.
        assertEquals(ms(from, 8, 30), c.fromDateTime);
        assertEquals(ms(to, 18, 30), c.toDateTime);
        assertEquals("Family matters", c.reason);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The open list picks up the new row without a manual reload; the wait covers its
        // asynchronous refresh.
        waitUntil("row in my requests", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals(day(from), rowText(rv, 0, R.id.date_text));
        assertEquals("Leave of absence", rowText(rv, 0, R.id.type_text));
        assertEquals(app.getString(R.string.pending), rowText(rv, 0, R.id.status_text));
        assertEquals(app.getString(R.string.create_cr_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sickLeaveNeedsCertificateSentAsMultipart() throws Exception {
        login("20000002B", "staff123");
        CreateCRActivity create = openCreate();
        chooseType(create, "Leave of absence", "Sick leave");
        LocalDate d = LocalDate.now().plusDays(3);
        pickDate(create, R.id.date_from_layout, d);
        type(create, R.id.reason_text, "Flu");
        // Without a certificate, sick leave is refused locally, and the next line proves nothing
        // reached the server.
        refused(create, R.string.msg_error_sick_leave_image_empty);
        assertTrue(server.getCRs().isEmpty());

        // The camera is opened and closed without a photo: still nothing attached.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(create, R.id.attach_button);
        // The positive button of the attach dialog is the camera choice; idling the main looper
        // then lets the start of the capture activity be recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answers the capture request with RESULT_CANCELED and no data, so the screen still has no
        // image and refuses again.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        refused(create, R.string.msg_error_sick_leave_image_empty);

        click(create, R.id.attach_button);
        answerGallery(create);
        assertEquals(View.VISIBLE, create.findViewById(R.id.image_display).getVisibility());
        click(create, R.id.create_button);
        waitUntil("request sent", create::isFinishing);
        PortalServer.CRRecord c = lastServerCR();
        // For "Sick leave" the server is expected to receive subtype 2, with the default start
        // time of 8:30.
        assertEquals(2, c.subCRTypeID);
        assertEquals(ms(d, 8, 30), c.fromDateTime);
        assertEquals("Flu", c.reason);
        byte[] sent = Files.readAllBytes(MediaStoreStandIn.file(create).toPath());
        assertTrue(sent.length > 0);
        // The bytes of the file the gallery answer pointed to must equal the file the server
        // stored under the record's certificate name, showing the image went up unchanged as a
        // multipart part.
        assertArrayEquals(sent, server.getFile(c.certificate));
    }

    @Test
    public void workOnHolidayOffersOnlyTheHolidays() {
        login("20000002B", "staff123");
        CreateCRActivity create = openCreate();
        chooseType(create, "Working on a day off", "Work on a holiday");
        click(create, R.id.date_from_layout);
        // For this subtype the start day comes from a NumberPicker of allowed dates, not a free
        // calendar.
        NumberPicker holidays = create.findViewById(R.id.number_picker);
        assertEquals(View.VISIBLE, holidays.getVisibility());
        LocalDate now = LocalDate.now();
        // The picker must list exactly these three dates, in this order.
        assertEquals(Arrays.asList(day(now.plusDays(12)), day(now.plusDays(40)), day(now.plusDays(75))),
                Arrays.asList(holidays.getDisplayedValues()));
        // Index 1 selects the second entry, the date 40 days ahead, which the next asserts expect
        // in the field and on the server.
        holidays.setValue(1);
        click(create, R.id.ok_button);
        assertEquals(day(now.plusDays(40)), text(create, R.id.date_from_text));
        type(create, R.id.reason_text, "Stock count");
        click(create, R.id.create_button);
        waitUntil("request sent", create::isFinishing);
        assertEquals(3, lastServerCR().subCRTypeID);
        assertEquals(ms(now.plusDays(40), 8, 30), lastServerCR().fromDateTime);
    }

    /** Lucia has no fixed working time, so she may work off site, at any hour of a later day. */
    @Test
    public void startTimeOfALaterDayIsNotLimitedToNow() {
        login("20000003C", "staff456");
        CreateCRActivity create = openCreate();
        chooseType(create, "Working off site", null);
        // Opens the start-time picker while the day is still today, when the start time is limited
        // to now. The date picked next must lift that limit, or 00:05 would be refused.
        click(create, R.id.time_from_layout); // today's start time is limited to now
        LocalDate d = LocalDate.now().plusDays(1);
        pickDate(create, R.id.date_from_layout, d);
        pickTime(create, R.id.time_from_layout, 0, 5);
        pickTime(create, R.id.time_to_layout, 6, 0);
        // Picked times are shown with two-digit hours, for example "00:05".
        assertEquals("00:05", text(create, R.id.time_from_text));
        assertEquals("06:00", text(create, R.id.time_to_text));
        type(create, R.id.reason_text, "Night maintenance at the plant");
        click(create, R.id.create_button);
        waitUntil("request sent", create::isFinishing);
        assertEquals(10, lastServerCR().crTypeID);
        assertEquals(ms(d, 0, 5), lastServerCR().fromDateTime);
        assertEquals(ms(d, 6, 0), lastServerCR().toDateTime);
    }

    @Test
    public void eachCheckShowsItsMessage() {
        login("20000002B", "staff123");
        CreateCRActivity create = openCreate();
        // With nothing chosen, the type check fires first. Each later step fills one field so the
        // next failing check shows its own message.
        refused(create, R.string.msg_error_request_type_empty);
        click(create, R.id.type_layout);
        // This login is offered exactly these four types, in this order.
        assertEquals(Arrays.asList("Late arrival", "Early leave", "Leave of absence", "Working on a day off"), offered());
        chooseItem("Late arrival");
        // "Late arrival" fails first on a missing end time, while "Early leave" fails first on a
        // missing start time.
        refused(create, R.string.msg_error_to_time_empty);
        chooseType(create, "Early leave", null);
        refused(create, R.string.msg_error_time_from_empty);
        chooseType(create, "Leave of absence", null);
        refused(create, R.string.msg_error_reason_empty);
        type(create, R.id.reason_text, "Trip");
        // For a leave the reason is checked before the subtype, which is why the reason is typed
        // first.
        refused(create, R.string.msg_error_leave_absence_type_empty);
        chooseType(create, "Working on a day off", null);
        refused(create, R.string.msg_error_working_day_off_type_empty);

        click(create, R.id.sub_type_layout);
        chooseItem("Work on a weekend");
        // Starts from tomorrow and skips Saturday and Sunday, so "Work on a weekend" is tried on a
        // future weekday. For example, if tomorrow is Saturday, the loop stops on Monday.
        LocalDate weekday = LocalDate.now().plusDays(1);
        while (weekday.getDayOfWeek() == DayOfWeek.SATURDAY || weekday.getDayOfWeek() == DayOfWeek.SUNDAY) weekday = weekday.plusDays(1);
        pickDate(create, R.id.date_from_layout, weekday.plusDays(1));
        pickDate(create, R.id.date_to_layout, weekday);
        // A start day after the end day is refused locally, with nothing sent.
        refused(create, R.string.msg_error_date_time);
        assertTrue(server.getCRs().isEmpty());

        pickDate(create, R.id.date_from_layout, weekday);
        click(create, R.id.create_button);
        // With the days in order, every local check passes. The server then refuses the weekday,
        // its message appears in a dialog, the screen stays open and nothing is stored.
        waitForDialog("The chosen day is not a weekend day");
        assertFalse(create.isFinishing());
        assertTrue(server.getCRs().isEmpty());
    }

    @Test
    public void editRefusesAStartDayInThePast() throws Exception {
        login("20000002B", "staff123");
        // Seeds request 1 for the logged-in user, starting yesterday, then fetches it through the
        // API as the detail screen would receive it.
        addCR(1, 7, 1, 0, LocalDate.now().minusDays(1), "Trip");
        CR cr = api().getCrDetail(1).execute().body();
        // The CR_KEY and IS_EDIT_KEY extras put the screen into edit mode on the fetched request.
        Intent edit = new Intent(app, CreateCRActivity.class).putExtra("CR_KEY", cr).putExtra("IS_EDIT_KEY", true);
        CreateCRActivity create = Robolectric.buildActivity(CreateCRActivity.class, edit).setup().get();
        type(create, R.id.reason_text, "Trip, changed");
        // Only the reason changes, yet the past start day is still refused, and the server keeps
        // the old reason.
        refused(create, R.string.msg_error_from_date);
        assertEquals("Trip", serverCR(1).reason);
    }
}
