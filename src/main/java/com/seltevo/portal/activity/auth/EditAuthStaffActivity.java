/*
 * Lets a user grant, change or remove a staff member's authorization period. onCreate reads the
 * staff User passed under "USER_KEY", binds the views, and fills in the name, the avatar and any
 * stored from and to dates. The picker writes a chosen date into whichever field pickerType
 * selects. Confirm creates a new authorization, edit resends it with the active status, and delete
 * resends it with status 2 after a confirmation dialog. Each request posts a JSON body through
 * apiInterface; on success it broadcasts the returned Auth as "EDIT_AUTH_ACTION" under "AUTH_KEY"
 * and closes the screen.
 */
package com.seltevo.portal.activity.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.entity.Auth;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.DateUtils;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.Utils;
import com.seltevo.portal.view.CircleImageView;
import com.seltevo.portal.view.PickerView;
import com.bumptech.glide.Glide;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditAuthStaffActivity extends ActionbarActivity implements PickerView.PickerViewListener {

    /**
     * These views are assigned by the binder from their R.id values and stay null until
     * ButterKnife.bind runs in onCreate; they are package-private so the binder can write them.
     */
    PickerView pickerView;
    TextView nameText;
    CircleImageView avatarImage;
    TextView dateFromText;
    TextView dateToText;
    LinearLayout editDeleteLayout;
    Button confirmButton;
    /**
     * The staff member being edited; initData and every request dereference it, so the launching
     * intent needs a parcelable under "USER_KEY".
     */
    private User staff;
    // 0 = "from" date picker, 1 = "to" date picker
    private int pickerType = 0;

    /**
     * Click handlers called by the binder's listeners; each one only delegates, so the real work
     * lives in the private methods below.
     */
    void onDateFromClick() {
        showDateView(0);
    }

    void onDateToClick() {
        showDateView(1);
    }

    void onCreateClick() {
        createAuth();
    }

    void onEditClick() {
        // status 1: active authorization
        editAuth(Auth.IS_AUTH_STAFF);
    }

    void onDeleteClick() {
        deleteAuth();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            staff = bundle.getParcelable("USER_KEY");
        }
        setContentView(R.layout.activity_confirm_auth_staff);
        // Binding comes after setContentView so the views exist, and before setting the picker
        // listener and calling initData, which both use the bound fields.
        ButterKnife.bind(this);
        initActionBar(R.string.authorization_staff);
        pickerView.setPickerViewListener(this);
        initData();
    }

    @Override
    public void selectedDate(String date) {
        if (pickerType == 0) {
            dateFromText.setText(date);
        } else {
            dateToText.setText(date);
        }
    }

    private void initData() {
        nameText.setText(staff.getEmployeeName());
        Auth auth = staff.getAuthorization();
        if (auth != null) {
            // A stored time of zero or less leaves that date text unchanged, so checkData will
            // later ask the user to pick it.
            long dateTime = auth.getFromDateTime();
            if (dateTime > 0) {
                String date = DateUtils.convertTimeStampToString(dateTime, "dd/MM/yyyy");
                dateFromText.setText(date);
            }
            dateTime = auth.getToDateTime();
            if (dateTime > 0) {
                String date = DateUtils.convertTimeStampToString(dateTime, "dd/MM/yyyy");
                dateToText.setText(date);
            }
        }
        // Glide loads the avatar asynchronously into the circle view and shows the default avatar
        // image until it arrives.
        Glide.with(this).load(Uri.parse(staff.getAvatar())).placeholder(R.drawable.img_avatar_default).into(avatarImage);
        // Only an existing authorization whose status equals IS_AUTH_STAFF shows edit and delete.
        // A null auth or any other status shows the confirm button, which creates a new record.
        if (auth != null && auth.getStatus() == Auth.IS_AUTH_STAFF) {
            confirmButton.setVisibility(View.GONE);
            editDeleteLayout.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            editDeleteLayout.setVisibility(View.GONE);
        }
    }

    private void showDateView(int pickerType) {
        // pickerType is saved before the picker opens because selectedDate reads it when the
        // picker reports back.
        this.pickerType = pickerType;
        pickerView.setVisibility(View.VISIBLE);
        String date = "";
        if (pickerType == 0) {
            date = dateFromText.getText().toString();
        } else {
            date = dateToText.getText().toString();
        }
        // The picker receives the field's current text, which may be empty, as its starting date.
        pickerView.initPickerView(PickerView.Type.DATE, date);
    }

    private void createAuth() {
        // Both dates must be filled in before anything is parsed or sent.
        if (!checkData()) {
            return;
        }
        String fromDate = dateFromText.getText().toString();
        String toDate = dateToText.getText().toString();
        long fromDateTime = DateUtils.convertDateStringToTimeStamp(fromDate, "dd/MM/yyyy");
        long toDateTime = DateUtils.convertDateStringToTimeStamp(toDate, "dd/MM/yyyy");
        // The comparison is strict, so equal from and to days pass. A from day later than the to
        // day shows an error and sends nothing. Both strings are parsed with the same dd/MM/yyyy
        // pattern that initData writes.
        if (fromDateTime > toDateTime) {
            showAlertDialog(R.string.msg_error_date_time);
            return;
        }
        // The progress indicator appears only after validation passes, and every callback path
        // below hides it again.
        showWaitProgress(this);
        Map<String, Object> params = new ArrayMap<>();
        params.put("employeeID", staff.getEmployeeID());
        params.put("fromDateTime", fromDateTime);
        params.put("toDateTime", toDateTime);
        // The map is serialized with JSONObject, so the body carries employeeID and the two parsed
        // timestamps as JSON fields.
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, new JSONObject(params).toString());
        apiInterface.createAuth(body).enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(Call<Auth> call, Response<Auth> response) {
                // Progress is hidden first so it disappears on every outcome, including the error
                // dialogs.
                hideWaitProgress();
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    // A success code with an empty body is treated as a server problem: no
                    // broadcast is sent and the screen stays open.
                    if (response.body() == null) {
                        showNoResponseServerDialog();
                        return;
                    }
                    Auth auth = response.body();
                    // Receivers of "EDIT_AUTH_ACTION" get the server's Auth under "AUTH_KEY";
                    // finish then returns to the previous screen.
                    Intent intent = new Intent("EDIT_AUTH_ACTION");
                    intent.putExtra("AUTH_KEY", auth);
                    sendBroadcast(intent);
                    finish();
                } else {
                    Logger.e(EditAuthStaffActivity.this, "Create Auth error");
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }
            @Override
            public void onFailure(Call<Auth> call, Throwable t) {
                Logger.e(EditAuthStaffActivity.this, "Error Create Auth: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    /**
     * status is sent exactly as given, so this one request serves both edit (IS_AUTH_STAFF) and
     * delete (2), with the same validation.
     */
    private void editAuth(int status) {
        if (!checkData()) {
            return;
        }
        String fromDate = dateFromText.getText().toString();
        String toDate = dateToText.getText().toString();
        long fromDateTime = DateUtils.convertDateStringToTimeStamp(fromDate, "dd/MM/yyyy");
        long toDateTime = DateUtils.convertDateStringToTimeStamp(toDate, "dd/MM/yyyy");
        if (fromDateTime > toDateTime) {
            showAlertDialog(R.string.msg_error_date_time);
            return;
        }
        showWaitProgress(this);
        Map<String, Object> params = new ArrayMap<>();
        // Requires staff to already have an authorization; initData shows the edit and delete
        // buttons that lead here only when one exists with the active status.
        params.put("authorizationID", staff.getAuthorization().getAuthorizationID());
        params.put("employeeID", staff.getEmployeeID());
        params.put("fromDateTime", fromDateTime);
        params.put("toDateTime", toDateTime);
        params.put("status", status);
        RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, new JSONObject(params).toString());
        apiInterface.editAuth(body).enqueue(new Callback<Auth>() {
            @Override
            public void onResponse(Call<Auth> call, Response<Auth> response) {
                hideWaitProgress();
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        showNoResponseServerDialog();
                        return;
                    }
                    Auth auth = response.body();
                    Intent intent = new Intent("EDIT_AUTH_ACTION");
                    intent.putExtra("AUTH_KEY", auth);
                    sendBroadcast(intent);
                    finish();
                } else {
                    Logger.e(EditAuthStaffActivity.this, "Edit Auth error");
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }
            @Override
            public void onFailure(Call<Auth> call, Throwable t) {
                Logger.e(EditAuthStaffActivity.this, "Error Edit Auth: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    private void deleteAuth() {
        // Deletion needs an explicit OK; the neutral cancel button only dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // OK reuses editAuth, so deleting still requires both dates to be filled in and in order,
        // and it sends the currently displayed dates together with status 2.
        alert.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // status 2: deleted authorization
            editAuth(2);
        });
        alert.setNeutralButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        alert.setMessage(R.string.delete_auth_confirm);
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * The from date is checked first, so when both dates are empty only the from-date error
     * appears. Only emptiness is tested here; the callers check the order.
     */
    private boolean checkData() {
        String fromDate = dateFromText.getText().toString();
        String toDate = dateToText.getText().toString();
        if (Utils.isEmpty(fromDate)) {
            showAlertDialog(R.string.msg_error_date_from_empty);
            return false;
        }
        if (Utils.isEmpty(toDate)) {
            showAlertDialog(R.string.msg_error_to_date_empty);
            return false;
        }
        return true;
    }
}
