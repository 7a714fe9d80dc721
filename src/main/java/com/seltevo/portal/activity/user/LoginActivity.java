/*
 * Signs a staff user in. onCreate fills the DNI from the stored user, and onLogin fetches the
 * Firebase messaging token, then posts DNI, password, app version, OS and token as JSON to the
 * login endpoint. A success code with a body saves the returned employee, access token and working
 * time, writes a Base64 user file and replaces the task with the home screen. Other outcomes hide
 * the progress and show an error dialog. The forgot-password button opens RegisterActivity in its
 * forgot-password mode.
 */
package com.seltevo.portal.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.base.BaseActivity;
import com.seltevo.portal.data.APIClient;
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

public class LoginActivity extends BaseActivity {

    // Views and click handlers are bound by LoginActivity$$ViewBinder.
    EditText passwordEditText;
    EditText dniEditText;
    Button forgotButton;

    /**
     * Holds the stored user from onCreate until a successful login replaces it with the returned
     * employee.
     */
    private User user;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Login runs whether or not the token lookup succeeds; a failure sends an empty token, so the
     * request still goes out.
     */
    void onLogin() {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener( token -> login(token))
                .addOnFailureListener( error -> login(""));
    }

    void onForgotPassword() {
        moveForgotPasswordScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so that the window is fullscreen from its
        // first layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        user = pref.getUser();

        setContentView(R.layout.activity_login);
        // Must follow setContentView because binding looks views up in the inflated layout; the
        // view fields are null before this.
        ButterKnife.bind(this);
        pref.initData(apiInterface);
        // ORs the underline flag into the existing paint flags so any other text flags stay set.
        forgotButton.setPaintFlags(forgotButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        dniEditText.setText(user.getDni());
    }

    private void login(String deviceToken) {
        // Validation runs after the token lookup; a blank field shows an alert and returns before
        // any progress is shown.
        if (!checkData()) return;
        showWaitProgress(this);

        // The DNI is trimmed, but the password is sent exactly as typed, so leading or trailing
        // spaces in it count.
        String dni = dniEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        Map<String, String> map = new ArrayMap<>();
        map.put("dni", dni);
        map.put("password", password);
        map.put("version", "2.0.5");
        map.put("os", "Android");
        map.put("deviceToken", deviceToken);
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, (new JSONObject(map)).toString());
        apiInterface.login(body).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    // A success code with no body is still treated as an error; progress is hidden
                    // here, while the success branch below leaves it up while this screen closes.
                    if (response.body() == null) {
                        hideWaitProgress();
                        showNoResponseServerDialog();
                    }
                    else {
                        String token = response.body().getToken();
                        user = response.body().getEmployee();
                        // The typed password is kept on the saved user, and the type is set to
                        // staff whatever the response holds.
                        user.setPassword(password);
                        user.setUserType(UserType.STAFF.toInt());
                        user.setRoleId(response.body().getEmployee().getRoleId());
                        user.setRoleName(response.body().getEmployee().getRoleName());
                        user.setEmployeeType(response.body().getEmployee().getEmployeeType());
                        // The token, login flag, user and working time are all saved before this
                        // screen is left.
                        pref.saveAccessToken(token);
                        pref.saveHasLogin(true);
                        pref.saveUser(user);
                        pref.saveWorkingTime(response.body().getWorkingTime());
                        // Uses the values just set on user, so the file holds the staff type and
                        // the DNI returned by the server.
                        createUserFile(user.getUserType(), user.getDni());
                        moveHomeScreen();
                    }
                } else {
                    Logger.e(LoginActivity.this, "Login error");
                    hideWaitProgress();
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Reached when the call fails without an HTTP response, for example on a network
                // or parse error.
                Logger.e(LoginActivity.this, "Error Login: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    /**
     * Builds "<userType>-<dni>"; for example, type 1 with DNI 12345678 gives "1-12345678". The
     * file gets the Base64 form, and preferences keep the plain text.
     */
    private void createUserFile(int userType, String dni) {
        StringBuilder content = new StringBuilder();
        content.append(userType).append("-").append(dni);
        String userCode = content.toString();
        StoreUtils.writeContentTextFile(this, "user_content.txt", Utils.encodeBase64(userCode));
        pref.saveUserContentFile(userCode);
    }

    private void moveHomeScreen() {
        Intent intent = HomeStaffActivity.newIntent(this);
        // NEW_TASK with CLEAR_TASK removes this screen and everything below it, so Back from home
        // cannot return here; finish also closes this instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void moveForgotPasswordScreen() {
        Intent intent = RegisterActivity.newIntent(this);
        // The extra name must match the key RegisterActivity reads in onCreate to switch into
        // forgot-password mode.
        intent.putExtra("IS_FORGOT_PASSWORD", true);
        startActivity(intent);
    }

    /**
     * Shows the alert for the first empty field and returns false; the DNI is checked before the
     * password.
     */
    private boolean checkData() {
        String dni = dniEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        if (Utils.isEmpty(dni)) {
            showAlertDialog(R.string.msg_error_dni_empty);
            return false;
        }
        if (Utils.isEmpty(password)) {
            showAlertDialog(R.string.msg_error_password_empty);
            return false;
        }

        return true;
    }
}
