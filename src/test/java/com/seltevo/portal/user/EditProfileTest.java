/*
 * Robolectric tests of editing a staff profile. They save a new phone number with an avatar picked
 * from the gallery or taken with the camera, then check the server's employee record, the uploaded
 * bytes, the saved user and the Home header. FakeMediaStore is registered under the media store
 * authority before each test and maps an image content URI to <id>.jpg in the cache directory.
 * chooseAvatar taps the avatar, answers the camera/gallery dialog and returns the intent the app
 * started for a result. The test answers that intent with receiveResult, and save then waits for
 * the success toast.
 */
package com.seltevo.portal.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.activity.user.EditProfileActivity;
import com.seltevo.portal.home.HomeScreenSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import portalstub.PortalServer;

public class EditProfileTest extends HomeScreenSupport {

    /** The device's media store: a new image gets id 8, and _data names the file <id>.jpg in the cache. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Maps a content URI to cache/<last segment>.jpg, e.g. a URI ending in /7 to 7.jpg, the
         * file the gallery test writes.
         */
        private File file(Uri uri) { return new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".jpg"); }
        @Override public boolean onCreate() { return true; }
        /**
         * Every insert yields id 8 appended to the given URI, which is why the camera test
         * prepares 8.jpg and registers an output stream for the URI ending in /8.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 8); }
        /**
         * Projection, selection and sort are ignored: each query returns one row holding only the
         * _data column, with the cache file path for the URI's id.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file(uri).getPath()});
            return c;
        }
        /**
         * No state is kept: update reports one row changed and delete reports none.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    @Before
    public void mediaStore() {
        // Runs before each test, so content resolver calls on media URIs reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void phoneAndGalleryAvatarAreSavedAndHomeHeaderFollows() throws Exception {
        HomeStaffActivity home = openHome("20000002B", "staff123");
        EditProfileActivity edit = openEditProfile(home);
        assertEquals("600100102", text(edit, R.id.phone_edit_text));
        File photo = new File(app.getCacheDir(), "7.jpg");
        // A 6x4 picture written in PNG format under a .jpg name; the test later requires the
        // server's stored bytes to equal this file byte for byte.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        type(edit, R.id.phone_edit_text, "611 222 333");
        // The negative button answers gallery, which must start ACTION_PICK.
        Intent pick = chooseAvatar(edit, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the media URI ending in /7, which FakeMediaStore resolves to the
        // 7.jpg written above.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        save(edit);

        ImageView header = home.findViewById(R.id.avatar_image);
        // Right after saving, the header drawable must be square (width equals height), so it is
        // not yet showing the 6x4 picture; the wait at the end polls until it is wider than tall.
        assertEquals(header.getDrawable().getIntrinsicWidth(), header.getDrawable().getIntrinsicHeight());
        PortalServer.Employee me = server.employeeByDni("20000002B");
        assertEquals("611 222 333", me.contactNumber);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.getFile(me.avatar));
        // The saved user's avatar is the server's files/ URL for the stored file name.
        assertEquals(server.baseUrl() + "files/" + me.avatar, pref.getUser().getAvatar());
        waitUntil("Home header showing the 6x4 avatar", () -> header.getDrawable().getIntrinsicWidth() > header.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void phoneIsCheckedAndServerRefusalShownThenCameraPhotoIsSaved() throws Exception {
        EditProfileActivity edit = openEditProfile(openHome("20000002B", "staff123"));
        // Blank and non-numeric numbers are refused by the app with its own messages; the dashed
        // number passes the app, and the server's phone rule refuses it with "Invalid phone
        // number".
        type(edit, R.id.phone_edit_text, "  ");
        click(edit, R.id.save_button);
        waitForDialog(app.getString(R.string.msg_error_phone_empty));
        type(edit, R.id.phone_edit_text, "phone");
        click(edit, R.id.save_button);
        waitForDialog(app.getString(R.string.msg_error_phone_format));
        type(edit, R.id.phone_edit_text, "600-100-999");
        click(edit, R.id.save_button);
        waitForDialog("Invalid phone number");
        PortalServer.Employee me = server.employeeByDni("20000002B");
        // The refused save left the seeded number unchanged on the server.
        assertEquals("600100102", me.contactNumber);

        // A valid number again, so the camera save below can succeed.
        type(edit, R.id.phone_edit_text, "600100102");
        File photo = new File(app.getCacheDir(), "8.jpg");
        // The insert gets id 8 from FakeMediaStore and the image bytes are written to the stream
        // registered for that URI, so they land in 8.jpg.
        shadowOf(app.getContentResolver()).registerOutputStream( // where MediaStore.insertImage writes
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"), new FileOutputStream(photo));
        Intent capture = chooseAvatar(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera reply carries a 5x5 bitmap in the "data" extra, the thumbnail form of an
        // ACTION_IMAGE_CAPTURE result.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)));
        save(edit);
        byte[] written = Files.readAllBytes(photo.toPath());
        // A non-empty file shows the bitmap went through the registered stream; the next line
        // requires the upload to be exactly those bytes.
        assertTrue(written.length > 0);
        assertArrayEquals(written, server.getFile(me.avatar));
    }

    private void save(EditProfileActivity edit) {
        click(edit, R.id.save_button);
        // Success is recognised only by the latest toast showing the update_profile_successful
        // string.
        waitUntil("saved", () -> app.getString(R.string.update_profile_successful).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static EditProfileActivity openEditProfile(HomeStaffActivity home) {
        click(home, R.id.info_layout);
        // Tapping the info area makes Home start EditProfileActivity, which is built here from the
        // started intent.
        return Robolectric.buildActivity(EditProfileActivity.class, waitForNext(home, EditProfileActivity.class)).setup().get();
    }

    /** Taps the avatar and answers camera (positive) or gallery (negative); returns the intent the app started. */
    private static Intent chooseAvatar(EditProfileActivity edit, int button) {
        click(edit, R.id.avatar_image);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work posted by the button click before the
        // started-for-result intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(edit).getNextStartedActivityForResult().intent;
    }
}
