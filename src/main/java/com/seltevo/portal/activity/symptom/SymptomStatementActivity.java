/*
 * Runs a symptom declaration screen: it loads symptoms from the API into a RecyclerView, lets the
 * user answer each one or mark all as none, and then submits. Continue is enabled or disabled
 * through enableContinue and disableContinue, driven by the adapter's check callback and the "all"
 * checkbox. On Continue, checkInfo either lists the symptoms answered yes, or chains
 * checkUserAlreadyDeclared into saveSymptomInfo. These two calls share one progress indicator,
 * which the save hides. ButterKnife.bind must run before initData, because every listener set
 * there dereferences the bound views.
 */
package com.seltevo.portal.activity.symptom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.CheckInActivity;
import com.seltevo.portal.activity.home.HomeStaffActivity;
import com.seltevo.portal.adpater.SymptomAdapter;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.SymptomRequest;
import com.seltevo.portal.data.response.CheckSymptomResponse;
import com.seltevo.portal.entity.Symptom;
import com.seltevo.portal.enums.UserType;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.view.ConfirmDialog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SymptomStatementActivity extends ActionbarActivity {
  ImageView backImage;
  RecyclerView rcvSymptom;
  AppCompatCheckBox checkboxConfirm;
  AppCompatButton btnContinue;
  SwipeRefreshLayout refreshLayout;
  EditText edtOtherSymptom;
  AppCompatCheckBox checkboxAll;

  /**
   * Changed only in place (clear, addAll, setAnswer), and each change is followed by
   * adapter.notifyDataSetChanged so the rows match.
   */
  private ArrayList<Symptom> symptoms = new ArrayList<>();
  private SymptomAdapter adapter;

  public static Intent newIntent(Context context) {
    return new Intent(context, SymptomStatementActivity.class);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_symptom_statement);
    ButterKnife.bind(this);
    initData();
  }

  private void initData() {
    // Continue starts disabled and becomes usable only after an answer or the "all" checkbox
    // reports a checked state.
    disableContinue();
    backImage.setOnClickListener(v -> onBackPressed());
    adapter = new SymptomAdapter(this, symptoms);
    adapter.setOnCheckChangeListener(isChecked -> {
      if (isChecked) {
        enableContinue();
      } else {
        disableContinue();
      }
    });
    rcvSymptom.setAdapter(adapter);

    refreshLayout.setOnRefreshListener(this::reloadData);

    getSymptomList();

    // When the confirmation box is unticked, the ConfirmDialog asks first and checkInfo runs from
    // its button callback; when it is ticked, checkInfo runs at once.
    btnContinue.setOnClickListener(v -> {
      if (!checkboxConfirm.isChecked()) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, getString(R.string.confirm_declare));
        confirmDialog.setOnButtonClickListener(this::checkInfo);
        confirmDialog.show();
      } else {
        checkInfo();
      }
    });

    // 0 = no symptom, -1 = not answered
    checkboxAll.setOnCheckedChangeListener((compoundButton, b) -> {
      // Ticking "all" sets every answer to NO and enables Continue; unticking resets every answer
      // to NA and disables it. One notify after the loop redraws all rows together.
      if (b) {
        enableContinue();
      } else {
        disableContinue();
      }
      for (int i = 0; i < symptoms.size(); i++) {
        if (b) {
          symptoms.get(i).setAnswer(Symptom.NO);
        } else {
          symptoms.get(i).setAnswer(Symptom.NA);
        }
      }
      adapter.notifyDataSetChanged();
    });
  }

  /**
   * The list is cleared and the adapter notified before fetching, because getSymptomList appends
   * with addAll and old rows would otherwise stay alongside the new ones. Continue is disabled
   * because the answers are gone.
   */
  private void reloadData() {
    symptoms.clear();
    adapter.notifyDataSetChanged();
    disableContinue();
    getSymptomList();
  }

  /**
   * Tint and enabled state always change together, so a gray button is never clickable.
   */
  private void disableContinue() {
    btnContinue.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.gray_500));
    btnContinue.setEnabled(false);
  }

  private void enableContinue() {
    btnContinue.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.color_button_symptom));
    btnContinue.setEnabled(true);
  }

  /**
   * If no answer is YES, the flow goes on to the server check; otherwise nothing is sent. For
   * example, YES on symptoms A and B gives the header text followed by "\n\n1. A\n\n2. B" in the
   * alert.
   */
  private void checkInfo() {
    ArrayList<Symptom> listSymptomHas = getListSymptomUserHas();
    if (listSymptomHas.isEmpty()) {
      checkUserAlreadyDeclared();
    } else {
      StringBuilder symptomText = new StringBuilder(getString(R.string.you_can_not_access_the_office));
      for (int i = 0; i < listSymptomHas.size(); i++) {
        symptomText.append("\n\n").append((i + 1)).append(". ").append(listSymptomHas.get(i).getContentSymptom());
      }
      showAlertDialog(getString(R.string.symptom_declaration_uppercase), symptomText.toString());
    }
  }

  private void moveHomeScreen(int userType) {
    if (userType == UserType.STAFF.toInt()) {
      startActivity(HomeStaffActivity.newIntent(this));
    } else {
      startActivity(CheckInActivity.newIntent(this));
    }
    finish();
  }

  /**
   * Shows progress, then appends the fetched symptoms. The progress and the refresh spinner are
   * stopped on every response and on failure. A 200 with a null body shows the no-response dialog,
   * an empty list leaves the screen unchanged, and any other code shows the error body.
   */
  private void getSymptomList() {
    showWaitProgress(this);
    apiInterface.getListSymptom().enqueue(new Callback<List<Symptom>>() {
      @Override
      public void onResponse(@NonNull Call<List<Symptom>> call, @NonNull Response<List<Symptom>> response) {
        hideWaitProgress();
        refreshLayout.setRefreshing(false);
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          if (response.body() == null) {
            showNoResponseServerDialog();
            return;
          }
          List<Symptom> list = response.body();
          if (list.size() > 0) {
            symptoms.addAll(list);
            adapter.notifyDataSetChanged();
          }

        } else showResponseBodyErrorDialog(response.errorBody());
      }

      @Override
      public void onFailure(@NonNull Call<List<Symptom>> call, @NonNull Throwable t) {
        Logger.e(SymptomStatementActivity.this, "Error getStaffList: " + t.getMessage());
        hideWaitProgress();
        refreshLayout.setRefreshing(false);
        showResponseBodyErrorDialog(t.getMessage());
      }
    });
  }

  private void checkUserAlreadyDeclared() {
    showWaitProgress(this);
    apiInterface.checkDeclaration().enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
        // Only code 200 counts as not yet declared; every other code shows the once-per-day
        // message. On 200 the progress stays visible until saveSymptomInfo hides it, and the screen
        // stays open for the save's result, whose OK leads home.
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          // The other-symptom text is read when the server answers, not when Continue was pressed.
          // The employee id comes from the user stored in pref.
          String otherSymptom = edtOtherSymptom.getText().toString();
          long employeeId = pref.getUser().getEmployeeID();
          saveSymptomInfo(employeeId, otherSymptom);
        } else {
          hideWaitProgress();
          showAlertDialog(getString(R.string.you_only_declare_one_time_per_day));
        }
      }

      @Override
      public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
        // A network failure hides the progress itself, because saveSymptomInfo never runs in this
        // case.
        Logger.e(SymptomStatementActivity.this, "Error getStaffList: " + t.getMessage());
        hideWaitProgress();
        showAlertDialog(t.getMessage());
      }
    });
  }

  /**
   * Only YES answers are kept, so NO and NA are both skipped. List order is preserved, and that
   * order gives the numbering in checkInfo.
   */
  private ArrayList<Symptom> getListSymptomUserHas() {
    ArrayList<Symptom> listSymptomHas = new ArrayList<>();
    for (int i = 0; i < symptoms.size(); i++) {
      // 1 = user has this symptom
      if (symptoms.get(i).getAnswer() == Symptom.YES)
        listSymptomHas.add(symptoms.get(i));
    }
    return listSymptomHas;
  }

  /**
   * Expects the progress shown by checkUserAlreadyDeclared and hides it first, whatever the
   * outcome.
   */
  private void saveSymptomInfo(long id, String otherSymptom) {
    SymptomRequest req = new SymptomRequest(id, otherSymptom);
    apiInterface.saveDeclarationLog(req).enqueue(new Callback<CheckSymptomResponse>() {
      @Override
      public void onResponse(@NonNull Call<CheckSymptomResponse> call, @NonNull Response<CheckSymptomResponse> response) {
        hideWaitProgress();
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          if (response.body() == null) {
            showNoResponseServerDialog();
            return;
          }
          // OK opens HomeStaffActivity with NEW_TASK and CLEAR_TOP whatever the user type. This
          // activity is not finished here.
          DialogInterface.OnClickListener onOkClickListener = (dialog, which) -> {
            dialog.dismiss();
            Intent intent = HomeStaffActivity.newIntent(SymptomStatementActivity.this);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
          };
          showAlertDialog(R.string.symptom_declaration_successful, onOkClickListener);
        } else
          showResponseBodyErrorDialog(response.errorBody());
      }

      @Override
      public void onFailure(@NonNull Call<CheckSymptomResponse> call, @NonNull Throwable t) {
        Logger.e(SymptomStatementActivity.this, "Error : " + t.getMessage());
        hideWaitProgress();
        // Failure shows the throwable itself rather than a message string.
        showExceptionDialog(t);
      }
    });
  }
}
