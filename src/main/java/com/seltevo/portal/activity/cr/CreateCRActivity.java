/*
 * Runs the form for creating or editing a request made of a type, an optional sub-type, a date and
 * time range, a reason and, for sick leave, a certificate image. onCreate reads the CR and edit
 * flag from the intent extras and binds the views, then fills the form from cached preference data
 * through initData, or first fetches that data with getBeginData. Taps on the date and time rows
 * open one shared PickerView whose result returns through selectedDate, routed by pickerType; type
 * rows open dialogs that set selectedCRType and selectedSubCRType. createOrEditCR validates and
 * sends a JSON or multipart request through Retrofit, then broadcasts the returned CR and
 * finishes.
 */
package com.seltevo.portal.activity.cr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.data.APIInterface;
import com.seltevo.portal.data.response.UnitResponse;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.entity.Department;
import com.seltevo.portal.entity.EmployeeType;
import com.seltevo.portal.entity.Holiday;
import com.seltevo.portal.entity.Office;
import com.seltevo.portal.entity.SubCRType;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.DateUtils;
import com.seltevo.portal.utils.ImageUtils;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.Utils;
import com.seltevo.portal.view.PickerView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateCRActivity extends ActionbarActivity implements PickerView.PickerViewListener {
    /**
     * Filled by the view binder during ButterKnife.bind in onCreate; they are null before that.
     */
    PickerView pickerView;
    TextView dateFromText;
    TextView dateToText;
    TextView timeFromText;
    TextView timeToText;
    TextView requestTypeText;
    EditText reasonEditText;
    RelativeLayout typeLayout;
    Button createButton;
    ImageView arrowImage;
    LinearLayout subTypeLayout;
    ImageView displayImage;
    Button attachButton;
    TextView subTypeText;
    ImageView arrowSubTypeImage;
    TextView titleSubTypeText;
    NestedScrollView scrollView;

    /**
     * The request being edited, read from the CR_KEY extra; initEditData and editCR read it when
     * isEdit is true.
     */
    private CR mCR;
    /**
     * Says which field the shared picker fills: 0 from date, 1 to date, 2 from time, 3 to time.
     * showDateView and showTimeView set it before showing the picker, and selectedDate reads it
     * back.
     */
    private int pickerType = 0;
    /**
     * Types offered by the request type dialog, filled by initData; dialog positions index
     * straight into this list.
     */
    private List<CRType> listCRType = new ArrayList<>();
    /**
     * Sub-types of the current type, refilled in place by getListSubCRType; the sub-type dialog
     * and initEditData read it.
     */
    private List<SubCRType> listSubCRType = new ArrayList<>();
    /**
     * Holiday dates as dd/MM/yyyy strings, offered as the only choices when the sub-type is
     * WORK_HOLIDAYS.
     */
    private ArrayList<String> listHoliday = new ArrayList<>();
    private boolean isEdit = false;
    /**
     * imageUri is the picked or captured image and also acts as the attached flag checked by
     * checkData and editCR; scaledUri is the downscaled copy whose file is uploaded.
     */
    private Uri imageUri, scaledUri;
    MultipartBody.Part multipart = null;
    /**
     * Request codes that tell camera and gallery results apart in onActivityResult; the permission
     * code plays the same part in onRequestPermissionsResult.
     */
    private final static int TAKE_PICTURE = 10;
    private final static int GALLERY = 11;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private CRType selectedCRType;
    private SubCRType selectedSubCRType;
    /**
     * Office whose department list contains the user's department, or null when none does; it
     * supplies the default check-in and check-out times.
     */
    private Office currentOffice;

    /**
     * Click handlers wired by the view binder; the number passed on becomes pickerType.
     */
    void onDateFromClick(){
        showDateView(0);
    }

    void onDateToClick(){
        showDateView(1);
    }

    void onTimeFromClick(){
        showTimeView(2);
    }

    void onTimeToClick(){
        showTimeView(3);
    }

    void onRequestTypeClick(){
        showRequestTypeDialog();
    }

    void onCreateClick(){
        createOrEditCR();
    }

    void onAttachImageClick(){
        chooseImage();
    }

    void onSubTypeClick(){
        showSubTypeDialog();
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the layout is set so the action bar title and the later setup can
        // depend on isEdit.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            mCR = bundle.getParcelable("CR_KEY");
            isEdit = bundle.getBoolean("IS_EDIT_KEY", false);
        }

        setContentView(R.layout.activity_create_cr);
        // Binding has to come before any use of the view fields below, including pickerView on the
        // next lines.
        ButterKnife.bind(this);
        if (isEdit){
            initActionBar(R.string.edit_request);
        }else {
            initActionBar(R.string.create_request);
        }
        pickerView.setPickerViewListener(this);
        // Cached types in preferences skip the network; a missing or empty list calls
        // getBeginData, which runs initData once the data has been saved.
        List<CRType> list = pref.getListCRType();
        if (list == null || list.size() == 0){
            getBeginData();
        }else {
            initData();
        }

    }

    private void initData(){
        String code;
        List<CRType> listCRAll = pref.getListCRType();
        User currentUser = pref.getUser();
        for (CRType crType : listCRAll) {
            // Codes are upper-cased before comparison, so a difference in letter case in cached
            // data does not change which types are filtered out.
            code = crType.getCode().toUpperCase();
            if ("CHECK_IN".equals(code) || "GO_OUT_2".equals(code)
                    || "BREAK_TIME".equals(code) || "CHECK_OUT".equals(code)){
                // not offered as a request type
            }else if ("WORKING_OUT_SITE".equals(code) && currentUser.getEmployeeType() != EmployeeType.NOT_TIME_WORKING.type){
                // only offered to employees without working time
            }else{
                listCRType.add(crType);
            }
        }

        // Each holiday becomes a dd/MM/yyyy string. When back dates are not allowed, only dates
        // after the current moment are kept: a holiday on today's date parses to midnight, which
        // is before now, so it is dropped. Otherwise every holiday is kept.
        List<Holiday> listH = pref.getListHoliday();
        String day;
        for (Holiday holiday : listH) {
            day = DateUtils.convertTimeStampToString(holiday.getSolarDate(), "dd/MM/yyyy");
            if (!pref.isSelectBackDate()) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date d = sdf.parse(day);
                    Date today = new Date();
                    if (d.after(today))
                        listHoliday.add(day);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                listHoliday.add(day);
            }
        }

        // Resolved here so that initTimeByCRType can use the office hours once a type is chosen.
        getCurrentOffice();

        if (isEdit){
            initEditData();
        }else {
            initCreateData();
        }
    }

    @Override
    public void selectedDate(String selectedDate) {
        if (pickerType == 0){
            dateFromText.setText(selectedDate);
            dateToText.setText(selectedDate);
        }else if (pickerType == 1){
            dateToText.setText(selectedDate);
        }else if (pickerType == 2){
            timeFromText.setText(selectedDate);
        }else {
            timeToText.setText(selectedDate);
        }
    }

    /**
     * A new request starts with both dates at today in dd/MM/yyyy, the arrow showing that the type
     * row is tappable, and the time fields empty until a type is chosen.
     */
    private void initCreateData(){
        arrowImage.setVisibility(View.VISIBLE);
        String today = DateUtils.formatDateToString(new Date(), "dd/MM/yyyy");
        dateFromText.setText(today);
        dateToText.setText(today);
        initReasonEditText();
    }

    private void initEditData(){
        // The sub-type list is loaded first because the loop further down looks up the stored
        // sub-type's name in it.
        getListSubCRType(mCR.getCrTypeID());
        initReasonEditText();
        arrowImage.setVisibility(View.INVISIBLE);
        createButton.setText(R.string.edit);
        reasonEditText.setText(mCR.getReason());
        // The type and sub-type of a stored request cannot be changed here; disabling the rows
        // stops their taps and the arrows are hidden to match.
        typeLayout.setEnabled(false);
        // The lookup goes over all cached types rather than listCRType, so a type filtered out of
        // the dialog still shows its name.
        for (CRType crType : pref.getListCRType()){
            if (mCR.getCrTypeID() == crType.getCrTypeID()){
                requestTypeText.setText(crType.getName());
                break;
            }
        }

        // Both timestamps are split into date and time text in the same formats that
        // createOrEditCR later joins and parses.
        String date = DateUtils.convertTimeStampToString(mCR.getFromDateTime(), "dd/MM/yyyy");
        dateFromText.setText(date);
        String time = DateUtils.convertTimeStampToString(mCR.getFromDateTime(), "HH:mm");
        timeFromText.setText(time);
        date = DateUtils.convertTimeStampToString(mCR.getToDateTime(), "dd/MM/yyyy");
        dateToText.setText(date);
        time = DateUtils.convertTimeStampToString(mCR.getToDateTime(), "HH:mm");
        timeToText.setText(time);

        arrowSubTypeImage.setVisibility(View.INVISIBLE);
        subTypeLayout.setEnabled(false);
        if (CRType.LEAVE_OF_ABSENCE_ID == mCR.getCrTypeID() || CRType.DAY_OFF_ID == mCR.getCrTypeID()){
            subTypeLayout.setVisibility(View.VISIBLE);
            if (CRType.LEAVE_OF_ABSENCE_ID == mCR.getCrTypeID()){
                titleSubTypeText.setText(R.string.leave_absence_type);
            }else{
                titleSubTypeText.setText(R.string.working_day_off_type);
            }
            for (SubCRType subCRType : listSubCRType){
                if (subCRType.getSubCRTypeID() == mCR.getSubCRTypeID()){
                    subTypeText.setText(subCRType.getName());
                    break;
                }
            }

            // For sick leave the attach button appears so a new certificate can be picked, and the
            // stored certificate, if there is one, is loaded into the preview.
            if (SubCRType.SICK_LEAVE_ID == mCR.getSubCRTypeID()){
                attachButton.setVisibility(View.VISIBLE);
                if (!Utils.isEmpty(mCR.getCertificate())){
                    displayImage.setVisibility(View.VISIBLE);
                    Glide.with(this).load(mCR.getCertificate()).into(displayImage);
                }
            }
        }else{
            subTypeLayout.setVisibility(View.GONE);
        }
    }

    private void initReasonEditText(){
        // Both a focus change and a tap hide the picker and scroll the reason field's bottom edge
        // into view; the click listener covers taps when the field already has focus, and the
        // focus listener runs on losing focus as well as gaining it.
        reasonEditText.setOnFocusChangeListener((v, hasFocus) -> {
            pickerView.setVisibility(View.GONE);
            scrollView.smoothScrollTo(0, reasonEditText.getBottom() + 5);
        });

        reasonEditText.setOnClickListener(v -> {
            pickerView.setVisibility(View.GONE);
            scrollView.smoothScrollTo(0, reasonEditText.getBottom() + 5);
        });
    }

    private void getCurrentOffice(){
        List<Office> listOffice = pref.getListOffice();
        User user = pref.getUser();
        // Scans every office's departments for the user's department ID. The break leaves only the
        // inner loop, so when more than one office matches, the last one scanned is kept; with no
        // match currentOffice stays null.
        for (Office office : listOffice){
            List<Department> listDepartment = office.getListDepartment();
            for (Department department : listDepartment){
                if (user.getDeptID() == department.getDeptID()){
                    currentOffice = office;
                    break;
                }
            }
        }
    }

    private void showDateView(int type){
        hideKeyboard();
        pickerType = type;
        pickerView.setVisibility(View.VISIBLE);
        String strDate;
        // Only the from date can get a minimum, and only when back dates are not allowed; the
        // to-date picker has its minimum removed.
        if (pickerType == 0){
            strDate = dateFromText.getText().toString();

            if (!pref.isSelectBackDate()) {
                pickerView.setMinDate();
            }else{
                pickerView.unSetMinTime();
            }
        }else {
            strDate = dateToText.getText().toString();
            pickerView.unSetMinDate();
        }

        // With the WORK_HOLIDAYS sub-type and at least one holiday loaded, the picker offers only
        // the holiday strings instead of a calendar; either way it receives the field's current
        // text.
        if (selectedCRType != null && selectedSubCRType != null
                && listHoliday.size() > 0
                && "WORK_HOLIDAYS".equals(selectedSubCRType.getCode())){
            pickerView.initNumberPickerView(listHoliday, strDate);
        }else {
            pickerView.initPickerView(PickerView.Type.DATE, strDate);
        }
    }

    /**
     * Type 2 is the start time and 3 the end time. Only the start time of a request starting today
     * gets a minimum, and only when back dates are not allowed.
     */
    private void showTimeView(int type){
        hideKeyboard();
        pickerType = type;
        pickerView.setVisibility(View.VISIBLE);
        String strTime;
        if (pickerType == 2){
            strTime = timeFromText.getText().toString();

            if (!pref.isSelectBackDate()
                    && DateUtils.formatDateToString(new Date(), "dd/MM/yyyy").equals(dateFromText.getText().toString())) {
                pickerView.setMinTime();
            } else {
                pickerView.unSetMinTime();
            }
        }else {
            strTime = timeToText.getText().toString();
            pickerView.unSetMinTime();
        }

        // The time picker is given the field's current text, which initTimeByCRType may already
        // have filled.
        pickerView.initPickerView(PickerView.Type.TIME, strTime);
    }

    private void showRequestTypeDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateCRActivity.this);
        dialogBuilder.setTitle(R.string.select_request_type);
        // Adapter positions match listCRType indices, which is how the click handler maps a choice
        // back to its type.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        for (CRType crType : listCRType){
            arrayAdapter.add(crType.getName());
        }
        dialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
        dialogBuilder.setAdapter(arrayAdapter, (dialog, which) -> {
            CRType crType = listCRType.get(which);
            if ("LEAVE_OF_ABSENCE".equals(crType.getCode())
                    || "DAY_OFF".equals(crType.getCode())){
                subTypeLayout.setVisibility(View.VISIBLE);

                // Sub-types are reloaded for the new type, and the sub-type text resets to its
                // prompt so no earlier choice appears to remain.
                getListSubCRType(crType.getCrTypeID());
                if ("LEAVE_OF_ABSENCE".equals(crType.getCode())){
                    titleSubTypeText.setText(R.string.leave_absence_type);
                }else {
                    titleSubTypeText.setText(R.string.working_day_off_type);
                }
                subTypeText.setText(R.string.select_sub_cr_type);
            }else{
                subTypeLayout.setVisibility(View.GONE);
            }
            // Any type change clears the sub-type, the image and the attach controls, so a
            // sick-leave certificate cannot carry over to another type.
            imageUri = null;
            selectedSubCRType = null;
            displayImage.setVisibility(View.GONE);
            attachButton.setVisibility(View.GONE);
            requestTypeText.setText(arrayAdapter.getItem(which));
            selectedCRType = listCRType.get(which);
            // Called only after selectedCRType is assigned, since it reads that field.
            initTimeByCRType();
        });
        dialogBuilder.show();
    }

    private void initTimeByCRType(){
        if (selectedCRType == null) return;
        // Sets default times by type code. Office hours are joined as hour, colon, minute, so hour
        // 17 and minute 30 give 17:30; the literal times apply only when no office matched. The
        // field that is left empty is the one the user must pick.
        if ("EARLY_LEAVE".equals(selectedCRType.getCode())){
            String time = "18:30";
            if (currentOffice != null){
                time = currentOffice.getCheckOutPmHour() + ":" + currentOffice.getCheckOutPmMinute();
            }
            timeToText.setText(time);
            timeFromText.setText("");
        }else if ("LATE_COME".equals(selectedCRType.getCode())){
            String time = "08:30";
            if (currentOffice != null){
                time = currentOffice.getCheckInAmHour() + ":" + currentOffice.getCheckInAmMinute();
            }
            timeFromText.setText(time);
            timeToText.setText("");
        }else if ("LEAVE_OF_ABSENCE".equals(selectedCRType.getCode())
                || "DAY_OFF".equals(selectedCRType.getCode())){
            String fromTime = "08:30", toTime = "18:30";
            if (currentOffice != null){
                fromTime = currentOffice.getCheckInAmHour() + ":" + currentOffice.getCheckInAmMinute();
                toTime = currentOffice.getCheckOutPmHour() + ":" + currentOffice.getCheckOutPmMinute();
            }
            timeFromText.setText(fromTime);
            timeToText.setText(toTime);
        }else{
            // Other types clear both times so values from an earlier type are not kept.
            timeFromText.setText("");
            timeToText.setText("");
        }
    }

    private void createOrEditCR(){
        // checkData shows its own message on failure, so returning is all that is needed here.
        if (!checkData()) return;
        String strFromDate = dateFromText.getText().toString();
        String strFromTime = timeFromText.getText().toString();
        String strToDate = dateToText.getText().toString();
        String strToTime = timeToText.getText().toString();
        String reason = reasonEditText.getText().toString().trim();

        // Rejects a from date before today by comparing the year first and then the day of the
        // year, so the time of day is ignored. Example: the last day of last year fails on the
        // year alone, while today's date passes both checks.
        Date date = DateUtils.formatStringToDate(strFromDate, "dd/MM/yyyy");
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(date);
        Calendar calendarNow = Calendar.getInstance();
        int dayFromCompare = calendarFrom.get(Calendar.DAY_OF_YEAR);
        int dayNowCompare = calendarNow.get(Calendar.DAY_OF_YEAR);
        int yearFromCompare = calendarFrom.get(Calendar.YEAR);
        int yearNowCompare = calendarNow.get(Calendar.YEAR);
        if (yearNowCompare > yearFromCompare
                || (yearNowCompare == yearFromCompare && dayNowCompare > dayFromCompare)) {
            showAlertDialog(R.string.msg_error_from_date);
            return;
        }

        // Date and time text are joined with a space and parsed together in dd/MM/yyyy HH:mm to
        // get each end of the range as a timestamp.
        long fromDateTime = DateUtils.convertDateStringToTimeStamp(strFromDate + " " + strFromTime, "dd/MM/yyyy HH:mm");
        long toDateTime = DateUtils.convertDateStringToTimeStamp(strToDate + " " + strToTime, "dd/MM/yyyy HH:mm");

        // Equal start and end are rejected as well, so the range must cover at least one minute.
        if (fromDateTime >= toDateTime){
            showAlertDialog(R.string.msg_error_date_time);
            return;
        }

        // The progress shown here is hidden in both callbacks of the request sent below.
        showWaitProgress(CreateCRActivity.this);
        if (isEdit){
            editCR(fromDateTime, toDateTime, reason);
        }else {
            createCR(fromDateTime, toDateTime, reason);
        }
    }

    private void createCR(long fromDateTime, long toDateTime, String reason){
        Call<CR> call;
        // Only a sick-leave absence goes as multipart with the certificate file under certificate;
        // each other field becomes a text part of APIClient.CONTENT_TYPE. The file comes from
        // scaledUri, which setImage fills when the image is attached.
        if ("LEAVE_OF_ABSENCE".equals(selectedCRType.getCode())
                && "SICK_LEAVE".equals(selectedSubCRType.getCode())){
            RequestBody empId = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(pref.getUser().getEmployeeID()));
            RequestBody crTypeID = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(selectedCRType.getCrTypeID()));
            RequestBody fromTime = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(fromDateTime));
            RequestBody toTime = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(toDateTime));
            RequestBody strReason = RequestBody.create(APIClient.CONTENT_TYPE, reason);
            RequestBody subId = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(selectedSubCRType.getSubCRTypeID()));
            File file = new File(Utils.getRealPathFromURI(CreateCRActivity.this, scaledUri));
            RequestBody image = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part multipart = MultipartBody.Part.createFormData("certificate", file.getName(), image);
            // The multipart call uses the non-JSON client, and apiInterface is reassigned to it,
            // so this client stays in the field afterwards.
            apiInterface = APIClient.getClientNonJson(CreateCRActivity.this).create(APIInterface.class);
            call = apiInterface.createCR(multipart, empId, crTypeID, fromTime, toTime, strReason, subId);
        }else{
            // Every other new request is sent as one JSON object; subCRTypeID is added only for
            // the two types that have sub-types.
            Map<String, Object> params = new ArrayMap<>();
            params.put("crTypeID", selectedCRType.getCrTypeID());
            params.put("fromDateTime", fromDateTime);
            params.put("toDateTime", toDateTime);
            params.put("reason", reason);

            if ("LEAVE_OF_ABSENCE".equals(selectedCRType.getCode())
                    || "DAY_OFF".equals(selectedCRType.getCode())){
                params.put("subCRTypeID", selectedSubCRType.getSubCRTypeID());
            }
            RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, (new JSONObject(params)).toString());
            apiInterface = APIClient.getClient(CreateCRActivity.this).create(APIInterface.class);
            call = apiInterface.createCR(body);
        }

        call.enqueue(new Callback<CR>() {
            @Override
            public void onResponse(Call<CR> call, Response<CR> response) {
                hideWaitProgress();
                // Success needs the success code and a body. The returned CR is broadcast under
                // CREATE_CR_ACTION with the CR_KEY extra before the screen closes; a success code
                // with no body only shows a dialog.
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null){
                        showNoResponseServerDialog();
                    }else {
                        CR cr = response.body();
                        Intent intent = new Intent("CREATE_CR_ACTION");
                        intent.putExtra("CR_KEY", cr);

                        sendBroadcast(intent);
                        finish();
                    }

                } else {
                    // Any other status code shows the server's error body, and a network failure
                    // in onFailure shows the exception; in both cases the form stays open for
                    // another try.
                    Logger.e(CreateCRActivity.this, "Create CR error");
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CR> call, Throwable t) {
                Logger.e(CreateCRActivity.this, "Error Create CR: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    private void editCR(long fromDateTime, long toDateTime, String reason){
        Call<CR> call;
        // Multipart is used only when an image was attached in this session, because imageUri
        // starts out null in edit mode. Type, sub-type and status are taken from the stored
        // request since this screen does not let them change.
        if (imageUri != null) {
            RequestBody empId = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(pref.getUser().getEmployeeID()));
            RequestBody crId = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(mCR.getCrID()));
            RequestBody crTypeID = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(mCR.getCrTypeID()));
            RequestBody fromTime = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(fromDateTime));
            RequestBody toTime = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(toDateTime));
            RequestBody strReason = RequestBody.create(APIClient.CONTENT_TYPE, reason);
            RequestBody subId = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(mCR.getSubCRTypeID()));
            RequestBody statusId = RequestBody.create(APIClient.CONTENT_TYPE, String.valueOf(mCR.getStatus()));
            File file = new File(Utils.getRealPathFromURI(CreateCRActivity.this, scaledUri));
            RequestBody image = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part multipart = MultipartBody.Part.createFormData("certificate", file.getName(), image);

            apiInterface = APIClient.getClientNonJson(CreateCRActivity.this).create(APIInterface.class);
            call = apiInterface.editCR(multipart, empId, crId, crTypeID, fromTime, toTime, strReason, subId, statusId);
        }else {
            Map<String, Object> params = new ArrayMap<>();
            params.put("crID", mCR.getCrID());
            params.put("crTypeID", mCR.getCrTypeID());
            params.put("fromDateTime", fromDateTime);
            params.put("toDateTime", toDateTime);
            params.put("reason", reason);
            params.put("status", mCR.getStatus());

            // subCRTypeID is sent only when it is positive; zero or less is treated as having no
            // sub-type.
            if (mCR.getSubCRTypeID() > 0L){
                params.put("subCRTypeID", mCR.getSubCRTypeID());
            }

            RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, (new JSONObject(params)).toString());
            apiInterface = APIClient.getClient(CreateCRActivity.this).create(APIInterface.class);
            call = apiInterface.editCR(body);
        }

        call.enqueue(new Callback<CR>() {
            @Override
            public void onResponse(Call<CR> call, Response<CR> response) {
                hideWaitProgress();
                // Handled like createCR, except that the result is broadcast under EDIT_CR_ACTION.
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null){
                        showNoResponseServerDialog();
                    }else {
                        CR cr = response.body();
                        Intent intent = new Intent("EDIT_CR_ACTION");
                        intent.putExtra("CR_KEY", cr);
                        sendBroadcast(intent);
                        finish();
                    }

                } else {
                    Logger.e(CreateCRActivity.this, "Edit CR error");
                    showResponseBodyErrorDialog(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CR> call, Throwable t) {
                Logger.e(CreateCRActivity.this, "Error Edit CR: " + t.getMessage());
                hideWaitProgress();
                showExceptionDialog(t);
            }
        });
    }

    private boolean checkData(){
        // Checks run in this order and stop at the first failure, each with its own message: type
        // (new requests only), from date, from time, to date, to time, then reason, which is
        // trimmed so text of only spaces counts as empty.
        String strFromDate = dateFromText.getText().toString();
        String strFromTime = timeFromText.getText().toString();
        String strToDate = dateToText.getText().toString();
        String strToTime = timeToText.getText().toString();
        String reason = reasonEditText.getText().toString().trim();
        if (!isEdit && selectedCRType == null){
            showAlertDialog(R.string.msg_error_request_type_empty);
            return false;
        }else if (Utils.isEmpty(strFromDate)){
            showAlertDialog(R.string.msg_error_date_from_empty);
            return false;
        }else if (Utils.isEmpty(strFromTime)){
            showAlertDialog(R.string.msg_error_time_from_empty);
            return false;
        }else if (Utils.isEmpty(strToDate)){
            showAlertDialog(R.string.msg_error_to_date_empty);
            return false;
        }else if (Utils.isEmpty(strToTime)){
            showAlertDialog(R.string.msg_error_to_time_empty);
            return false;
        }else if (Utils.isEmpty(reason)) {
            // Dismissing the reason error hides the picker and opens the keyboard on the reason
            // field, so the user lands where input is missing.
            showAlertDialog(R.string.msg_error_reason_empty, (dialog, which) -> {
                dialog.dismiss();
                pickerView.setVisibility(View.GONE);
                reasonEditText.setFocusable(true);
                showKeyboard(reasonEditText);
            });
            return false;
        }

        // Sub-type and certificate checks apply only to new requests, since in edit mode both come
        // fixed from the stored request. A new sick leave needs imageUri, which setImage clears
        // when scaling fails, so a failed image is caught here.
        if (!isEdit
                && ("LEAVE_OF_ABSENCE".equals(selectedCRType.getCode()) || "DAY_OFF".equals(selectedCRType.getCode()))){
            if (selectedSubCRType == null){
                if ("LEAVE_OF_ABSENCE".equals(selectedCRType.getCode())){
                    showAlertDialog(R.string.msg_error_leave_absence_type_empty);
                }else{
                    showAlertDialog(R.string.msg_error_working_day_off_type_empty);
                }
                return false;
            }else if ("SICK_LEAVE".equals(selectedSubCRType.getCode()) && imageUri == null){
                showAlertDialog(R.string.msg_error_sick_leave_image_empty);
                return false;
            }
        }

        return true;
    }

    private void showSubTypeDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateCRActivity.this);
        // The leave-of-absence title is used only for that type; any other state, including no
        // type yet, gets the day-off title.
        if (selectedCRType != null && "LEAVE_OF_ABSENCE".equals(selectedCRType.getCode())){
            dialogBuilder.setTitle(R.string.leave_absence_type);
        }else{
            dialogBuilder.setTitle(R.string.working_day_off_type);
        }

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        for (SubCRType subCRType : listSubCRType){
            arrayAdapter.add(subCRType.getName());
        }
        dialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
        dialogBuilder.setAdapter(arrayAdapter, (dialog, which) -> {
            selectedSubCRType = listSubCRType.get(which);
            // Choosing sick leave only reveals the attach button; any other sub-type also drops
            // the preview and the chosen image.
            if ("SICK_LEAVE".equals(selectedSubCRType.getCode())){
                attachButton.setVisibility(View.VISIBLE);
            }else{
                attachButton.setVisibility(View.GONE);
                displayImage.setVisibility(View.GONE);
                imageUri = null;
            }

            // Holiday and weekend work hide any open picker, so the next date tap rebuilds it in
            // the right mode through showDateView.
            if ("WORK_HOLIDAYS".equals(selectedSubCRType.getCode())
                    || "WORK_WEEKENDS".equals(selectedSubCRType.getCode())){
                pickerView.setVisibility(View.GONE);
            }
            String strName = arrayAdapter.getItem(which);
            subTypeText.setText(strName);
        });
        dialogBuilder.show();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode,  Intent data) {
        // For the camera, imageUri was set in takeCapture before launch and the photo was written
        // there; if no photo was taken it is cleared, so the empty file is not taken as attached.
        // The gallery instead returns its URI in data.
        if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                setDisplayImage(imageUri);
                displayImage.setVisibility(View.VISIBLE);
                setImage();
            } else {
                imageUri = null;
            }

        } else if (requestCode == GALLERY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                imageUri = data.getData();

                // Because setImage runs before the preview here, a failed scale has already set
                // imageUri to null when the preview is loaded.
                setImage();
                setDisplayImage(imageUri);
                displayImage.setVisibility(View.VISIBLE);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the image into the preview with the default avatar drawable shown as a placeholder.
     */
    private void setDisplayImage(Uri imageUri){
        Glide.with(this).load(imageUri)
                .placeholder(R.drawable.img_avatar_default)
                .into(displayImage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeCapture();
            }
        }
    }

    /**
     * The positive button is the camera and the negative one the gallery; when the camera
     * permission is missing, that path first asks for it and continues in
     * onRequestPermissionsResult.
     */
    private void chooseImage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.choose_image_confirm)
                .setCancelable(true)
                .setPositiveButton(R.string.camera, (dialogInterface, i) -> {
                    if (requestCameraPermission()){
                        takeCapture();
                    }
                }).setNegativeButton(R.string.gallery, (dialogInterface, i) -> {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    CreateCRActivity.this.startActivityForResult(intent, GALLERY);
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts the system
     * request and returns false so the caller does not open the camera yet.
     */
    private boolean requestCameraPermission() {
        boolean isCameraAllowed = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (isCameraAllowed) return true;

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);

        return false;
    }

    /**
     * Downscales the chosen image and stores the copy's URI in scaledUri for the uploads. If the
     * copy cannot be made, imageUri is cleared, so the form asks for the image again.
     */
    private void setImage(){
        if(imageUri != null){
            try {
                Bitmap bitmap = ImageUtils.scaleImageBitmap(this, imageUri);
                scaledUri = ImageUtils.getImageUri(this, bitmap);
                // A null URI is turned into an IOException so it takes the same path as a failed
                // scale and clears imageUri.
                if (scaledUri == null) throw new IOException("The scaled image could not be saved");
                File file = new File(Utils.getRealPathFromURI(CreateCRActivity.this, scaledUri));
                RequestBody image = RequestBody.create(MediaType.parse("image/*"), file);
                multipart = MultipartBody.Part.createFormData("avatar", file.getName(), image);
            } catch (IOException e) {
                e.printStackTrace();
                imageUri = null;
            }
        }
    }

    /**
     * Opens the camera only when an app can handle the intent and an image file could be created;
     * otherwise it returns without any message. imageUri is set through FileProvider before launch
     * and passed as EXTRA_OUTPUT, so the camera writes the photo there.
     */
    private void takeCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = ImageUtils.createImageFile(this);
            } catch (IOException ignored) {
            }
            if (photoFile != null) {
                imageUri = FileProvider.getUriForFile(this,
                        "com.seltevo.portal.provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, TAKE_PICTURE);
            }
        }
    }

    /**
     * Clears and refills the list in place from preferences for the given type ID, so code holding
     * listSubCRType sees the new contents.
     */
    private void getListSubCRType(long crTypeID){
        listSubCRType.clear();
        List<SubCRType> list = pref.getListSubCRTypeByCRTypeID(crTypeID);
        listSubCRType.addAll(list);
    }

    /**
     * Fetches start-up data when none is cached. On success it saves the response and runs
     * initData before hiding the progress, so the form is filled only once the data has arrived;
     * any error leaves the type list empty and shows an alert.
     */
    public void getBeginData(){
        showWaitProgress(this);
        apiInterface.init().enqueue(new Callback<UnitResponse>() {
            @Override
            public void onResponse(Call<UnitResponse> call, Response<UnitResponse> response) {
                if (response.code() == Constants.Response.SUCCESS_CODE) {
                    if (response.body() == null) {
                        hideWaitProgress();
                        showAlertDialog(R.string.msg_error_title, R.string.msg_error_not_get_cr_type);
                    }else{
                        pref.saveBeginData(response);
                        initData();
                        hideWaitProgress();
                    }
                } else {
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
}
