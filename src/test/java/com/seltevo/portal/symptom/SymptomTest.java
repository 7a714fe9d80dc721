/*
 * Exercises symptom declaration end to end against the stub server. It covers the profile form on
 * SymptomDeclarationActivity with its checks, the yes/no symptom list on SymptomStatementActivity,
 * the once-per-day rule, the server switch for Home's declare button, and the QR image of
 * SymptomQRCodeActivity. Helpers keep the UI synchronous: clicks and confirmations idle the main
 * looper, row forces a RecyclerView layout so view holders exist, and post writes straight to the
 * server with the current token to set up earlier state. Server records are read back after each
 * flow to check what was saved.
 */
package com.seltevo.portal.symptom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.seltevo.portal.PortalTest;
import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.activity.symptom.SymptomDeclarationActivity;
import com.seltevo.portal.activity.symptom.SymptomQRCodeActivity;
import com.seltevo.portal.activity.symptom.SymptomStatementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneId;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import portalstub.PortalServer;

public class SymptomTest extends PortalTest {

    @Test
    public void staffDeclaresNoSymptomsFromHome() {
        // The intent returned by login is used directly to start home.
        HomeStaffActivity home = Robolectric.buildActivity(HomeStaffActivity.class, login("20000002B", "staff123")).setup().get();
        waitUntil("declare button", () -> home.findViewById(R.id.declare_symptom_button).getVisibility() == View.VISIBLE);
        click(home, R.id.declare_symptom_button);
        SymptomDeclarationActivity profile = Robolectric.buildActivity(SymptomDeclarationActivity.class,
                waitForNext(home, SymptomDeclarationActivity.class)).setup().get();
        assertEquals("Tomas Okafor", text(profile, R.id.edt_full_name));
        assertEquals("20000002B", text(profile, R.id.edt_dni));
        assertEquals("600100102", text(profile, R.id.edt_phone_number));
        // The profile is prefilled from the logged-in employee, and a non-empty phone is locked
        // against editing.
        assertFalse(profile.findViewById(R.id.edt_phone_number).isFocusable());
        // The month is 1-based here; pickBirthday converts it for DatePicker.
        pickBirthday(profile, 1990, 5, 12);
        assertEquals("12/05/1990", text(profile, R.id.edt_birth_day));
        click(profile, R.id.btn_continue);
        confirm(app.getString(R.string.confirm_info));
        SymptomStatementActivity statement = Robolectric.buildActivity(SymptomStatementActivity.class,
                waitForNext(profile, SymptomStatementActivity.class)).setup().get();
        // The saved birthday is local midnight of that date in epoch milliseconds, stored as a
        // string on both the server and the cached user.
        long birthdayMs = LocalDate.of(1990, 5, 12).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000;
        assertEquals(String.valueOf(birthdayMs), server.employeeByDni("20000002B").birthDay);
        assertEquals(String.valueOf(birthdayMs), pref.getUser().getBirthDay());

        RecyclerView rv = statement.findViewById(R.id.rcv_symptoms);
        // The server's list has five symptoms; checking before it loads would see an empty
        // adapter.
        waitUntil("symptom list", () -> rv.getAdapter().getItemCount() == 5);
        assertEquals("Fever (38 C or higher)", ((TextView) row(rv, 0).findViewById(R.id.txt_content)).getText().toString());
        // Continue stays disabled until every symptom is answered.
        assertFalse(statement.findViewById(R.id.btn_continue).isEnabled());
        click(statement, R.id.checkbox_all);
        // The all-no checkbox answers every row with no, including the last one.
        assertTrue(((CompoundButton) row(rv, 4).findViewById(R.id.btn_no)).isChecked());
        type(statement, R.id.edt_other_symptom, "Headache");
        click(statement, R.id.btn_continue);
        confirm(app.getString(R.string.confirm_declare));
        waitForDialog(app.getString(R.string.symptom_declaration_successful));
        // The statement screen must stay open while the success dialog is up and move to home only
        // after the dialog is confirmed.
        assertFalse("open until the save's result is read", statement.isFinishing());
        confirm(app.getString(R.string.symptom_declaration_successful));
        waitForNext(statement, HomeStaffActivity.class);
        // Exactly one declaration is saved, for employee 102, with the free text as commentary and
        // today's ISO date.
        assertEquals(1, server.getSymptomDeclarations().size());
        PortalServer.SymptomDeclaration d = server.getSymptomDeclarations().get(0);
        assertEquals(102, d.empId);
        assertEquals("Headache", d.commentary);
        assertEquals(LocalDate.now().toString(), d.date);
    }

