/*
 * Shows a staff member's QR code for the selected request type, refreshes it on a timer, and
 * raises screen brightness while a code is shown. On start, the cached request types are used, or
 * fetched first through getBeginData, then initData filters them and picks one, and getQRCode asks
 * the server for the code. A successful reply is drawn off the main thread by GenQRCodeAsyncTask,
 * and every reply ends in genQRCodeTimer, which schedules the next getQRCode. The fields
 * selectedCRType, isPaused, isTurnOnFullBrightness and qrCodeBitmap tie these steps together and
 * decide whether the timer runs and at what interval. NOC staff can also register a working-time
 * slot, and the screen offers symptom declaration, viewing a request opened from a notification,
 * and logout.
 */
package com.seltevo.portal.activity.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.cr.DetailMyCRActivity;
import com.seltevo.portal.activity.home.view.ProfileView;
import com.seltevo.portal.activity.symptom.SymptomDeclarationActivity;
import com.seltevo.portal.activity.user.ChooseLanguageActivity;
import com.seltevo.portal.base.BaseActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.data.RegisterTimeNOCRequest;
import com.seltevo.portal.data.response.BaseResponse;
import com.seltevo.portal.data.response.QRCodeResponse;
import com.seltevo.portal.data.response.RegisterTimeNOCResponse;
import com.seltevo.portal.data.response.UnitResponse;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.entity.EmployeeNOCTime;
import com.seltevo.portal.entity.EmployeeType;
import com.seltevo.portal.entity.InitCheckIn;
import com.seltevo.portal.entity.TimeStaffRegister;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.ImageUtils;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.Utils;
import com.seltevo.portal.view.NOCStaffChooseWorkingTimeDialog;
import com.seltevo.portal.view.NOCStaffConfirmWorkingTimeDialog;
import com.seltevo.portal.view.TopSheetBehavior;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.google.zxing.WriterException;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The two dialog interfaces form a chain: the custom time picker reports a range, the confirm
 * dialog shows it, and its OK starts the registration request.
 */
public class HomeStaffActivity extends BaseActivity implements NOCStaffChooseWorkingTimeDialog.OnButtonClickListenerDialog, NOCStaffConfirmWorkingTimeDialog.OnClickButtonListener {

  @BindView(R.id.qr_code_image)
  ImageView qrCodeImage;
  @BindView(R.id.profile_view)
  ProfileView profileView;
  @BindView(R.id.request_type_text)
  TextView requestTypeText;
  @BindView(R.id.error_text)
  TextView errorText;
  @BindView(R.id.menu_button)
  ImageButton menuButton;
  @BindView(R.id.app_bar_layout)
  AppBarLayout appBarLayout;
  @BindView(R.id.type_layout)
  RelativeLayout typeLayout;

  @BindView(R.id.declare_symptom_button)
  Button declareButton;

  @BindView(R.id.choose_time_layout)
  RelativeLayout rlChooseTime;
  @BindView(R.id.txtTime)
  TextView txtTime;
  @BindView(R.id.imgShowList)
  ImageView imgShowList;


  /**
   * Written on the AsyncTask background thread and read on the UI thread, which is why it is
   * volatile.
   */
  private volatile Bitmap qrCodeBitmap;
  /**
   * Toggled by the menu button. While true, the next tap requests the expanded top sheet, and while
   * false, the collapsed one.
   */
  private boolean isScroll = true;

  /**
   * Appended as the last entry of the time list. A tap on an entry with this text opens the custom
   * range picker instead of a preset slot.
   */
  public static final String OTHER_OPTION = "Other";
  public static final String CHECK_IN_TYPE = "CHECK_IN";

  /**
   * Stays null until initData or the type dialog sets it. getQRCode and the timer task both check
   * for null.
   */
  private CRType selectedCRType;
  private Timer timer;
  private TimerTask timerTask;
  private List<CRType> listCRType = new ArrayList<>();
  /**
   * Set once a code reply arrives and cleared on any error. onResume uses it to restore full
   * brightness, and genQRCodeTimer uses it to choose the interval.
   */
  private boolean isTurnOnFullBrightness = false;
  /**
   * Preset slots from preferences. Positions in the time dialog match this list's order, because
   * its entries are added before the Other option.
   */
  private List<TimeStaffRegister> listNocTime = new ArrayList<>();
  /**
   * Set while the screen is paused. No refresh timer runs then, and onResume asks for a fresh code,
   * whose reply starts the timer again.
   */
  private boolean isPaused = false;


