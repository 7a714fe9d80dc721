/*
 * Runs a camera QR scanner for staff check-in. Each decoded code is parsed into request fields and
 * posted as JSON to the check-in endpoint. The reply fills the staff panel with name, ID number,
 * time, request type, greeting and avatar. After each result the scanner pauses, then resumes
 * after a delay on success or once the error dialog is closed. A one-second Handler tick counts
 * idle seconds in turnOffScanTime. Scans, errors and switching the camera on reset that count, and
 * reaching the limit switches the camera off.
 */
package com.seltevo.portal.activity.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.base.BaseActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.data.response.CheckInResponse;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.entity.Department;
import com.seltevo.portal.entity.Office;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.DateUtils;
import com.seltevo.portal.utils.DeviceUtils;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.Utils;
import com.seltevo.portal.view.CircleImageView;
import com.bumptech.glide.Glide;
import com.google.zxing.Result;

import java.net.ConnectException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckInActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;

    FrameLayout contentLayout;
    CircleImageView avatarImage;
    TextView nameText;
    TextView dniText;
    TextView timeText;
    TextView crTypeText;
    TextView titleText;
    TextView offCameraText;
    ImageButton switchButton;

    private ZXingScannerView scannerView;
    private User user;
    private Office currentOffice;
    /**
     * True while the camera is switched off, by the user or by the idle limit; it stops the idle
     * tick from counting and from rescheduling.
     */
    private boolean isOffCamera = false;
    /**
     * Built with the activity, so its tasks run on the main thread that creates the activity.
     */
    private Handler offScanHandler = new Handler();
    // Seconds without a scan; the camera is turned off after 60
    private int turnOffScanTime = 0;

    public static Intent newIntent(Context context) {
        return new Intent(context, CheckInActivity.class);
    }

    /**
     * Click target for the switch button, wired by the view binder.
     */
    void onSwitch() {
        switchCamera();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = pref.getUser();
        // Created before the layout is inflated, but it can only be added once ButterKnife.bind
        // has filled contentLayout.
        scannerView = new ZXingScannerView(this);
        setContentView(R.layout.activity_check_in);
        ButterKnife.bind(this);

        contentLayout.addView(scannerView);

        // On Android 6 and later the permission is requested at runtime; the camera itself is
        // started in onResume, not here.
        if (DeviceUtils.SDK_VERSION >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }

        setCurrentTimeText();
        // Must run before any scan result, because setTitleText reads currentOffice.
        getCurrentOffice();
        // Starts the idle tick one second from now.
        setOffCameraHandler();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Below Android 6 the camera permission is granted at install.
        if (DeviceUtils.SDK_VERSION < Build.VERSION_CODES.M || checkPermission()) {
            if (scannerView == null) {
                scannerView = new ZXingScannerView(this);
                contentLayout.addView(scannerView);
            }

            // Registers this activity to receive decoded codes in handleResult, then opens the
            // camera.
            scannerView.setResultHandler(this);
            scannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera for other apps; onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the camera and cancels the pending idle tick so the runnable no longer runs for a
        // destroyed activity.
        scannerView.stopCamera();
        if (offScanHandler != null) {
            offScanHandler.removeCallbacks(offScanRunnable);
        }
    }

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty result array gives no toast; the toast is the only effect here, and
                // starting the camera after a grant is left to onResume's permission check.
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted) {
                        showToast("Permission Granted, Now you can access camera");
                    } else {
                        showToast("Permission Denied, You cannot access and camera");
                    }
                }

                break;
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // The decoded text must hold at least six pipe-separated numbers in the order crID,
        // requester, crTypeID, start, end, finish. For example, 12|7|3|1000|2000|30 gives crID 12,
        // requester 7 and crTypeID 3. Fields past the sixth are ignored. A missing pipe, too few
        // fields or a non-numeric field all show the invalid-format dialog.
        String base64 = rawResult.getText();
        String result = Utils.decodeBase64(base64);
        if (!Utils.isEmpty(result) && result.contains("|")) {
            String[] arrayData = result.split("\\|");
            if (arrayData.length > 5) {
                try {
                    long crID = Long.valueOf(arrayData[0]);
                    long requester = Long.valueOf(arrayData[1]);
                    long crTypeID = Long.valueOf(arrayData[2]);
                    long startDateTime = Long.valueOf(arrayData[3]);
                    long endDateTime = Long.valueOf(arrayData[4]);
                    long finishTime = Long.valueOf(arrayData[5]);

                    // The office sent comes from the signed-in user, not from the code.
                    long officeID = user.getOfficeID();
                    checkInQRCode(crID, crTypeID, startDateTime, endDateTime, finishTime, requester, officeID);
                } catch (NumberFormatException e) {
                    // Passing -1 as the type ID leaves the dialog title without a type name,
                    // unless a stored CR type has that ID.
                    showCheckInErrorDialog(-1, getString(R.string.msg_error_qr_code_invalid_format));
                }
            } else {
                showCheckInErrorDialog(-1, getString(R.string.msg_error_qr_code_invalid_format));
            }
        } else {
            showCheckInErrorDialog(-1, getString(R.string.msg_error_qr_code_invalid_format));
        }
    }

    private void setOffCameraHandler() {
        // Each tick reschedules itself, so the chain runs until isOffCamera stops it or its
        // callbacks are removed.
        offScanHandler.postDelayed(offScanRunnable, 1000);
    }

    private Runnable offScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Counting pauses while the camera is off.
            if (!isOffCamera) {
                turnOffScanTime++;
            }

            // When the count reaches the limit, offCamera resets it to 0 and sets isOffCamera, so
            // the check below ends the chain; onCamera starts a new one.
            if (turnOffScanTime >= Constants.TURN_OFF_SCAN_TIME) {
                offCamera();
            }

            if (!isOffCamera) {
                setOffCameraHandler();
            }
        }
    };

    private void getCurrentOffice() {
        List<Office> listOffice = pref.getListOffice();
        // Picks an office that has a department matching the user's department ID; if none
        // matches, currentOffice stays null and setTitleText uses default hours.
        for (Office office : listOffice) {
            for (Department department : office.getListDepartment()) {
                if (user.getDeptID() == department.getDeptID()) {
                    currentOffice = office;
                    break;
                }
            }
        }
    }

    /**
     * Posts resumeCameraPreview after the given number of milliseconds; apart from onCamera, this
     * is how decoding restarts after a result.
     */
    private void resumeCamera(int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resumeCameraPreview(CheckInActivity.this);
            }
        }, time);
    }

    private void switchCamera() {
        // Turning the camera on happens at once; turning it off asks for confirmation first.
        if (isOffCamera) {
            onCamera();
        } else {
            offCameraConfirm();
        }
    }

    private void checkInQRCode(final long crID, final long crTypeID, final long startDateTime, final long endDateTime,
                               final long finishTime, final long requester, final long officeID) {

        // Both callbacks hide the progress indicator first, so every outcome clears it.
        showWaitProgress(this);

        // The QR start and end values are sent under the keys fromDateTime and toDateTime.
        Map<String, Object> params = new ArrayMap<>();
        params.put("crID", crID);
        params.put("crTypeID", crTypeID);
        params.put("fromDateTime", startDateTime);
        params.put("toDateTime", endDateTime);
        params.put("finishTime", finishTime);
        params.put("requester", requester);
        params.put("officeID", officeID);

        JSONObject jsonObject = new JSONObject(params);
        RequestBody requestBody = RequestBody.create(APIClient.CONTENT_TYPE, jsonObject.toString());

        Call<CheckInResponse> call = apiInterface.checkInQRCode(requestBody);
        // Retrofit runs the call in the background and delivers these callbacks on the Android
        // main thread, so they can update views directly.
        call.enqueue(new Callback<CheckInResponse>() {
            @Override
            public void onResponse(Call<CheckInResponse> call, Response<CheckInResponse> response) {
                hideWaitProgress();

                // A success code with an empty body is still reported as an error.
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        showCheckInErrorDialog(crTypeID, getString(R.string.did_not_response_server));
                        return;
                    }

                    CR cr = response.body().getCr();
                    User employee = response.body().getEmployee();

                    // On success the panel is filled and the success sound plays. Scanning then
                    // resumes after 1.5 s, and the idle count restarts.
                    updateView(cr, employee);
                    playRingtone(R.raw.success);
                    resumeCamera(1500);
                    turnOffScanTime = 0;
                } else {
                    try {
                        // Any other status shows the raw error body as the message; if it cannot
                        // be read, the generic message is shown.
                        showCheckInErrorDialog(crTypeID, response.errorBody().string());
                    } catch (Exception e) {
                        showCheckInErrorDialog(crTypeID, getString(R.string.msg_error_exception));
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckInResponse> call, Throwable t) {
                Logger.e(CheckInActivity.this, "Error Register: " + t.getMessage());
                hideWaitProgress();

                // Connection failures get the network message; every other failure gets the
                // generic one.
                if (t instanceof ConnectException) {
                    showCheckInErrorDialog(crTypeID, getString(R.string.msg_error_network));
                } else {
                    showCheckInErrorDialog(crTypeID, getString(R.string.msg_error_exception));
                }
            }
        });
    }

    private void updateView(CR cr, User employee) {
        nameText.setText(employee.getEmployeeName());
        dniText.setText(getString(R.string.dni_number, employee.getDni()));
        long timeStamp;
        // A positive actual end time is preferred. Otherwise the actual start time is shown and
        // used to pick the greeting.
        if (cr.getActualToDateTime() > 0) {
            timeStamp = cr.getActualToDateTime();
        } else {
            timeStamp = cr.getActualFromDateTime();
        }
        String strTime = DateUtils.convertTimeStampToString(timeStamp, "HH:mm:ss");
        timeText.setText(strTime);

        List<CRType> listCRType = pref.getListCRType();
        // The type name comes from the stored CR type list; if no ID matches, the earlier text
        // stays.
        for (CRType type : listCRType) {
            if (type.getCrTypeID() == cr.getCrTypeID()) {
                crTypeText.setText(type.getName());
                break;
            }
        }

        setTitleText(timeStamp);

        // Glide loads the avatar in the background and shows the default image until the avatar
        // arrives.
        Glide
                .with(this)
                .load(Uri.parse(employee.getAvatar()))
                .placeholder(R.drawable.img_avatar_default)
                .into(avatarImage);
    }

    /**
     * Chooses a greeting by comparing the given time with four schedule points on today's date,
     * taken from the current office or from default hours.
     */
    private void setTitleText(long currentTime) {
        String currentDate = DateUtils.formatDateToString(new Date(), "dd/MM/yyyy");

        String checkInAmHour;
        String checkOutAmHour;
        String checkInPmHour;
        String checkOutPmHour;
        if (currentOffice != null) {
            checkInAmHour = currentOffice.getCheckInAmHour() + ":" + currentOffice.getCheckInAmMinute();
            checkOutAmHour = currentOffice.getCheckOutAmHour() + ":" + currentOffice.getCheckOutAmMinute();
            checkInPmHour = currentOffice.getCheckInPmHour() + ":" + currentOffice.getCheckInPmMinute();
            checkOutPmHour = currentOffice.getCheckOutPmHour() + ":" + currentOffice.getCheckOutPmMinute();
        } else {
            checkInAmHour = "08:30";
            checkOutAmHour = "12:45";
            checkInPmHour = "14:00";
            checkOutPmHour = "18:30";
        }

        long checkInAmTime = DateUtils.convertDateStringToTimeStamp(currentDate + " " + checkInAmHour,
                "dd/MM/yyyy HH:mm");
        long checkOutAmTime = DateUtils.convertDateStringToTimeStamp(currentDate + " " + checkOutAmHour,
                "dd/MM/yyyy HH:mm");
        long checkInPmTime = DateUtils.convertDateStringToTimeStamp(currentDate + " " + checkInPmHour,
                "dd/MM/yyyy HH:mm");
        long checkOutPmTime = DateUtils.convertDateStringToTimeStamp(currentDate + " " + checkOutPmHour,
                "dd/MM/yyyy HH:mm");

        // The time arrives in milliseconds and is turned into seconds before it is compared with
        // the converted schedule times.
        currentTime /= 1000;
        String title;

        // With default hours, 08:00 gives morning, 13:00 afternoon and 19:00 goodbye, while 10:00
        // or 15:00 falls through to hello.
        if (currentTime <= checkInAmTime) {
            // Morning
            title = getString(R.string.good_morning);
        } else if (currentTime >= checkOutAmTime && currentTime <= checkInPmTime) {
            // Afternoon, lunch
            title = getString(R.string.good_afternoon);
        } else if (currentTime >= checkOutPmTime) {
            title = getString(R.string.goodbye);
        } else {
            title = getString(R.string.hello);
        }

        titleText.setText(title);
    }

    private void showCheckInErrorDialog(long crTypeID, String msg) {
        // An error counts as activity, so the idle count restarts.
        turnOffScanTime = 0;
        playRingtone(R.raw.fail);
        String title = getString(R.string.msg_error_title);
        List<CRType> listCRType = pref.getListCRType();
        for (CRType type : listCRType) {
            if (type.getCrTypeID() == crTypeID) {
                // Appends the type name in upper case when the ID matches a stored type.
                title += ": " + type.getName().toUpperCase();
                break;
            }
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(Html.fromHtml("<font color='#C72F2F'>" + title + "</font>"));
        alertDialog.setMessage(msg);
        // Closing the dialog resumes scanning after 0.5 s, which is how decoding restarts after an
        // error.
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                resumeCamera(500);
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void playRingtone(int resourceID) {
        // A new player is made for each sound, and the completion listener releases it when
        // playback ends.
        MediaPlayer mPlayer = MediaPlayer.create(this, resourceID);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setLooping(false);
        mPlayer.setOnCompletionListener(MediaPlayer::release);
        mPlayer.start();
    }

    private void onCamera() {
        turnOffScanTime = 0;
        isOffCamera = false;
        scannerView.resumeCameraPreview(this);
        scannerView.startCamera();
        scannerView.setVisibility(View.VISIBLE);
        offCameraText.setVisibility(View.GONE);
        switchButton.setImageResource(R.drawable.ic_switch_on);
        // Any pending tick is removed before a new one is scheduled, so only one idle chain runs.
        offScanHandler.removeCallbacks(offScanRunnable);
        setOffCameraHandler();
    }

    private void offCamera() {
        turnOffScanTime = 0;
        // Setting this makes the running tick stop rescheduling itself.
        isOffCamera = true;
        scannerView.stopCamera();
        scannerView.setVisibility(View.GONE);
        offCameraText.setVisibility(View.VISIBLE);
        switchButton.setImageResource(R.drawable.ic_switch_off);

        // Puts the panel back to its placeholder texts, the current time and the default avatar.
        titleText.setText(R.string.staff_information);
        nameText.setText(R.string.staff_name);
        dniText.setText(R.string.dni);
        crTypeText.setText(R.string.cr_type);
        setCurrentTimeText();
        avatarImage.setImageResource(R.drawable.img_avatar_default);
    }

    /**
     * Only OK turns the camera off; Cancel just closes the dialog and leaves the idle count
     * running.
     */
    private void offCameraConfirm() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                offCamera();
            }
        });
        alert.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setMessage(R.string.off_scan_confirm);

        alert.create().show();
    }

    private void setCurrentTimeText() {
        // Shows the clock time at the moment of the call; the text is not refreshed afterwards.
        String curTime = DateUtils.convertTimeStampToString(System.currentTimeMillis(), "HH:mm:ss");
        timeText.setText(curTime);
    }
}
