/*
 * Decides where the app goes at launch: it asks the server whether an update is needed, makes sure
 * the storage permissions are settled, then reads the saved user record and either logs in
 * automatically or opens login or registration. Control runs onCreate → checkForUpdateApp →
 * requestStoragePermission → detectUserType, and when permissions must be asked for, it resumes in
 * onRequestPermissionsResult instead. detectUserType picks staff or security login from the first
 * part of the record. Both login callbacks store the token and the login flag in pref, then start
 * the next screen and finish this one.
 */
package com.seltevo.portal.activity.home;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.user.LoginActivity;
import com.seltevo.portal.activity.user.RegisterActivity;
import com.seltevo.portal.base.BaseActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.data.response.CheckForUpdate;
import com.seltevo.portal.data.response.LoginResponse;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.enums.UserType;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.StoreUtils;
import com.seltevo.portal.utils.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    /**
     * Must match the check in onRequestPermissionsResult, which is how routing resumes after the
     * system permission dialog.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Loaded from pref in onCreate and then changed in place by detectUserType and replaced by
     * updateUser; both login requests read the dni and password from it.
     */
    private User user;
    private CheckForUpdate checkForUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the splash layout is shown full screen
        // from its first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        user = pref.getUser();
        setContentView(R.layout.activity_splash);
        // The token fetched here is only logged; the staff login fetches its own token again.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(checkResultToken -> {
                    Log.d("checkResultToken", "\n=================================");
                    Log.d("checkResultToken", checkResultToken);
                    Log.d("checkResultToken", "===================================");
                });
        pref.initData(apiInterface);
        // Starts the chain that ends in a screen change; the activity stays on the splash layout
        // until a callback moves on.
        checkForUpdateApp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The stored user is kept in the app's own files, so a denied request routes on as well.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            detectUserType();
        }
    }

    /**
     * The record has the form "<type>-<dni>[-<password>]". The copy in pref and the copy in
     * user_content.txt are kept in step: whichever one is present fills the other.
     */
    private void detectUserType() {
        String userContentFile = pref.getUserContentFile();
        // Nothing in pref, so the file is read and decoded; a non-empty result is saved to pref so
        // the next launch reads pref first.
        if (Utils.isEmpty(userContentFile)) {
            userContentFile = StoreUtils.readContentTextFile(this, "user_content.txt");
            userContentFile = Utils.decodeBase64(userContentFile);
            if (!Utils.isEmpty(userContentFile)) {
                pref.saveUserContentFile(userContentFile);
            }
        } else {
            // pref holds the record, so it is encoded and written back to the file, which
            // refreshes the file copy.
            StoreUtils.writeContentTextFile(this, "user_content.txt", Utils.encodeBase64(userContentFile));
        }

        if (Utils.isEmpty(userContentFile)) {
            moveToRegisterScreen(false);
        } else {
            // A record with no "-" gives one part and sends the user to registration, the same as
            // an empty record.
            String[] userTypeData = userContentFile.split("-");
            if (userTypeData.length > 1) {
                boolean hasLogin = pref.hasLogin();
                String dni = userTypeData[1];
                int userType = Integer.valueOf(userTypeData[0]);
                if (userType == UserType.STAFF.toInt()) {
                    // A staff user already logged in logs in again quietly, and the push token is
                    // sent with it. If the token fetch fails, an empty token is sent so the login
                    // still happens.
                    if (hasLogin) {
                        FirebaseMessaging.getInstance().getToken()
                                .addOnSuccessListener(token -> loginForStaff(token))
                                .addOnFailureListener(e -> loginForStaff(""));
                    } else {
                        // A staff user not yet logged in gets the dni and type saved and goes to
                        // the login screen to type a password.
                        user.setDni(dni);
                        user.setUserType(userType);
                        pref.saveUser(user);
                        moveToLoginActivity();
                    }
                } else {
                    // A non-staff record is expected to carry a third part, the password. That
                    // part is copied into the user only when no login is stored, and then the
                    // security login runs either way.
                    if (!hasLogin) {
                        String password = userTypeData[2];
                        user.setDni(dni);
                        user.setUserType(userType);
                        user.setPassword(password);
                        pref.saveUser(user);
                    }
                    loginForSecurity();
                }
            } else {
                moveToRegisterScreen(false);
            }
        }
    }

    /**
     * Sends dni, stored password, app version, OS and push token as JSON. On success it replaces
     * the stored user with the returned employee.
     */
    private void loginForStaff(String deviceToken) {
        Map<String, Object> bodyParams = new ArrayMap<>();
        bodyParams.put("dni", user.getDni());
        bodyParams.put("password", user.getPassword());
        bodyParams.put("version", "2.0.5");
        bodyParams.put("os", "Android");
        bodyParams.put("deviceToken", deviceToken);
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, new JSONObject(bodyParams).toString());
        apiInterface.login(body).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                hideWaitProgress();
                // Only the success code counts. Any other status, or an empty body, falls back to
                // the login screen instead of showing an error.
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        moveToLoginScreen();
                    } else {
                        String token = response.body().getToken();
                        pref.saveAccessToken(token);
                        pref.saveHasLogin(true);
                        pref.saveWorkingTime(response.body().getWorkingTime());
                        User user = response.body().getEmployee();
                        // The employee returned by the server becomes the stored user, keeping the
                        // local type and password (see updateUser).
                        updateUser(user);
                        moveHomeScreen(UserType.STAFF.toInt());
                    }
                } else {
                    Logger.e(SplashActivity.this, "Login error");
                    moveToLoginScreen();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Logger.e(SplashActivity.this, "Error Login: " + t.getMessage());
                hideWaitProgress();
                // A network failure leaves the activity on the splash screen and shows the
                // exception dialog.
                showExceptionDialog(t);
            }
        });
    }

    /**
     * Every outcome, whether no update, a failed request, or the dialog being dismissed, continues
     * to the permission check and then routing. The only exception is the handler that opens the
     * update link.
     */
    private void checkForUpdateApp() {
        Map<String, Object> bodyParams = new ArrayMap<>();
        bodyParams.put("os", "Android");
        bodyParams.put("version", "2.0.5");
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, new JSONObject(bodyParams).toString());
        apiInterface.checkUpdate(body).enqueue(new Callback<CheckForUpdate>() {
            @Override
            public void onResponse(Call<CheckForUpdate> call, Response<CheckForUpdate> response) {
                hideWaitProgress();
                if (response.body() != null && response.body().getNeedUpdated()) {
                    String btnPositiveText = getString(R.string.update);
                    Integer forceUpdate = response.body().getForceUpdate();
                    String btnNegativeText = null;
                    // Only forceUpdate equal to 0 gives a cancel label; null or any other value
                    // passes null as the negative text.
                    if (forceUpdate != null && forceUpdate == 0) {
                        btnNegativeText = getString(R.string.cancel);
                    }
                    // One handler dismisses the dialog and goes on with routing. The other opens
                    // the server's link in a viewer and does not route.
                    showAlertDialog(response.body().getContent(),
                            btnNegativeText,
                            btnPositiveText, (dialog, which) -> {
                                dialog.dismiss();
                                if (requestStoragePermission()) {
                                    detectUserType();
                                }
                            }, (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(response.body().getLink()))));
                } else {
                    if (requestStoragePermission()) {
                        detectUserType();
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckForUpdate> call, Throwable t) {
                hideWaitProgress();
                if (requestStoragePermission()) {
                    detectUserType();
                }
            }
        });
    }

    /**
     * Sends only dni and password. A status greater than 0 in the security part of the reply opens
     * the check-in screen, otherwise registration opens with the pending flag set.
     */
    private void loginForSecurity() {
        Map<String, Object> bodyParams = new ArrayMap<>();
        bodyParams.put("dni", user.getDni());
        bodyParams.put("password", user.getPassword());
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, new JSONObject(bodyParams).toString());

        apiInterface.loginForSecurity(body).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                hideWaitProgress();
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        showNoResponseServerDialog();
                    } else {
                        String token = response.body().getToken();
                        pref.saveAccessToken(token);
                        pref.saveHasLogin(true);
                        // The token and login flag are saved before the status check, so a pending
                        // security user is still marked as logged in.
                        if (response.body().getSecurity().getStatus() > 0) {
                            moveHomeScreen(UserType.SECURITY.toInt());
                        } else {
                            moveToRegisterScreen(true);
                        }
                    }
                } else {
                    Logger.e(SplashActivity.this, "Login error");
                    // Unlike the staff login, a non-success status shows the server's error body
                    // and stays on this screen.
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Logger.e(SplashActivity.this, "Error Login: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    /**
     * Copies the user type and password from the current user onto the server's employee object,
     * so both survive the replacement.
     */
    private void updateUser(User user) {
        user.setUserType(this.user.getUserType());
        user.setPassword(this.user.getPassword());
        this.user = user;
        pref.saveUser(user);
    }

    private boolean requestStoragePermission() {
        // Check if the Storage permission has been granted
        boolean permissionReadStorage = (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean permissionWriteStorage = (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        // Returns true only when both permissions are granted. Otherwise it asks for both and
        // returns false, and onRequestPermissionsResult then calls detectUserType whatever the
        // user chose.
        if (permissionReadStorage && permissionWriteStorage) {
            return true;
        } else {
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    READ_EXTERNAL_STORAGE);
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);
            return false;
        }
    }

    /**
     * Any type other than staff goes to check-in. CR_ID_EXTRA from the launching intent is
     * forwarded only to the staff home screen.
     */
    private void moveHomeScreen(int userType) {
        Intent intent;
        if (userType == UserType.STAFF.toInt()) {
            intent = HomeStaffActivity.newIntent(this);
            String crId = getIntent().getStringExtra("CR_ID_EXTRA");
            if (crId != null) {
                intent.putExtra("CR_ID_EXTRA", crId);
            }
        } else {
            intent = CheckInActivity.newIntent(this);
        }
        startActivity(intent);
        finish();
    }

    private void moveToLoginActivity() {
        startActivity(LoginActivity.newIntent(this));
        finish();
    }

    /**
     * The flag is true only from the security login when the status is not positive; the routes
     * from detectUserType pass false.
     */
    private void moveToRegisterScreen(boolean isPendingSecurityUserStatus) {
        Intent intent = RegisterActivity.newIntent(this);
        intent.putExtra("PENDING_SECURITY_USER_STATUS", isPendingSecurityUserStatus);
        startActivity(intent);
        finish();
    }
}