  /**
   * The system brightness setting, on its 0-255 scale. Kept at 128 when it cannot be read. It is
   * divided by 255 wherever it is applied, so 128 gives about 0.5.
   */
  private int currentBrightness = 128;
  /**
   * Refreshes the profile header when another screen broadcasts that the profile was edited. It is
   * registered in onCreate and unregistered in onDestroy.
   */
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("EDIT_PROFILE_ACTION".equals(action)) {
        profileView.updateProfile();
      }
    }
  };

  public static Intent newIntent(Context context) {
    return new Intent(context, HomeStaffActivity.class);
  }

  /**
   * The binding call must come before any use of the annotated fields, which setupView and the
   * listeners below rely on.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_home_staff);
    ButterKnife.bind(this);
    // If the setting cannot be read, currentBrightness keeps its default.
    try {
      currentBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
    }
    displayScreenFromNotice();
    setupView();
    rlChooseTime.setOnClickListener(v -> {
      showRequestTypeTimeDialog();
    });


    listCRType = pref.getListCRType();
    listNocTime = pref.getNOCListTime();

    // With no cached types, the init request runs first, and its success path calls getData.
    // Otherwise the code request starts at once.
    if (listCRType == null || listCRType.size() == 0)
      getBeginData();
    else getData();

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("EDIT_PROFILE_ACTION");
    registerReceiver(broadcastReceiver, intentFilter);

    // open the language screen when requested
    Bundle extras = getIntent().getExtras();
    // Only the presence of the key matters; its value is never read.
    if (extras != null && extras.containsKey("ACTION_CHANGE_LANGUAGE")) {
      Intent intent = new Intent(this, ChooseLanguageActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
    }

  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Without setIntent, getIntent would still return the launching intent, and the new request id
    // would be missed.
    setIntent(intent);
    displayScreenFromNotice();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The declare button's visibility is checked again on each return to the screen.
    checkSymptomDeclaration();
    if (isTurnOnFullBrightness) {
      setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }
    // On the first resume isPaused is still false, so the request already started in onCreate is
    // not duplicated. After a pause, a new code is fetched, and its reply restarts the timer.
    if (isPaused && selectedCRType != null) {
      getQRCode();
    }
    isPaused = false;
  }

  @Override
  protected void onPause() {
    super.onPause();
    isPaused = true;
    // The timer is stopped and the saved brightness restored, so the screen is not held at full
    // brightness while hidden.
    cancelTimer();
    setScreenBrightness((float) currentBrightness / 255);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(broadcastReceiver);
    // Cancelled here as well, so no pending task calls getQRCode after the screen is gone.
    cancelTimer();
  }


  private void setupView() {
    profileView.setProfileViewListener(new ProfileView.ProfileViewListener() {
      @Override
      public void onCheckSymptomDeclaration() {
        checkUserAlreadyDeclared();
      }

      @Override
      public void onLogout() {
        logoutConfirm();
      }
    });

    // The sheet behaviour is attached to the app bar, and the menu button below drives it.
    TopSheetBehavior behavior = TopSheetBehavior.from(appBarLayout);

    // Handle touch on view.
    menuButton.setOnClickListener(
        view -> {
          menuButton.setRotation(isScroll ? 180 : 0);
          // The state is chosen from isScroll before it flips, so each tap alternates between
          // expanded and collapsed.
          behavior.setState(isScroll ? TopSheetBehavior.STATE_EXPANDED : TopSheetBehavior.STATE_COLLAPSED);
          isScroll = !isScroll;
        });

    behavior.setTopSheetCallback(
        new TopSheetBehavior.TopSheetCallback() {
          @Override
          public void onStateChanged(View topSheet, int newState) {
            // typeLayout stays disabled while expanded and is re-enabled once collapsed. Other states
            // leave it unchanged.
            if (newState == TopSheetBehavior.STATE_EXPANDED) {
              typeLayout.setEnabled(false);
            } else if (newState == TopSheetBehavior.STATE_COLLAPSED) {
              typeLayout.setEnabled(true);
            }
          }

          @Override
          public void onSlide(View view, float slideOffset, Boolean isClose) {
          }
        });

  }


  /**
   * initData must run first so that selectedCRType is set before getQRCode checks it.
   */
  private void getData() {
    initData();
    showWaitProgress(this);
    getQRCode();
  }

  // drop LEAVE_OF_ABSENCE, keep WORKING_OUT_SITE only for NOT_TIME_WORKING staff, prefer CHECK_IN
  private void initData() {
    // Example: with types LEAVE_OF_ABSENCE, WORKING_OUT_SITE and CHECK_IN, and a user who is not
    // NOT_TIME_WORKING, only CHECK_IN is kept and selected. With no CHECK_IN left, the first kept
    // type is selected. With none kept, selectedCRType stays null and getQRCode shows the
    // empty-type error.
    User user = pref.getUser();

    List<CRType> cRTypeList = new ArrayList<>();
    for (int i = 0; i < listCRType.size(); i++) {
      CRType type = listCRType.get(i);
      if ("LEAVE_OF_ABSENCE".equals(type.getCode())) {
        continue;
      } else if ("WORKING_OUT_SITE".equals(type.getCode())) {
        if (EmployeeType.NOT_TIME_WORKING.type == user.getEmployeeType()) {
          cRTypeList.add(type);
        }
      } else {
        cRTypeList.add(type);
      }
    }

    // The filtered list replaces the loaded one, so the type dialog offers only these entries.
    listCRType = cRTypeList;
    for (CRType type : listCRType) {
      if (CHECK_IN_TYPE.equals(type.getCode())) {
        selectedCRType = type;
        requestTypeText.setText(type.getName());
        break;
      }
    }
    if (selectedCRType == null && listCRType.size() > 0) {
      selectedCRType = listCRType.get(0);
      requestTypeText.setText(selectedCRType.getName());
    }
  }

  private void genQRCodeTimer() {
    // Any earlier timer is cancelled first, so only one refresh schedule runs at a time. None runs
    // while the screen is paused or gone.
    cancelTimer();
    if (isPaused) {
      return;
    }
    timer = new Timer();
    initializeTimerTask();

    // The timeout is in seconds and the refresh runs 2 seconds early. For example, a timeout of 30
    // gives 28000 ms. Timer.schedule rejects a non-positive period, so the timeout must be more
    // than 2.
    int delay = (pref.getTimeoutCheckIn() - 2) * 1000;
    // Without a generated image, and no code on its way (the first one is still being drawn), the
    // interval is a fixed 30000 ms, regardless of the timeout.
    if (qrCodeBitmap == null && !isTurnOnFullBrightness) {
      delay = 30000;
    }

    // The first run waits one full interval, then the task repeats at that same interval.
    timer.schedule(timerTask, delay, delay);
  }

  private void initializeTimerTask() {
    timerTask = new TimerTask() {
      @Override
      public void run() {
        // Runs on the timer's own thread.
        if (selectedCRType == null)
          return;
        // Moved to the UI thread because getQRCode touches views.
        runOnUiThread(() -> getQRCode());
      }
    };
  }

  /**
   * Does nothing when no timer is set, so it can be called more than once.
   */
  private void cancelTimer() {
    if (timer != null) {
      timer.cancel();
      timer = null;
      timerTask.cancel();
      timerTask = null;
    }
  }

  /**
   * The range from the custom picker goes through the same confirm dialog as a preset slot.
   */
  @Override
  public void onConfirmClickListener(long start, long end) {
    NOCStaffConfirmWorkingTimeDialog nocStaffConfirmWorkingTimeDialog = new NOCStaffConfirmWorkingTimeDialog(this, start, end);
    nocStaffConfirmWorkingTimeDialog.setListener(this);
    nocStaffConfirmWorkingTimeDialog.show();
  }

  /**
   * Confirmation is the only path that sends a registration.
   */
  @Override
  public void onclickOkListener(long start, long end) {
    requestRegisterTimeNOC(start, end);
  }

  /**
   * The format resource receives four values in this order: start time, start day, end time, end
   * day.
   */
  private void setChooseDateTime(long start, long end) {

    SimpleDateFormat formatTimer = new SimpleDateFormat("HH:mm", Locale.getDefault());
    SimpleDateFormat formatDay = new SimpleDateFormat("dd/MM", Locale.getDefault());

    String dateString = String.format(getResources().getString(R.string.format_result_string),
        formatTimer.format(start), formatDay.format(start),
        formatTimer.format(end), formatDay.format(end));

    txtTime.setText(dateString);
  }

  /**
   * Runs on the background thread. It returns the error text, or an empty string when encoding
   * succeeds, and onPostExecute checks for that.
   */
  private String setQRCodeImage(String text) {
    try {
      qrCodeBitmap = ImageUtils.textToImageEncode(this, text);
    } catch (WriterException e) {
      return getString(R.string.msg_error_qr_code);
    }
    return "";
  }

  private void showDialogChooseTime() {
    NOCStaffChooseWorkingTimeDialog nocStaffChooseWorkingTimeDialog = new NOCStaffChooseWorkingTimeDialog(this);
    nocStaffChooseWorkingTimeDialog.setListener(this);
    nocStaffChooseWorkingTimeDialog.show();
  }

  private void showRequestTypeTimeDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.time_choose_new_cr);

    final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
    // Each entry looks like "08:00 03/05 -- 17:00 03/05", so positions 0 to n-1 match listNocTime.
    for (TimeStaffRegister pTime : listNocTime) {
      SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());
      adapter.add(format.format(pTime.getFromTime()) + " -- " + format.format(pTime.getToTime()));
    }
    if (pref.isShowOtherNOCTime()) adapter.add(OTHER_OPTION);
    builder.setAdapter(adapter, (dialog, which) -> {
      String itemClick = adapter.getItem(which);
      // The tap is matched by text, so the Other entry never indexes listNocTime.
      if (itemClick.equals(OTHER_OPTION)) {
        showDialogChooseTime();
      } else {
        showPopUpConfirmTimeStaffChoose(listNocTime.get(which));
      }
    });
    builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
    builder.show();
  }

  public void showPopUpConfirmTimeStaffChoose(TimeStaffRegister ptime) {
    NOCStaffConfirmWorkingTimeDialog nocStaffConfirmWorkingTimeDialog = new NOCStaffConfirmWorkingTimeDialog(this, ptime.getFromTime(), ptime.getToTime());
    nocStaffConfirmWorkingTimeDialog.setListener(this);
    nocStaffConfirmWorkingTimeDialog.show();
  }


  /**
   * Adapter positions follow listCRType, so the tapped index also selects the type.
   */
  private void showRequestTypeDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.select_request_type);

    final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
    for (CRType type : listCRType) {
      adapter.add(type.getName());
    }
    builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
    builder.setAdapter(adapter, (dialog, which) -> {
      selectedCRType = listCRType.get(which);
      String selected = adapter.getItem(which);
      requestTypeText.setText(selected);
      showWaitProgress(this);
      // The old schedule is stopped before the new request, whose reply schedules a fresh one.
      cancelTimer();
      getQRCode();
    });
    builder.show();
  }

  /**
   * Each call also reloads the check-in time panel and, for CHECK_IN, the declare button, so timer
   * refreshes update those too.
   */
  private void getQRCode() {
    if (selectedCRType == null) {
      declareButton.setVisibility(View.GONE);
      hideWaitProgress();
      showAlertDialog(R.string.msg_error_request_type_empty);
      return;
    }

    getDataInitCheckIn(false);

    Map<String, Object> paramsMap = new ArrayMap<>();
    paramsMap.put("crTypeID", selectedCRType.getCrTypeID());
    // The body is the JSON object {"crTypeID": id} for the selected type.
    RequestBody requestBody = RequestBody.create(APIClient.CONTENT_TYPE, (new JSONObject(paramsMap)).toString());

    apiInterface.getQRCode(requestBody).enqueue(new Callback<QRCodeResponse>() {
      @Override
      public void onResponse(Call<QRCodeResponse> call, Response<QRCodeResponse> response) {
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          // Set as soon as a body arrives, before the image is drawn, so the next interval comes
          // from the timeout and not the fixed fallback.
          isTurnOnFullBrightness = response.body() != null;
          if (response.body() == null) {
            notExistQRCode(getString(R.string.msg_error_qr_code));
            // This early return skips the scheduling call at the end, so only one schedule is set.
            genQRCodeTimer();
            return;
          }
          // Drawing continues in the background while execution falls through to schedule the next
          // refresh.
          showQRCode(response);
        } else {
          isTurnOnFullBrightness = false;
          displayBrightness(false);
          try {
            if (response.errorBody() == null) {
              notExistQRCode(getString(R.string.msg_error_qr_code));
            } else {
              String result = response.errorBody().string();
              // The server's raw error text is shown unless it is CAN_NOT_FIND_CR. Token errors
              // are caught later in notExistQRCode.
              if (result.equalsIgnoreCase("CAN_NOT_FIND_CR")) {
                notExistQRCode(getString(R.string.msg_error_not_exist_cr_type));
              } else {
                notExistQRCode(result);
              }
            }
          } catch (Exception e) {
            notExistQRCode(getString(R.string.msg_error_exception));
          }
        }
        // Reached after every non-null reply, success or error, so failed requests are retried on
        // the same schedule.
        genQRCodeTimer();
      }

      @Override
      public void onFailure(Call<QRCodeResponse> call, Throwable t) {
        isTurnOnFullBrightness = false;
        displayBrightness(false);
        Logger.e(HomeStaffActivity.this, "Error QRCodeResponse: " + t.getMessage());
        if (t instanceof ConnectException) {
          notExistQRCode(getString(R.string.msg_error_network));
        } else {
          notExistQRCode(getString(R.string.msg_error_exception));
        }
        // Network failures also keep the refresh running.
        genQRCodeTimer();
      }
    });

    // Runs right after the request is queued, without waiting for its reply.
    if (CHECK_IN_TYPE.equals(selectedCRType.getCode())) {
      checkSymptomDeclaration();
    } else {
      declareButton.setVisibility(View.GONE);
    }
  }

  /**
   * Any exception while reading the code, such as a missing value, is shown as the QR error
   * instead of starting the task.
   */
  private void showQRCode(Response<QRCodeResponse> response) {
    try {
      String qrCode = response.body().getQRCode();
      new GenQRCodeAsyncTask(qrCode).execute();
    } catch (Exception e) {
      notExistQRCode(getString(R.string.msg_error_qr_code));
    }
  }

  /**
   * The two token strings end the session through invalidTokenConfirm. Any other text clears the
   * image and is shown as the error.
   */
  private void notExistQRCode(String errorMessage) {
    hideWaitProgress();
    if ("TOKEN_INVALID".equals(errorMessage) || "CAN_NOT_FIND_TOKEN".equals(errorMessage)) {
      invalidTokenConfirm();
    } else {
      qrCodeImage.setImageBitmap(null);
      errorText.setVisibility(View.VISIBLE);
      errorText.setText(errorMessage);
    }
  }

  private void logoutConfirm() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
      dialog.dismiss();
      logout();
    });
    builder.setNeutralButton(R.string.cancel, (dialog, which) -> {
      dialog.dismiss();
    });

    builder.setMessage(R.string.logout_confirm);

    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * The login screen opens whether the logout call succeeds or fails.
   */
  private void logout() {
    showWaitProgress(this);

    apiInterface.logout().enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        hideWaitProgress();
        moveToLoginScreen();
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        hideWaitProgress();
        moveToLoginScreen();
      }
    });
  }

  /**
   * True shows the list icon, uses dark text and makes the panel tappable. False hides the icon,
   * greys the text and disables taps.
   */
  private void displaySelectNOCTime(boolean b) {
    int resIcon = b ? View.VISIBLE : View.GONE;
    int resColor = b ? getResources().getColor(R.color.black) : getResources().getColor(R.color.color_light_brown_text);
    imgShowList.setVisibility(resIcon);
    txtTime.setTextColor(resColor);
    rlChooseTime.setEnabled(b);
  }

  /**
   * Only a successful reply with a body changes the panel. Failures leave it as it was.
   */
  private void getDataInitCheckIn(boolean isShowProgress) {
    if (isShowProgress){
      showWaitProgress(this);
    }

    apiInterface.initCheckIn().enqueue(new Callback<InitCheckIn>() {
      @Override
      public void onResponse(Call<InitCheckIn> call, Response<InitCheckIn> response) {
        hideWaitProgress();
        if (response.code() == Constants.Response.SUCCESS_CODE && response.body() != null) {
          Integer employeeType = pref.getUser().getEmployeeType();
          EmployeeNOCTime employeeNOCTime = response.body().getNoc();
          rlChooseTime.setVisibility(View.VISIBLE);
          // NOC staff see their registered slot, which can be changed only when the server allows
          // it. With no slot they see a prompt and can choose one. Other staff see their stored
          // working time read-only, or no panel at all.
          if (employeeType != null && employeeType == EmployeeType.NOC.type) {
            if (employeeNOCTime != null) {
              txtTime.setText(formatDateTime(employeeNOCTime.getFromTime(), employeeNOCTime.getToTime()));
              displaySelectNOCTime(response.body().getAllowRegister());
            } else {
              txtTime.setText(getString(R.string.time_choose_new_cr));
              displaySelectNOCTime(true);
            }
          } else {
            if (pref.getWorkingTime() != null) {
              Long fromTime = pref.getWorkingTime().getStartTime();
              Long toTime = pref.getWorkingTime().getEndTime();
              txtTime.setText(formatDateTime(fromTime, toTime));
              displaySelectNOCTime(false);
            } else {
              rlChooseTime.setVisibility(View.GONE);
            }
          }
        }
      }

      @Override
      public void onFailure(Call<InitCheckIn> call, Throwable t) {
        hideWaitProgress();
      }
    });
  }

  private String formatDateTime(long timeStart, long timeEnd) {
    SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());
    return format.format(timeStart) + " -- " + format.format(timeEnd);
  }

  /**
   * On success the label shows the new range and a fresh code is requested for it.
   */
  public void requestRegisterTimeNOC(long from, long to) {
    showWaitProgress(this);

    RegisterTimeNOCRequest nocRequest = new RegisterTimeNOCRequest(from, to);
    apiInterface.registerTime(nocRequest).enqueue(new Callback<RegisterTimeNOCResponse>() {
      @Override
      public void onResponse(Call<RegisterTimeNOCResponse> call, Response<RegisterTimeNOCResponse> response) {
        hideWaitProgress();
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          setChooseDateTime(from, to);
          getQRCode();
          showAlertDialog(R.string.success_time_noc);
        } else {
          showResponseBodyErrorDialog(response.errorBody());
        }
      }

      @Override
      public void onFailure(Call<RegisterTimeNOCResponse> call, Throwable t) {
        hideWaitProgress();
        Logger.e(HomeStaffActivity.this, "Error : " + t.getMessage());
        showExceptionDialog(t);
      }
    });
  }

  /**
   * Must get initial data for the first time to get requestTypes
   */
  public void getBeginData() {
    // After saving, the list is reloaded from preferences so getData filters the stored copy.
    showWaitProgress(this);
    apiInterface.init().enqueue(new Callback<UnitResponse>() {
      @Override
      public void onResponse(Call<UnitResponse> call, Response<UnitResponse> response) {
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          // A successful reply with no body is reported the same way as a failed request.
          if (response.body() == null) {
            hideWaitProgress();
            showAlertDialog(R.string.msg_error_title, R.string.msg_error_not_get_cr_type);
            return;
          }
          pref.saveBeginData(response);
          listCRType = pref.getListCRType();
          getData();
          hideWaitProgress();
        } else {
          hideWaitProgress();
          showAlertDialog(R.string.msg_error_title, R.string.msg_error_not_get_cr_type);
        }
      }

      @Override
      public void onFailure(Call<UnitResponse> call, Throwable t) {
        hideWaitProgress();
        showAlertDialog(R.string.msg_error_title, R.string.msg_error_not_get_cr_type);
      }
    });
  }

  /**
   * An inner class holding the activity, so it can set the image and brightness when done.
   */
  @SuppressLint("StaticFieldLeak")
  private class GenQRCodeAsyncTask extends AsyncTask<String, String, String> {
    private String qrCode;

    GenQRCodeAsyncTask(String qrCode) {
      this.qrCode = qrCode;
    }

    /**
     * Encoding runs here, off the main thread. Its returned message decides the outcome in
     * onPostExecute.
     */
    @Override
    protected String doInBackground(String... params) {
      return setQRCodeImage(qrCode);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String errorMessage) {
      // The image is set before the outcome is checked.
      qrCodeImage.setImageBitmap(qrCodeBitmap);
      if (Utils.isEmpty(errorMessage)) {
        errorText.setVisibility(View.GONE);
        // Full brightness is used only when a code was drawn. Otherwise the saved level is
        // restored.
        isTurnOnFullBrightness = true;
        displayBrightness(true);
      } else {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(errorMessage);
        isTurnOnFullBrightness = false;
        displayBrightness(false);
      }
      hideWaitProgress();
    }
  }

  /**
   * A non-success reply means the user already declared today. A network failure still opens the
   * declaration screen.
   */
  private void checkUserAlreadyDeclared() {
    showWaitProgress(this);
    apiInterface.checkDeclaration().enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        hideWaitProgress();
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          startActivity(SymptomDeclarationActivity.newIntent(HomeStaffActivity.this));
        } else {
          showAlertDialog(getString(R.string.you_only_declare_one_time_per_day));
        }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        hideWaitProgress();
        startActivity(SymptomDeclarationActivity.newIntent(HomeStaffActivity.this));
      }
    });
  }

  /**
   * The request id arrives as a string extra. It must be numeric, since Long.parseLong throws on
   * other text.
   */
  private void displayScreenFromNotice() {
    String crId = getIntent().getStringExtra("CR_ID_EXTRA");

    if (crId != null) {
      getCrDetail(Long.parseLong(crId));
    }
  }

  /**
   * The fetched request is passed whole to the detail screen under CR_KEY. A network failure only
   * hides the progress.
   */
  private void getCrDetail(long crId) {
    showWaitProgress(this);
    apiInterface.getCrDetail(crId).enqueue(new Callback<CR>() {
      @Override
      public void onResponse(Call<CR> call, Response<CR> response) {
        hideWaitProgress();
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          if (response.body() == null) {
            showNoResponseServerDialog();
          } else {
            Intent intent = new Intent(HomeStaffActivity.this, DetailMyCRActivity.class);
            intent.putExtra("CR_KEY", response.body());
            startActivity(intent);
          }
        } else {
          showResponseBodyErrorDialog(response.errorBody());
        }
      }

      @Override
      public void onFailure(Call<CR> call, Throwable t) {
        hideWaitProgress();
      }
    });
  }

  /**
   * BRIGHTNESS_OVERRIDE_FULL is 1.0, the top of the window's 0 to 1 scale.
   */
  private void displayBrightness(boolean isTurnOn) {
    if (isTurnOn) {
      setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    } else {
      // Brightness is first set to 0, then the window is set again to the saved level divided by
      // 255.
      setScreenBrightness(0);
      WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
      layoutParams.screenBrightness = (float) currentBrightness / 255;
      getWindow().setAttributes(layoutParams);
    }
  }

  /**
   * Applies to this window only, not to the system setting.
   */
  private void setScreenBrightness(float value) {
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    layoutParams.screenBrightness = value;
    getWindow().setAttributes(layoutParams);
  }

  /**
   * The button is shown only for a successful reply whose body has a true status. Every other
   * outcome hides it. This also hides the wait progress.
   */
  private void checkSymptomDeclaration() {
    apiInterface.getStatusSymptomDeclaration().enqueue(new Callback<BaseResponse>() {
      @Override
      public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        hideWaitProgress();
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          if (response.body() == null) {
            declareButton.setVisibility(View.GONE);
          } else {
            if (response.body().getStatus()) {
              declareButton.setVisibility(View.VISIBLE);
            } else {
              declareButton.setVisibility(View.GONE);
            }
          }
        } else {
          declareButton.setVisibility(View.GONE);
        }
      }

      @Override
      public void onFailure(Call<BaseResponse> call, Throwable t) {
        declareButton.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Package-private so the binder in this package can call it from its debounced listener.
   */
  void onRequestTypeClick() {
    showRequestTypeDialog();
  }

  /**
   * Opens the declaration screen directly, without the once-per-day check made from the profile
   * view.
   */
  void onDeclareClick() {
    startActivity(SymptomDeclarationActivity.newIntent(HomeStaffActivity.this));
  }
}
