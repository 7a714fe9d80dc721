/*
 * Turns text into a QR code bitmap, saves a bitmap to the media store and returns its URI, creates
 * an empty JPEG file in the app's external pictures folder, and downsizes a media-store image to
 * at most 1200 pixels wide or 1600 high. The methods are static and independent and share only the
 * QR size constant.
 */
package com.seltevo.portal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.seltevo.portal.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageUtils {
    /**
     * Requested QR side in pixels. It sets both the width and the height, and it is also the row
     * stride when the pixels are copied into the bitmap.
     */
    private static final int QR_CODE_WIDTH = 800;

    public static Bitmap textToImageEncode(Context context, String qrText) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // If ZXing rejects the content with IllegalArgumentException, the method returns null.
            // A WriterException from encoding goes up to the caller.
            bitMatrix = new MultiFormatWriter().encode(qrText, BarcodeFormat.DATA_MATRIX.QR_CODE,
                    QR_CODE_WIDTH, QR_CODE_WIDTH, null);

        } catch (IllegalArgumentException e) {
            return null;
        }

        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Pixels are filled row by row: pixel (x, y) goes to index y * width + x, so (3,
                // 2) in an 800-wide matrix lands at 1603. Set modules get the black resource
                // colour and the rest get white.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        context.getResources().getColor(R.color.black) :context.getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight,
                Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, QR_CODE_WIDTH, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Returns null when the media store does not take the image.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // insertImage returns the new content URI as a string, or null when the insert fails, and
        // that string is parsed back into a Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    public static File createImageFile(Context context) throws IOException {
        // The millisecond timestamp prefix and createTempFile's own unique suffix keep the names
        // distinct, and the file is created empty on disk.
        String imageFileName = "bhrp_" + System.currentTimeMillis() + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public static Bitmap scaleImageBitmap(Context context, Uri imagePath) throws IOException {
        Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imagePath);
        int originalImageWidth = originalBitmap.getWidth();
        int originalImageHeight = originalBitmap.getHeight();
        float ratio = (float) originalImageWidth / originalImageHeight;
        int w = originalImageWidth;
        int h = originalImageHeight;

        // The width cap is checked first, and the height cap applies only when the width is
        // already within 1200. For example, 2400x1800 (ratio 1.33) becomes 1200x900 and 1000x2000
        // (ratio 0.5) becomes 800x1600, while an image within both limits keeps its size.
        if (1200 < originalImageWidth) {
            w = 1200;
            h = Math.round(w / ratio);
        } else {
            if (1600 < originalImageHeight) {
                w = Math.round(1600 * ratio);
                h = 1600;
            }
        }

        float scaleWidth = ((float) w / originalBitmap.getWidth());
        float scaleHeight = ((float) h / originalBitmap.getHeight());

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, false);
        return resizedBitmap;
    }
}
