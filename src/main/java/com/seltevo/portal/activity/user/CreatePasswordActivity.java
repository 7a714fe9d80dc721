/*
 * Lets a user set a new password with a one-time code and then signs them in with it. The finish
 * button runs checkData, then posts dni, otp and password as JSON. Only a success code leads to
 * login, which reuses the same password. The wait dialog shown before the first request stays up
 * across both calls and is hidden in every outcome. A successful login stores the token, the login
 * flag, the user and a user file, then clears the task and opens the staff home screen.
 */
package com.seltevo.portal.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.data.response.LoginResponse;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.StoreUtils;
import com.seltevo.portal.utils.Utils;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreatePasswordActivity extends ActionbarActivity {

    EditText otpEditText;

    EditText passwordEditText;

    EditText repeatEditText;

    private User user;
    /**
     * Stays false unless the starting intent carries IS_FORGOT_PASSWORD set to true; it only
     * changes the action bar title.
     */
    private boolean isForgotPassword = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, CreatePasswordActivity.class);
    }

    void onCreatePassword() {
        createPassword();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read before the layout so the delayed dialog and both requests can use the
        // stored email and dni.
        user = pref.getUser();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isForgotPassword = extras.getBoolean("IS_FORGOT_PASSWORD", false);
        }

        setContentView(R.layout.activity_create_password);

        ButterKnife.bind(this);

        if (isForgotPassword) {
            initActionBar(R.string.forgot_password_title);
        } else {
            initActionBar(R.string.create_password);
        }

        setBackgroundResource(R.drawable.bg_elip_navigator_bar);

        // The one-time code hint, naming the user's email, appears about 200 ms after creation
        // instead of during onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(getString(R.string.dni), getString(R.string.otp_info, user.getEmail()));
            }
        }, 200);

        showKeyboard(otpEditText);
    }

    private void createPassword() {
        if (!checkData()) {
            return;
        }

        showWaitProgress(this);

        // The code is trimmed but the password is sent as typed, so leading or trailing spaces
        // become part of the password.
        final String otp = otpEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString();

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("dni", user.getDni());
        params.put("otp", otp);
        params.put("password", password);

        // JSONObject turns the map into one object with the keys dni, otp and password, which
        // becomes the request body.
        String json = new JSONObject(params).toString();
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, json);

        Call<User> call = apiInterface.createPassword(body);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    // The progress dialog stays visible here; login hides it when its own call
                    // ends.
                    login(password);
                } else {
                    hideWaitProgress();
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Logger.e(CreatePasswordActivity.this, "Error Create password: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    private void login(final String password){

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("dni", user.getDni());
        params.put("password", password);

        String json = new JSONObject(params).toString();
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, json);

        Call<LoginResponse> call = apiInterface.login(body);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                hideWaitProgress();
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    // A success code with an empty body is shown as a server error, and nothing is
                    // stored.
                    if (response.body() == null) {
                        showNoResponseServerDialog();
                        return;
                    }

                    String token = response.body().getToken();
                    pref.saveAccessToken(token);
                    pref.saveHasLogin(true);

                    // The password typed on this screen is kept on the user object before the user
                    // is saved to preferences.
                    user.setPassword(password);

                    pref.saveUser(user);
                    createUserFile(user.getUserType(), user.getDni());

                    moveHomeScreen();
                } else {
                    Logger.e(CreatePasswordActivity.this, "Create password error");
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Logger.e(CreatePasswordActivity.this, "Error Create password: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    private void moveHomeScreen() {
        Intent intent;
        intent = HomeStaffActivity.newIntent(CreatePasswordActivity.this);
        // CLEAR_TASK together with NEW_TASK removes every earlier screen, so back from home does
        // not lead to this flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void createUserFile(int userType, String dni) {
        // For example, user type 2 and dni "123" give "2-123". The file stores the Base64 form,
        // while preferences store the plain text.
        String content = userType + "-" + dni;
        StoreUtils.writeContentTextFile(this, "user_content.txt", Utils.encodeBase64(content));
        pref.saveUserContentFile(content);
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false: empty code,
     * empty password, password too short, empty repeat, and repeat not equal to password.
     */
    private boolean checkData() {
        String otp = otpEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String repeatPassword = repeatEditText.getText().toString();

        if (Utils.isEmpty(otp)) {
            showAlertDialog(R.string.msg_error_otp_empty);
            return false;
        }

        if (Utils.isEmpty(password)) {
            showAlertDialog(R.string.msg_error_new_password_empty);
            return false;
        }

        // Length counts characters as typed, so "12345" fails and "123456" passes.
        if (password.length() < 6) {
            showAlertDialog(R.string.msg_error_password_length);
            return false;
        }

        if (Utils.isEmpty(repeatPassword)) {
            showAlertDialog(R.string.msg_error_repeat_password_empty);
            return false;
        }

        if (!password.equals(repeatPassword)) {
            showAlertDialog(R.string.msg_error_password_different);
            return false;
        }

        return true;
    }
}
