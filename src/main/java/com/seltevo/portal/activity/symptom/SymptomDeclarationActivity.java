/*
 * Shows the signed-in user's profile as a form for a symptom declaration, lets the user fill in
 * missing details, and sends the form to the server before opening the symptom statement screen.
 * onCreate binds the views and calls initData, which fills fields from the stored user and locks
 * those that already have a value. The birthday is entered through the PickerView, which reports
 * back through selectedDate. Continue runs validateData, asks for confirmation if the checkbox is
 * unticked, and then updateProfile posts the five fields; a successful reply is merged into the
 * stored user and saved before the next screen opens.
 */
package com.seltevo.portal.activity.symptom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.DateUtils;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.Utils;
import com.seltevo.portal.view.ConfirmDialog;
import com.seltevo.portal.view.PickerView;
import com.bumptech.glide.Glide;

import java.io.IOException;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SymptomDeclarationActivity extends ActionbarActivity implements PickerView.PickerViewListener {
    /**
     * These are assigned by the generated view binder during ButterKnife.bind and are
     * package-private so that the binder in the same package can set and clear them.
     */
    PickerView pickerView;
    ImageView ic_back;
    ImageView avatarImage;
    ImageView ivBirthdayPicker;
    EditText edtFullName;
    EditText edtPhoneNumber;
    EditText edtDni;
    EditText edtEmail;
    EditText edtBirthDay;
    EditText edtHomeAddress;
    AppCompatCheckBox checkboxConfirm;

    /**
     * Loaded from preferences in initData, updated in place when the server accepts the profile,
     * and then saved back.
     */
    private User user;

    public static Intent newIntent(Context context) {
        return new Intent(context, SymptomDeclarationActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symptom_declaration);
        // Must come after setContentView, because the binder looks views up in the inflated
        // layout, and before initData, which uses the bound fields.
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        pickerView.setPickerViewListener(this);
        pickerView.setMaxDate();
        // Back goes to the staff home screen, and CLEAR_TOP removes any activities above an
        // existing instance of it in the task instead of only finishing this one.
        ic_back.setOnClickListener(view -> {
            Intent intent = HomeStaffActivity.newIntent(this);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        user = pref.getUser();
        // With no stored user nothing is filled in, and each field keeps the state it has in the
        // layout.
        if (user != null) {
            Glide.with(this)
                    .load(Uri.parse(user.getAvatar()))
                    .placeholder(R.drawable.img_symptom_declar)
                    .into(avatarImage);

            // Name, phone and email follow one rule: a value already on the profile is shown and
            // locked, and an empty one is left open for input.
            if (!TextUtils.isEmpty(user.getEmployeeName())) {
                edtFullName.setText(user.getEmployeeName());
                setUnEditable(edtFullName);
            } else {
                setEditable(edtFullName);
            }
            // The DNI field is locked whether or not a value exists, so it can only show what the
            // profile holds.
            setUnEditable(edtDni);
            if (!TextUtils.isEmpty(user.getDni())) {
                edtDni.setText(user.getDni());
            }
            if (!TextUtils.isEmpty(user.getPhone())) {
                edtPhoneNumber.setText(user.getPhone());
                setUnEditable(edtPhoneNumber);
            } else {
                setEditable(edtPhoneNumber);
            }
            if (!TextUtils.isEmpty(user.getEmail())) {
                edtEmail.setText(user.getEmail());
                setUnEditable(edtEmail);
            } else {
                setEditable(edtEmail);
            }
            // The birthday text field is never typed into; it is filled either from the profile or
            // through the picker.
            setUnEditable(edtBirthDay);
            if (!TextUtils.isEmpty(user.getBirthDay())) {
                // The stored birthday is parsed as a long timestamp and shown as dd/MM/yyyy, the
                // same pattern updateProfile parses back; a value that is not a number makes
                // parseLong throw NumberFormatException.
                edtBirthDay.setText(DateUtils.convertTimeStampToString(Long.parseLong(user.getBirthDay()), "dd/MM/yyyy"));
                // This runs after binding has attached the click listener, which makes the view
                // clickable, so the value set here is the one that stays; an existing birthday
                // keeps the picker closed.
                ivBirthdayPicker.setClickable(false);
            } else {
                ivBirthdayPicker.setClickable(true);
            }
            if (!TextUtils.isEmpty(user.getAddress())) {
                edtHomeAddress.setText(user.getAddress());
            }
        }
    }

    @Override
    public void selectedDate(String date) {
        edtBirthDay.setText(date);
    }

    /**
     * Changing focusability and clickability together decides whether a tap can focus the field
     * and open the keyboard; code can still set the text either way.
     */
    private void setEditable(EditText view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setClickable(true);
    }

    private void setUnEditable(EditText view) {
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setClickable(false);
    }

    void onBirthDayPickerClick() {
        hideKeyboard();
        pickerView.setVisibility(View.VISIBLE);
        String birthDay = edtBirthDay.getText().toString();
        // Passes the current field text so the picker can start at the date already shown; the
        // text is empty when no date is set.
        pickerView.initPickerView(PickerView.Type.DATE, birthDay);
    }

    /**
     * Validation must pass first, and an unticked confirmation box then opens a dialog whose
     * button ticks the box and submits, so the request is sent only with the box ticked.
     */
    void onContinueClick() {
        hideKeyboard();
        if (!validateData()) {
            return;
        }

        if (!checkboxConfirm.isChecked()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.confirm_info));
            confirmDialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick() {
                    checkboxConfirm.setChecked(true);
                    updateProfile();
                }
            });
            confirmDialog.show();
        } else {
            updateProfile();
        }
    }

    /**
     * Each field is sent as its own text RequestBody with the API's content type, and the birthday
     * text is turned back into a timestamp with the dd/MM/yyyy pattern used for display and sent
     * as its decimal string.
     */
    private void updateProfile() {
        // The progress indicator is hidden again in both the response and failure callbacks.
        showWaitProgress(this);
        String fullName = edtFullName.getText().toString().trim();
        String phone = edtPhoneNumber.getText().toString().trim();
        String address = edtHomeAddress.getText().toString().trim();
        long birthday = DateUtils.convertDateStringToTimeStamp(edtBirthDay.getText().toString().trim(), "dd/MM/yyyy");
        String email = edtEmail.getText().toString().trim();
        RequestBody phoneRequest = RequestBody.create(APIClient.CONTENT_TYPE, phone);
        RequestBody addressRequest = RequestBody.create(APIClient.CONTENT_TYPE, address);
        RequestBody birthdayRequest = RequestBody.create(APIClient.CONTENT_TYPE, birthday + "");
        RequestBody emailRequest = RequestBody.create(APIClient.CONTENT_TYPE, email);
        RequestBody fullNameRequest = RequestBody.create(APIClient.CONTENT_TYPE, fullName);
        apiInterface.updateProfileSymptomDeclaration(
                phoneRequest,
                addressRequest,
                birthdayRequest,
                emailRequest,
                fullNameRequest
        ).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hideWaitProgress();
                // Only a response whose code equals Constants.Response.SUCCESS_CODE counts as
                // success; every other code has its error body read and shown.
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() != null) {
                        // Only the five submitted fields are copied from the reply onto the stored
                        // user, so other stored details such as the avatar are kept.
                        User user = response.body();
                        SymptomDeclarationActivity.this.user.setEmployeeName(user.getEmployeeName());
                        SymptomDeclarationActivity.this.user.setPhone(user.getPhone());
                        SymptomDeclarationActivity.this.user.setEmail(user.getEmail());
                        SymptomDeclarationActivity.this.user.setBirthDay(user.getBirthDay());
                        SymptomDeclarationActivity.this.user.setAddress(user.getAddress());
                        pref.saveUser(SymptomDeclarationActivity.this.user);
                    }
                    // The next screen opens on success even when the body is empty, and in that
                    // case the stored user is left unchanged.
                    startActivity(SymptomStatementActivity.newIntent(SymptomDeclarationActivity.this));
                } else {
                    try {
                        // Shows the error body text, or the login prompt for a token error. A read
                        // failure shows the IOException message instead.
                        showResponseBodyErrorDialog(response.errorBody().string());
                    } catch (IOException e) {
                        showAlertDialog(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Retrofit calls this when no HTTP response arrives, for example on a network or
                // conversion failure.
                Logger.e(SymptomDeclarationActivity.this, "Error : " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    /**
     * Checks the fields from top to bottom and stops at the first problem, so only one message
     * appears at a time. The order is name, phone (present, then format), email (present, then
     * format), birthday, then address.
     */
    private boolean validateData() {
        String fullName = edtFullName.getText().toString().trim();
        if (Utils.isEmpty(fullName)) {
            showErrorValidate(R.string.please_input_your_full_name, edtFullName);
            return false;
        }
        String phone = edtPhoneNumber.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            showErrorValidate(R.string.please_input_your_phone_number, edtPhoneNumber);
            return false;
        }
        if (!Utils.isPhone(edtPhoneNumber.getText().toString().trim())) {
            showErrorValidate(R.string.your_phone_number_is_invalid, edtPhoneNumber);
            return false;
        }
        String email = edtEmail.getText().toString().trim();
        if (Utils.isEmpty(email)) {
            showErrorValidate(R.string.please_input_your_email, edtEmail);
            return false;
        }
        if (!Utils.isEmail(edtEmail.getText().toString().trim())) {
            showErrorValidate(R.string.your_email_is_invalid, edtEmail);
            return false;
        }
        String birthDay = edtBirthDay.getText().toString().trim();
        // The birthday gets a plain alert instead of the focusing dialog, because its text field
        // cannot take input.
        if (Utils.isEmpty(birthDay)) {
            showAlertDialog(getString(R.string.please_input_your_birthday));
            return false;
        }
        String address = edtHomeAddress.getText().toString().trim();
        if (Utils.isEmpty(address)) {
            showErrorValidate(R.string.please_input_your_home_address, edtHomeAddress);
            return false;
        }
        return true;
    }

    /**
     * Pressing OK places the cursor at the end of the field that failed and opens the keyboard so
     * the user can correct it straight away.
     */
    private void showErrorValidate(int message, EditText view) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            view.requestFocus();
            view.setSelection(view.getText().length());
            dialog.dismiss();
            showKeyboard(view);
        });
        builder.setTitle(R.string.symptom_declaration_uppercase);
        builder.setMessage(message);
        builder.create().show();
    }
}
