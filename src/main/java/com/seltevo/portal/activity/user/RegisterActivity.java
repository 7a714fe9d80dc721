/*
 * Registers a user or starts a password reset, following one of two flows chosen by the DNI typed
 * in. For an ordinary DNI, register fetches the Firebase token and posts the DNI, the token and an
 * optional email; on success the returned user is saved and CreatePasswordActivity opens with the
 * forgot-password flag. The DNI "123456789" switches the form to an office picker fed by the list
 * getBeginData loads, and posts only the chosen office id. On success that user is saved as logged
 * in, a Base64 file is written and the screen locks into a pending state. Intent extras set the
 * mode and the pending state in onCreate.
 */
package com.seltevo.portal.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.data.response.UnitResponse;
import com.seltevo.portal.entity.Office;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.enums.UserType;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.StoreUtils;
import com.seltevo.portal.utils.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends ActionbarActivity {

    /**
     * Intent extra key; when it is true, onCreate shows the locked pending view at once.
     */
    public static final String PENDING_SECURITY_USER_STATUS = "PENDING_SECURITY_USER_STATUS";

    // Views and click handlers are bound by RegisterActivity$$ViewBinder.
    TextView headerText;
    EditText dniEditText;
    Button registerButton;
    TextView officeText;
    RelativeLayout officeLayout;
    TextView loginText;
    EditText mailEditText;
    LinearLayout mailLayout;

    /**
     * Null until a row is picked in the office dialog, and checkData blocks the security flow
     * while it is null.
     */
    private Office selectedOffice;
    /**
     * Starts empty and is replaced by the stored list once init succeeds, so until then the office
     * dialog has no rows.
     */
    private List<Office> listOffice = new ArrayList<>();
    /**
     * Starts as the stored user, and the security response replaces it; setPendingStatusView reads
     * its office name.
     */
    private User user;
    /**
     * Read once from the intent in onCreate; initView, the text watcher and the staff request all
     * branch on it.
     */
    private boolean isForgotPassword = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, RegisterActivity.class);
    }

    void onRegister() {
        register();
    }

    void onLogin() {
        startActivity(LoginActivity.newIntent(this));
    }

    void onOfficeClick() {
        showOfficeDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the pending-view setup below, which shows this user's office name.
        user = pref.getUser();

        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        // Without extras the screen opens in plain register mode under the register title.
        Bundle bundle = getIntent().getExtras();
        int toolbarTitleRes = R.string.register;
        if (bundle != null) {
            isForgotPassword = bundle.getBoolean("IS_FORGOT_PASSWORD", false);
            if (isForgotPassword) {
                toolbarTitleRes = R.string.forgot_password_title;
                headerText.setText(R.string.forgot_password_dni);
            }
            // The pending view writes to the bound views, so this must come after
            // ButterKnife.bind.
            if (bundle.getBoolean(PENDING_SECURITY_USER_STATUS, false))
                setPendingStatusView();
        }
        initActionBar(toolbarTitleRes);
        // Forgot-password mode keeps the back button and does not load the office list.
        if (!isForgotPassword) {
            hideLeftButton();
            getBeginData();
        }
        setBackgroundResource(R.drawable.bg_elip_navigator_bar);
        initView();
        showKeyboard(dniEditText);
    }

    private void initView() {
        loginText.setPaintFlags(loginText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Forgot-password mode hides the email field and the login link, leaving only the DNI
        // input.
        if (isForgotPassword) {
            mailLayout.setVisibility(View.GONE);
            loginText.setVisibility(View.GONE);
            dniEditText.setHint(R.string.edit_text_hint);
        }
        else {
            mailLayout.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.VISIBLE);
            dniEditText.setHint(R.string.dni);
        }

        // Watches the DNI only to switch the layout in register mode; in forgot-password mode the
        // views stay as set above.
        dniEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!isForgotPassword)
                    if ("123456789".equals(charSequence.toString())) {
                        officeLayout.setVisibility(View.VISIBLE);
                        mailLayout.setVisibility(View.GONE);
                        loginText.setVisibility(View.GONE);
                    }
                    else {
                        officeLayout.setVisibility(View.GONE);
                        mailLayout.setVisibility(View.VISIBLE);
                        loginText.setVisibility(View.VISIBLE);
                    }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    private void showOfficeDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(R.string.select_office);

        // Rows follow listOffice order, so a clicked position indexes straight back into
        // listOffice.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        for (Office office : listOffice) {
            arrayAdapter.add(office.getOfficeName());
        }

        builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index; the same index gives both the Office and its
                // shown name.
                selectedOffice = listOffice.get(which);
                String strName = arrayAdapter.getItem(which);
                officeText.setText(strName);
            }
        });
        builderSingle.show();
    }

    private void register() {
        // The text is trimmed before the comparison, so surrounding spaces do not change which
        // flow is chosen here.
        if ("123456789".equals(dniEditText.getText().toString().trim()))
            registerForSecurity();
        else {
            // As in login, a failed token lookup sends an empty token rather than stopping
            // registration.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener( token -> registerForStaff(token) )
                    .addOnFailureListener( error -> registerForStaff(""));
        }
    }

    private void registerForStaff(String deviceToken) {
        if (!checkData()) return;
        showWaitProgress(this);

        // Declared final so the callback can copy it onto the returned user.
        final String dni = dniEditText.getText().toString().trim();
        Map<String, String> map = new ArrayMap<>();
        map.put("dni", dni);
        map.put("deviceToken", deviceToken);
        String email = mailEditText.getText().toString().trim();
        // Email is sent only when one is typed; checkData has already checked its format.
        if (!Utils.isEmpty(email)) {
            map.put("email", email);
        }
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, (new JSONObject(map)).toString());
        apiInterface.register(body).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Progress is hidden first, so every outcome below starts without it.
                hideWaitProgress();
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        showNoResponseServerDialog();
                    }
                    else {
                        User user = response.body();
                        user.setUserType(UserType.STAFF.toInt());
                        user.setDni(dni);
                        pref.saveUser(user);

                        Intent intent = CreatePasswordActivity.newIntent(RegisterActivity.this);
                        // Passes the same mode flag on to the password screen.
                        intent.putExtra("IS_FORGOT_PASSWORD", isForgotPassword);
                        startActivity(intent);
                    }
                } else {
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Logger.e(RegisterActivity.this, "Error Register: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    private void registerForSecurity() {
        // checkData has required a picked office for this DNI, so selectedOffice is non-null
        // below.
        if (!checkData()) return;
        showWaitProgress(this);

        Map<String, Object> map = new ArrayMap<>();
        // Object values let the office id go into the JSON with its own type rather than as a
        // string.
        map.put("officeID", selectedOffice.getOfficeID());
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, (new JSONObject(map)).toString());
        apiInterface.registerForSecurity(body).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hideWaitProgress();
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        showNoResponseServerDialog();
                    }
                    else {
                        // Replaces the field user, which setPendingStatusView reads afterwards for
                        // the office name.
                        user = response.body();
                        // The office id and name come from the picked office, not from the
                        // response.
                        user.setOfficeID(selectedOffice.getOfficeID());
                        user.setOfficeName(selectedOffice.getOfficeName());
                        user.setUserType(UserType.SECURITY.toInt());
                        user.setRoleId(response.body().getRoleId());
                        user.setRoleName(response.body().getRoleName());
                        pref.saveUser(user);
                        // Marks the session as logged in as soon as the successful response
                        // arrives.
                        pref.saveHasLogin(true);

                        // Uses the DNI and password from the response body as it was saved.
                        createSecurityFile(user.getDni(), user.getPassword());
                        // Retrofit on Android already calls back on the main thread, in which case
                        // runOnUiThread runs this at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setPendingStatusView();
                                showAlertDialog(R.string.approve_security_user);
                            }
                        });
                    }
                } else {
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Logger.e(RegisterActivity.this, "Error Register: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    /**
     * Locks the form: the DNI, the register button and the office row are disabled, and the header
     * shows the pending text in red. Setting the DNI text fires the watcher, which in register
     * mode shows the office row and hides the email field and login link.
     */
    private void setPendingStatusView() {
        officeLayout.setVisibility(View.VISIBLE);
        dniEditText.setEnabled(false);
        registerButton.setEnabled(false);
        officeLayout.setEnabled(false);
        headerText.setText(R.string.pending);
        headerText.setTextColor(getResources().getColor(R.color.color_primary_red));
        officeText.setText(user.getOfficeName());
        dniEditText.setText("123456789");
    }

    /**
     * Builds "<securityType>-<dni>-<password>"; for example, type 2, DNI A1 and password p give
     * "2-A1-p". The file gets the Base64 form, and preferences keep the plain text.
     */
    private void createSecurityFile(String dni, String password) {
        StringBuilder content = new StringBuilder();
        content.append(UserType.SECURITY.toInt()).append("-").append(dni).append("-").append(password);
        String userCode = content.toString();
        StoreUtils.writeContentTextFile(this, "user_content.txt", Utils.encodeBase64(userCode));
        pref.saveUserContentFile(userCode);
    }

    /**
     * Trims the DNI, then branches as register does: "123456789" needs a picked office, and any
     * other DNI needs either no email or one that passes Utils.isEmail.
     */
    private boolean checkData(){
        String dni = dniEditText.getText().toString().trim();

        if (Utils.isEmpty(dni)) {
            showAlertDialog(R.string.msg_error_dni_empty);
            return false;
        }

        if ("123456789".equals(dni)) {
            if (selectedOffice == null) {
                showAlertDialog(R.string.msg_error_office_empty);
                return false;
            }
        }
        else {
            String mail = mailEditText.getText().toString().trim();
            if (!Utils.isEmpty(mail) && !Utils.isEmail(mail)) {
                showAlertDialog(R.string.msg_error_mail_format);
                return false;
            }
        }

        return true;
    }

    /**
     * Called from onCreate in register mode only; the response is stored in preferences, and the
     * office list is read back from there.
     */
    public void getBeginData() {
        showWaitProgress(this);
        apiInterface.init().enqueue(new Callback<UnitResponse>() {
            @Override
            public void onResponse(Call<UnitResponse> call, Response<UnitResponse> response) {
                // hideWaitProgress runs on every path, so the progress dialog does not stay up
                // after init.
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    hideWaitProgress();
                    if (response.body() == null) {
                        showAlertDialog(R.string.msg_error_title, R.string.msg_error_not_get_cr_type);
                    }
                    else {
                        pref.saveBeginData(response);
                        listOffice = pref.getListOffice();
                    }
                } else {
                    // Errors here go to standard output, not to Logger.
                    System.out.print("Init error");
                    hideWaitProgress();
                    showAlertDialog(R.string.msg_error_title, R.string.msg_error_not_get_cr_type);
                }
            }

            @Override
            public void onFailure(Call<UnitResponse> call, Throwable t) {
                System.out.print("Init error: " + t.getMessage());
                hideWaitProgress();
                showAlertDialog(R.string.msg_error_title, R.string.msg_error_not_get_cr_type);
            }
        });
    }

    private void activeSecurity(String dni) {
        apiInterface.activeSecurity(dni).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                response.code();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Logger.e(RegisterActivity.this, "Error Active: " + t.getMessage());
            }
        });
    }
}
