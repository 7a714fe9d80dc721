/*
 * Collects a rejection reason for one change request and sends it to the server. onCreate reads
 * the CR from the "CR_KEY" extra and titles the action bar with the name of its matching CR type.
 * The confirm button calls rejectRequest, which checks that the reason is not blank and posts
 * crID, reason and the rejected status as JSON. On success it broadcasts the returned CR under
 * "REJECT_CR_ACTION" and closes, so a listening list screen can update that item.
 */
package com.seltevo.portal.activity.cr;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltevo.portal.R;
import com.seltevo.portal.base.ActionbarActivity;
import com.seltevo.portal.data.APIClient;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.enums.CRStatus;
import com.seltevo.portal.utils.Constants;
import com.seltevo.portal.utils.Logger;
import com.seltevo.portal.utils.Utils;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReasonRejectCRActivity extends ActionbarActivity {

  @BindView(R.id.reason_text) EditText reasonText;

  private CR mCR;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      mCR = bundle.getParcelable("CR_KEY");
    }

    setContentView(R.layout.activity_reason_reject_cr);
    ButterKnife.bind(this);

    // init action bar
    String actionBarText = getString(R.string.request_management);
    List<CRType> arrayList = pref.getListCRType();
    for (CRType item : arrayList) {
      if (mCR.getCrTypeID() == item.getCrTypeID()) {
        actionBarText = item.getName();
        break;
      }
    }
    initActionBar(actionBarText);

    // show keyboard
    showKeyboard(reasonText);
  }

  @OnClick(R.id.confirm_button) void onConfirmClick() {
    rejectRequest();
  }

  private void rejectRequest() {
    if (!checkData()) {
      return;
    }

    showWaitProgress(this);

    // The reason is trimmed, as in checkData, so surrounding spaces are not sent, and a reason
    // made only of spaces never reaches this point.
    String reason = reasonText.getText().toString().trim();
    Map<String, Object> map = new ArrayMap<>();
    map.put("crID", mCR.getCrID());
    map.put("rejectReason", reason);
    map.put("status", CRStatus.REJECTED.toInt());
    RequestBody body = RequestBody.create(APIClient.CONTENT_TYPE, (new JSONObject(map)).toString());

    apiInterface.confirmCR(body).enqueue(new Callback<CR>() {
      @Override public void onResponse(Call<CR> call, Response<CR> response) {
        hideWaitProgress();
        if (response.code() == Constants.Response.SUCCESS_CODE) {
          if (response.body() == null) {
            showNoResponseServerDialog();
            return;
          }

          CR cr = response.body();
          // The broadcast carries the server's copy of the CR, not the local mCR, so listeners
          // take the status and reject reason the server stored.
          Intent intent = new Intent("REJECT_CR_ACTION");
          intent.putExtra("CR_KEY", cr);
          sendBroadcast(intent);

          finish();
        } else {
          Logger.e(ReasonRejectCRActivity.this, "Confirm CR error");
          // On a non-success code the activity stays open with the entered reason, so the user can
          // try again.
          showResponseBodyErrorDialog(response.errorBody());
        }
      }

      @Override public void onFailure(Call<CR> call, Throwable t) {
        Logger.e(ReasonRejectCRActivity.this, "Error confirm CR: " + t.getMessage());
        hideWaitProgress();
        showExceptionDialog(t);
      }
    });
  }

  private boolean checkData() {
    if (Utils.isEmpty(reasonText.getText().toString().trim())) {
      showAlertDialog(R.string.msg_error_reject_reason_empty);
      return false;
    }

    return true;
  }
}