    @Test
    public void anyYesListsWhyTheOfficeCannotBeEntered() {
        login("20000002B", "staff123");
        SymptomStatementActivity statement = Robolectric.buildActivity(SymptomStatementActivity.class).setup().get();
        RecyclerView rv = statement.findViewById(R.id.rcv_symptoms);
        waitUntil("symptom list", () -> rv.getAdapter().getItemCount() == 5);
        // A row scrolled out and reused for another symptom shows that symptom's own text.
        ((EditText) row(rv, 0).findViewById(R.id.edt)).setText("Cough");
        // A 10 px tall layout and a 5000 px scroll move row 0's view out of sight so it can be
        // reused for position 4.
        rv.layout(0, 0, 1080, 10);
        rv.scrollBy(0, 5000);
        assertEquals("", text(rv.findViewHolderForAdapterPosition(4).itemView, R.id.edt));
        View cont = statement.findViewById(R.id.btn_continue);
        clickView(row(rv, 0).findViewById(R.id.btn_yes));
        // One yes leaves four of the five rows unanswered.
        assertFalse("four symptoms still unanswered", cont.isEnabled());
        click(statement, R.id.checkbox_all);
        assertTrue(cont.isEnabled());
        // The all-no checkbox toggles: checked sets every answer to no, and unchecked clears them
        // all, which disables Continue again.
        assertTrue("no to all overwrites a yes", ((CompoundButton) row(rv, 0).findViewById(R.id.btn_no)).isChecked());
        click(statement, R.id.checkbox_all);
        assertFalse(cont.isEnabled());
        assertFalse(((CompoundButton) row(rv, 0).findViewById(R.id.btn_no)).isChecked());
        click(statement, R.id.checkbox_all);
        clickView(row(rv, 0).findViewById(R.id.btn_yes));
        // After no to all, switching rows 0 and 2 to yes keeps every row answered.
        clickView(row(rv, 2).findViewById(R.id.btn_yes));
        assertTrue(cont.isEnabled());
        click(statement, R.id.btn_continue);
        confirm(app.getString(R.string.confirm_declare));
        // The dialog lists each yes answer numbered in list order with blank lines between them,
        // and nothing is saved or started.
        waitForDialog(app.getString(R.string.you_can_not_access_the_office)
                + "\n\n1. Fever (38 C or higher)\n\n2. Shortness of breath");
        assertNull(shadowOf(statement).getNextStartedActivity());
        assertTrue(server.getSymptomDeclarations().isEmpty());
    }

    @Test
    public void secondDeclarationTheSameDayIsRefused() throws Exception {
        ActivityController<HomeStaffActivity> c = Robolectric.buildActivity(HomeStaffActivity.class, login("20000002B", "staff123")).setup();
        HomeStaffActivity home = c.get();
        // Saves a declaration for employee 102 directly through the API, so one already exists for
        // today.
        post("api/v1/auth/log/symptom/save", "{\"empId\":102,\"commentary\":\"\"}");
        // This button checks the daily limit before opening anything and shows the refusal.
        home.findViewById(R.id.symptom_declaration_button).performClick();
        waitForDialog(app.getString(R.string.you_only_declare_one_time_per_day));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Home's declare button skips that check: the statement screen refuses at the end.
        SymptomStatementActivity statement = Robolectric.buildActivity(SymptomStatementActivity.class).setup().get();
        RecyclerView rv = statement.findViewById(R.id.rcv_symptoms);
        waitUntil("symptom list", () -> rv.getAdapter().getItemCount() == 5);
        click(statement, R.id.checkbox_all);
        click(statement, R.id.btn_continue);
        confirm(app.getString(R.string.confirm_declare));
        waitForDialog(app.getString(R.string.you_only_declare_one_time_per_day));
        assertNull(shadowOf(statement).getNextStartedActivity());
        // Still only the declaration posted through the API.
        assertEquals(1, server.getSymptomDeclarations().size());
    }

    @Test
    public void declareButtonFollowsServerSetting() {
        ActivityController<HomeStaffActivity> c = Robolectric.buildActivity(HomeStaffActivity.class, login("20000002B", "staff123")).setup();
        View button = c.get().findViewById(R.id.declare_symptom_button);
        waitUntil("declare button shown", () -> button.getVisibility() == View.VISIBLE);
        server.symptomDeclarationEnabled = false;
        // The setting is read again on resume, so pausing and resuming after the server change
        // hides the button.
        c.pause().resume();
        waitUntil("declare button gone", () -> button.getVisibility() == View.GONE);
    }

