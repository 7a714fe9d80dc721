/*
 * Shows a QR code built from a string that the launching intent passes in. initData reads the
 * extra stored under QR_CODE_CONTENT and starts a background task that encodes it into a bitmap.
 * The task shows a progress indicator before it runs, and back on the main thread it sets the
 * image and shows an error message if encoding failed. The encoded image travels through the
 * qrCodeBitmap field, while the task's return value carries only the error text.
 */
package com.seltevo.portal.activity.symptom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.utils.ImageUtils;
import com.seltevo.portal.utils.Logger;
import com.google.zxing.WriterException;

/**
 * Screen symptom QR code.
 */
public class SymptomQRCodeActivity extends ActionbarActivity {
    public static final String QR_CODE_CONTENT = "QRCodeContent";

    ImageView ic_back;
    ImageView qrCodeImage;

    private String qrCodeContent;
    private Bitmap qrCodeBitmap;

    public static Intent newIntent(Context context, String qrCodeContent) {
        Intent intent = new Intent(context, SymptomQRCodeActivity.class);
        intent.putExtra(QR_CODE_CONTENT, qrCodeContent);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symptom_qr_code);
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        ic_back.setOnClickListener(
                view -> onBackPressed()
        );
        qrCodeContent = getIntent().getStringExtra(QR_CODE_CONTENT);
        new GenQRCodeAsyncTask(qrCodeContent).execute();
    }

    /**
     * Returns an empty string on success, or the localized error text when encoding throws
     * WriterException; onPostExecute treats any non-empty result as an error.
     */
    private String setQRCodeImage(String qrCodeContent) {
        try {
            qrCodeBitmap = ImageUtils.textToImageEncode(this, qrCodeContent);
            return "";
        } catch (WriterException e) {
            Logger.e("QRCodeResponse error: " + e.getMessage());
            return getString(R.string.msg_error_qr_code);
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class GenQRCodeAsyncTask extends AsyncTask<String, String, String> {
        private String qrCode;

        /**
         * The content is passed through the constructor, so execute is called without arguments.
         */
        GenQRCodeAsyncTask(String qrCode) {
            this.qrCode = qrCode;
        }

        @Override
        protected String doInBackground(String... strings) {
            return setQRCodeImage(qrCode);
        }

        @Override
        protected void onPreExecute() {
            showWaitProgress(SymptomQRCodeActivity.this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String message) {
            // Runs on the main thread after the background work, so the view can be updated here.
            // If encoding failed, qrCodeBitmap is still unset and the error message is shown.
            qrCodeImage.setImageBitmap(qrCodeBitmap);
            hideWaitProgress();
            if (!message.isEmpty()) {
                showAlertDialog(message);
            }
        }
    }
}
