/*
 * Static string helpers: emptiness, email and phone checks, UTF-8 Base64 conversion both ways, and
 * a lookup of an image's file path from a media content URI.
 */
package com.seltevo.portal.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;

public class Utils {

    public static boolean isEmpty(String input) {
        return input == null || TextUtils.isEmpty(input);
    }

    /**
     * Null or empty input is rejected before the match against the platform email pattern; isPhone
     * works the same way with the phone pattern.
     */
    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return Patterns.PHONE.matcher(phone).matches();
    }

    public static String encodeBase64(String text) {
        if (isEmpty(text)) {
            return "";
        }
        String encoded;
        try {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // Base64.DEFAULT wraps long output and ends it with a newline, so the result is not
            // one bare line.
            encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }

        return encoded;
    }

    public static String decodeBase64(String text) {
        if (isEmpty(text)) {
            return "";
        }
        String decoded;
        try {
            // Malformed input throws and becomes an empty string, the same result that null or
            // empty input gives.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            decoded = new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }

        return decoded;
    }
    
    public static String getRealPathFromURI(Activity activity, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle. The URI must match at least
        // one row, and the DATA column of the first row is returned.
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