    @Test
    public void profileChecksComeInScreenOrder() {
        PortalServer.Employee lucia = server.employeeByDni("20000003C");
        // Blanking these fields on the server makes the form start empty and editable for this
        // employee.
        lucia.employeeName = "";
        lucia.contactNumber = "";
        lucia.email = "";
        lucia.address = "";
        login("20000003C", "staff456");
        SymptomDeclarationActivity a = Robolectric.buildActivity(SymptomDeclarationActivity.class).setup().get();
        assertTrue("empty values stay editable", a.findViewById(R.id.edt_phone_number).isFocusable());
        // Each expectCheck presses Continue and expects only the first failing check, so fields
        // are filled one at a time in screen order.
        expectCheck(a, R.string.please_input_your_full_name);
        type(a, R.id.edt_full_name, "Lucia Brennan");
        expectCheck(a, R.string.please_input_your_phone_number);
        type(a, R.id.edt_phone_number, "abc");
        expectCheck(a, R.string.your_phone_number_is_invalid);
        // Brackets, spaces and a dash pass the app's own phone check, so the next check reached is
        // the email.
        type(a, R.id.edt_phone_number, "(600) 100-103");
        expectCheck(a, R.string.please_input_your_email);
        type(a, R.id.edt_email, "lucia@");
        expectCheck(a, R.string.your_email_is_invalid);
        type(a, R.id.edt_email, "lucia@example.com");
        expectCheck(a, R.string.please_input_your_birthday);
        pickBirthday(a, 1985, 1, 3);
        expectCheck(a, R.string.please_input_your_home_address);
        type(a, R.id.edt_home_address, "21 Cedar Court");
        // The app takes the phone; the server refuses it and its message is shown.
        click(a, R.id.btn_continue);
        confirm(app.getString(R.string.confirm_info));
        waitForDialog("Invalid phone number");
        // The confirm checkbox stays ticked after the refusal, no screen starts, and the server
        // keeps the empty phone.
        assertTrue(((CompoundButton) a.findViewById(R.id.checkbox_confirm)).isChecked());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", lucia.contactNumber);
    }

    @Test
    public void symptomQRCodeShowsTheText() throws Exception {
        // The payload is a pipe-separated string with employee 102 and today's date.
        String text = "SYMPTOM|102|" + LocalDate.now();
        SymptomQRCodeActivity a = Robolectric.buildActivity(SymptomQRCodeActivity.class,
                SymptomQRCodeActivity.newIntent(app, text)).setup().get();
        ImageView image = a.findViewById(R.id.qr_code_image);
        waitUntil("QR image", () -> image.getDrawable() != null);
        // Reads the shown bitmap back as ARGB pixels and decodes it with ZXing, so the check is on
        // the encoded text rather than the image bytes.
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)));
        assertEquals(text, new QRCodeReader().decode(bin).getText());
    }

    // ---------------------------------------------------------------- helpers

    private static String text(Activity a, int id) {
        // Casts to EditText, so it fails on a view of any other type.
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((EditText) v.findViewById(id)).getText().toString();
    }

    private static void clickView(View v) {
        v.performClick();
        // Idling the main looper runs work posted by the click before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The month is 1-based, e.g. 5 becomes 4 for DatePicker; the picker panel must be visible
     * after the icon click.
     */
    private static void pickBirthday(Activity a, int year, int month, int day) {
        click(a, R.id.iv_birthday_picker);
        assertEquals(View.VISIBLE, a.findViewById(R.id.picker_view).getVisibility());
        ((DatePicker) a.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        click(a, R.id.ok_button);
    }

    /** Continue shows the check's message; OK closes it. */
    private void expectCheck(Activity a, int message) {
        click(a, R.id.btn_continue);
        Dialog d = waitForDialog(app.getString(message));
        // button1 is the dialog's positive button; after it closes, no activity may have started.
        d.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Presses OK on the app's ConfirmDialog. */
    private static void confirm(String message) {
        // Waits for the dialog by its message, presses the positive button and idles the looper so
        // the confirmed action has run.
        AlertDialog d = (AlertDialog) waitForDialog(message);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView rv, int i) {
        // Measures and lays out at 1080 by 1920 so view holders exist for the visible positions; a
        // position not laid out has no holder and fails on the dereference.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private void post(String path, String json) throws Exception {
        // Sends an authenticated JSON POST from outside the app using the current token and
        // requires HTTP 200; try-with-resources closes the response.
        Request req = new Request.Builder().url(server.baseUrl() + path)
                .header("Authorization", "Bearer " + pref.getAccessToken())
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            assertEquals(200, r.code());
        }
    }
}
